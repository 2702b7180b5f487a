/*
 * Holds an ESS content reference, made of a content type object identifier and two octet strings:
 * a signed content identifier and the originator's signature value. It reads and writes these as
 * an ASN.1 SEQUENCE. Fields are set by the constructors, the setters or input. The encoding is
 * built lazily in toASN1Sequence and cached in contents, and each setter clears that cache. equals
 * and hashCode compare encodings, so two instances built from equal arrays count as equal even
 * when the arrays are distinct objects.
 */
package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 *
 * ASN.1 DEF:
 *
 * <pre>
 *
 * ContentReference ::= SEQUENCE {
 * contentType ContentType,
 * signedContentIdentifier OCTET STRING,
 * originatorSignatureValue OCTET STRING}
 *
 *
 * </pre>
 *
 **/

public class ContentReference implements ASN1Object {
    private ASN1ObjectID contentType;
    /**
     * Raw bytes of the signed content identifier; the array passed in is stored as given, not
     * copied.
     */
    private byte[] signedContentIdentifier;
    private byte[] originatorSignatureValue;
    /**
     * Cached sequence; null means it is rebuilt from the three fields on the next output or length
     * call.
     */
    private ASN1Sequence contents;

    public ContentReference(InputStream in) 
        throws IOException
    {
        input(in);
        this.contents = null;
    }

    /**
     * Unlike the setters, this constructor accepts null arguments; output later rejects null byte
     * arrays, but it does not check a null content type.
     */
    public ContentReference(ASN1ObjectID contentType, 
                            byte[] signedContentIdentifier,
                            byte[] originatorSignatureValue)
    {
        this.contentType = contentType;
        this.signedContentIdentifier = signedContentIdentifier;
        this.originatorSignatureValue = originatorSignatureValue;
        this.contents = null;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ContentReference)) {
          return false;
        }
        // Compares the complete encodings, so all three fields must match for two references to be
        // equal.
        byte[] thisContents = Utils.toBytes(this);
        byte[] oContents = Utils.toBytes(((ContentReference)o));
        return Utils.areEqual(thisContents, oContents);
    }

    public int hashCode() {
        String thisContents = new String(Utils.toBytes(this));
        return thisContents.hashCode();
    }

    public ASN1ObjectID getContentType() {
        return this.contentType;
    }

    public void setContentType(ASN1ObjectID contentType) {
        if (contentType == null) {
            throw new IllegalArgumentException("Null Content Type");
        }
        this.contentType = contentType;
        this.contents = null;
    }

    public byte[] getSignedContentIdentifier() {
        return this.signedContentIdentifier;
    }

    /**
     * Null is refused here so that a later encoding has an octet string to write; an empty array
     * is allowed.
     */
    public void setSignedContentIdentifier(byte[] signedContentIdentifier) {
        if (signedContentIdentifier == null) {
            throw new IllegalArgumentException("Null Signed Content Identifier");
        }
        this.signedContentIdentifier = signedContentIdentifier;
        this.contents = null;
    }

    public byte[] getOriginatorSignatureValue() {
        return this.originatorSignatureValue;
    }

    public void setOriginatorSignatureValue(byte[] originatorSignatureValue) {
        if (originatorSignatureValue == null) {
            throw new IllegalArgumentException("Null Originator Signature Value");
        }
        this.originatorSignatureValue = originatorSignatureValue;
        this.contents = null;
    }

    public void input(InputStream in) 
        throws IOException
    {
        // All three elements are mandatory and are read in their fixed order; a missing or
        // misplaced element makes the stream read fail with an IOException.
        ASN1SequenceInputStream sis = new ASN1SequenceInputStream(in);
        this.contentType = new ASN1ObjectID(sis);
        this.signedContentIdentifier = ASN1OctetString.inputValue(sis);
        this.originatorSignatureValue = ASN1OctetString.inputValue(sis);
        sis.terminate();
        this.contents = null;
    }

    public void output(OutputStream out) 
        throws IOException
    {
        // These checks run before anything is written, so a failed call leaves the output stream
        // untouched.
        if (this.signedContentIdentifier == null) {
            throw new IOException("Signed Content Identifier is Null");
        }
        if (this.originatorSignatureValue == null) {
            throw new IOException("Originator Signature Value is Null");
        }

        toASN1Sequence().output(out);
    }

    public int length() 
    {
        // Unlike output, this builds the sequence without the null checks.
        return toASN1Sequence().length();
    }

    private ASN1Sequence toASN1Sequence()
    {
        if (this.contents == null) {
            ASN1Sequence as = new ASN1Sequence();
            as.addElement(this.contentType);
            as.addElement(new ASN1OctetString(this.signedContentIdentifier));
            // Both octet strings wrap the stored arrays in the order that input reads them back.
            as.addElement(new ASN1OctetString(this.originatorSignatureValue));
            this.contents = as;
        }
        return this.contents;
    }
      
}
