/*
 * Holds an ESS content hints value, made of an optional text description and a required content
 * type object identifier, and reads and writes it as an ASN.1 SEQUENCE. Values come from the
 * constructors, the setters or input. toASN1Sequence builds the encoded sequence lazily and caches
 * it in contents, and every mutator clears that cache so the next output or length call rebuilds
 * it. equals and hashCode work on the encoded bytes rather than on the fields.
 */
package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.util.Utils;

/**
 *
 * ASN.1 DEF:
 *
 * <pre>
 *
 *  ContentHints ::= SEQUENCE {
 *    contentDescription UTF8String (SIZE (1..MAX)) OPTIONAL,
 *    contentType ContentType }
 *
 *  ContentType ::=  OBJECT IDENTIFIER
 *
 *
 * </pre>
 *
 **/

public class ContentHints implements ASN1Object {
    private ASN1ObjectID contentType;
    private String contentDescription;
    /**
     * Cached encoding built by toASN1Sequence; null means the next output or length call must
     * rebuild it from the fields.
     */
    private ASN1Sequence contents;

    public ContentHints(InputStream in) 
        throws IOException
    {
        input(in);
        this.contents = null;
    }

    public ContentHints(ASN1ObjectID contentType) 
    {
        this.contentType = contentType;
        this.contentDescription = null;
        this.contents = null;
    }

    public ContentHints(ASN1ObjectID contentType, 
                        String contentDescription) 
    {
        this.contentType = contentType;
        this.contentDescription = contentDescription;
        this.contents = null;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ContentHints)) {
          return false;
        }
        // Two hints are equal when their encodings match byte for byte, so a null description and
        // an empty one compare equal, because neither is written out.
        byte[] thisContents = Utils.toBytes(this);
        byte[] oContents = Utils.toBytes(((ContentHints)o));
        return Utils.areEqual(thisContents, oContents);
    }

    public int hashCode() {
        // Derived from the encoded bytes like equals, so equal encodings always give equal hash
        // codes.
        String thisContents = new String(Utils.toBytes(this));
        return thisContents.hashCode();
    }

    public ASN1ObjectID getContentType() {
        return this.contentType;
    }

    public void setContentType(ASN1ObjectID contentType) {
        if (contentType == null) {
          throw new IllegalArgumentException("Null Content Type Specified");
        }
        this.contentType = contentType;
        // Dropping the cache makes the new type appear in the next encoding.
        this.contents = null;
    }

    public String getContentDescription() {
        return this.contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
        this.contents = null;
    }

    public void input(InputStream in) 
        throws IOException
    {
        ASN1SequenceInputStream sis = new ASN1SequenceInputStream(in);
        // Tag 12 is UTF8String; since the description is optional, the first element is tested
        // before the mandatory object identifier is read.
        if (sis.getCurrentTag() == 12) {

            //UTF8String
            this.contentDescription = ASN1String.inputValue(sis);
        }
        else {
            this.contentDescription = null;
        }
        this.contentType = new ASN1ObjectID(sis);
        sis.terminate();
        this.contents = null;
    }

    public void output(OutputStream out) 
        throws IOException
    {
        toASN1Sequence().output(out);
    }

    public int length() 
    {
        return toASN1Sequence().length();
    }

    private ASN1Sequence toASN1Sequence()
    {
        if (this.contents == null) {
            ASN1Sequence as = new ASN1Sequence();
            // An empty description is left out, keeping to the SIZE(1..MAX) bound, so it reads
            // back as null.
            if(contentDescription != null && contentDescription.length() > 0)
              as.addElement(new ASN1String(contentDescription, 12));//UTF8String
            as.addElement(contentType);
            this.contents = as;
        }
        return this.contents;
    }
      
}
