/*
 * Holds the ESS equivalent labels value, a SEQUENCE OF ESSSecurityLabel kept in order in a Vector.
 * It can be built empty, from one label, from a Vector of labels, from a stream, or from the
 * equivalent labels signed attribute of a CMSSignerInfo. Parsing hands each element of the
 * sequence to the ESSSecurityLabel stream constructor. The encoded sequence is built from the
 * Vector in toASN1Sequence and cached in contents until addSecurityLabel clears it, and equals and
 * hashCode compare these encodings.
 */
package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 *
 * ASN.1 DEF:
 *
 * <pre>
 *
 *   equivalentLabels ::= SEQUENCE OF ESSSecurityLabel
 *
 * </pre>
 *
 **/

public class EquivalentLabels implements ASN1Object 
{
    /**
     * Labels in the order they were added or read; every element is an ESSSecurityLabel.
     */
    private Vector vect;
    /**
     * Cached sequence built from vect; null means it is rebuilt on the next output or length call.
     */
    private ASN1Sequence contents;

    public EquivalentLabels(InputStream in)
        throws IOException
    {
    	
        input(in);
        this.contents = null;
    }

    public EquivalentLabels(CMSSignerInfo signerInfo)
        throws InvalidInputException
    {
        Attribute secAttrib;
        try{
            //look for the attribute

            if(signerInfo == null)
                throw new InvalidInputException("No SignerInfo Present");

            secAttrib = signerInfo.getSignedAttributes().getAttribute(
                Smime.id_aa_equivalentLabels);

            if(secAttrib == null)
                throw new InvalidInputException("EquivalentLabels Values is NULL");

            //only insert the first element

            if(secAttrib.getValues().size() == 1){
                // input replaces this Vector with one of its own, so the parsed labels are what
                // remain.
                vect = new Vector();
                // The single attribute value must be an ASN1Sequence; it is re-encoded and parsed
                // by input, and any other type raises a ClassCastException that is wrapped below.
                try{
                    //input
                    this.input( new UnsyncByteArrayInputStream(Utils.toBytes(
                        (ASN1Sequence)(secAttrib.getValues().elementAt(0)))));
                }
                catch(IOException e){
                    throw new InvalidInputException(e.toString());
                }
            }
            else{
              // Both zero values and several values are rejected here.
              throw new InvalidInputException("EquivalentLabels Must Be Single Valued");
            }

            //set flags for encoding
            this.contents = null;
        }
        catch(ClassCastException e){
            throw new InvalidInputException(e.toString());
        }
        catch(ArrayIndexOutOfBoundsException e){
            throw new InvalidInputException(e.toString());
        }


    }

    public EquivalentLabels()
    {
        vect = new Vector();
        this.contents = null;
    }

    public EquivalentLabels(ESSSecurityLabel essSec)
    {
        vect = new Vector();
        vect.addElement(essSec);
        this.contents = null;
    }

    public EquivalentLabels(Vector newLabels)
    {
    	vect = new Vector();
        int i, len = newLabels.size();
        for(i = 0; i < len; i++)
            vect.addElement((ESSSecurityLabel)newLabels.elementAt(i));
        this.contents = null;
    }

    public void addSecurityLabel(ESSSecurityLabel essSec)
    {
    	vect.addElement(essSec);
        this.contents = null;
    }

    /**
     * Returns null rather than an empty Vector when no labels are held; a non-empty result is the
     * internal Vector itself.
     */
    public Vector getSecurityLabels()
    {
        if(vect.size() > 0)
            return vect;
        else
            return null;
    }

    public Enumeration labels()
    {
        // Unlike getSecurityLabels, this always returns an enumeration, which is empty when there
        // are no labels.
        return vect.elements();
    }

    public String toString()
    {
        return "Equivalent Labels contains " + vect.size()
                            + " ESSSecurityLabels";
    }

    public boolean equals(Object o) {
        if (!(o instanceof EquivalentLabels)) {
          return false;
        }
        // Compares the full encodings, so the same labels in a different order are not equal.
        byte[] thisContents = Utils.toBytes(this);
        byte[] oContents = Utils.toBytes(((EquivalentLabels)o));
        return Utils.areEqual(thisContents, oContents);
    }

    public int hashCode() {
        String thisContents = new String(Utils.toBytes(this));
        return thisContents.hashCode();
    }

    public void input(InputStream in)
        throws IOException
    {
    	ESSSecurityLabel sec;
        // Each label is read straight from the sequence stream, and each ESSSecurityLabel consumes
        // one SET, so the loop ends when the sequence is exhausted; an empty sequence leaves vect
        // empty.
        ASN1SequenceInputStream seq = new ASN1SequenceInputStream(in);
        vect = new Vector();
        if(seq.hasMoreData()){
            while (seq.hasMoreData()){
                sec = new ESSSecurityLabel(seq);
                vect.addElement(sec);
            }
        }
      
        seq.terminate();
    }

    public void output(OutputStream out)
        throws IOException
    {
        // No check is made for an empty list, so no labels encode as an empty SEQUENCE.
        toASN1Sequence().output(out);
    }

    public int length()
    {
        return toASN1Sequence().length();
    }

    private ASN1Sequence toASN1Sequence()
    {
        if (this.contents == null) {
          // Built once from vect and then reused until addSecurityLabel clears it.
          this.contents = new ASN1Sequence(vect);
        }
        return this.contents;
    }
}
