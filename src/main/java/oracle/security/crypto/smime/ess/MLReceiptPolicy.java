package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.util.Utils;

/**
 * This class represents the <code>mlReceiptPolicy</code> component of the
 * <code>MLData</code> object used for representing attribute values in
 * signed S/MIME entities.
 *
 *  @see MLData
 *  @see MLExpansionHistory
 */
public class MLReceiptPolicy implements ASN1Object {

    /**
     * This class represents the three types of <code>MLReceiptPolicy</code>
     * defined for mailing list agents.
     */
     public static class PolicyType {
         /**
          * 0 = none, 1 = insteadOf, 2 = inAdditionTo. These match the context tag numbers written
          * by toASN1() and read by input().
          */
         int type;

         /**
          * Instance of the <code>PolicyType</code> object representing the
          * <code>none</code> <code>MLReceiptPolicy</code> type.
          */
         public static final PolicyType NONE = new PolicyType(0);

         /**
          * <code>PolicyType</code> object representing the
          * <code>insteadOf</code> <code>MLReceiptPolicy</code> type.
          */
         public static final PolicyType INSTEAD_OF = new PolicyType(1);

         /**
          * <code>PolicyType</code> object representing the
          * <code>inAdditionTo</code> <code>MLReceiptPolicy</code> type.
          */
         public static final PolicyType IN_ADDITION_TO = new PolicyType(2);

         /**
          * Package-private, so code outside this package can only use the three constants.
          */
         PolicyType(int type) {
             this.type = type;
         }

         public int getType() {
             return type;
         }

         public String toString() {
             // Any value other than 1 or 2 is shown as NONE.
             if (type == 2)
                 return "ML Receipt Policy: IN_ADDITION_TO";
             else if (type == 1)
                 return "ML Receipt Policy: INSTEAD_OF";
             else
                 return "ML Receipt Policy: NONE";
         }

         /**
          * Instances are equal when their type codes match, consistent with hashCode() returning
          * the code.
          */
         public boolean equals(Object obj) {
             if (!(obj instanceof PolicyType))
                 return false;
             else 
                  return (type == ((PolicyType)obj).getType());
         }

         public int hashCode() {
             return type;
         }

     }


    private PolicyType policyType;
    /**
     * Vector of GeneralNames; null when no names were given. Only INSTEAD_OF and IN_ADDITION_TO
     * encode it.
     */
    private Vector generalNames;
    /**
     * Cached encoding; cleared by every method that changes generalNames.
     */
    private ASN1Object contents;


/**
 * Constructor.
 *
 * @param          policyType      The type of policy being defined.
 */
public MLReceiptPolicy(PolicyType policyType) {
    this.policyType     = policyType;
    this.generalNames   = null;
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          policyType      The type of policy being defined.
 * @param          names           General name(s) which identify a mailing
 *                                 list to consider.
 */
public MLReceiptPolicy(
           PolicyType policyType,
           GeneralNames names) {
    this.policyType = policyType;
    // A null names argument leaves generalNames null, so output() fails for a type other than
    // NONE.
    if (names != null) {
        this.generalNames = new Vector();
        this.generalNames.addElement(names);
    }
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          policyType      The type of policy being defined.
 * @param          names           General name(s) which identify a mailing
 *                                 list to consider.
 */
public MLReceiptPolicy(
           PolicyType      policyType,
           Vector           names
           ) {
    this.policyType = policyType;
    // A null or empty Vector leaves generalNames null, so output() fails for a type other than
    // NONE.
    if ((names != null) && (names.size() > 0)) {
        this.generalNames = new Vector();
        int i, size = names.size();
        for (i = 0; i < size; i += 1) {
            // Each element is cast, so anything other than GeneralNames throws ClassCastException.
            this.generalNames.addElement((GeneralNames)names.elementAt(i));
        }
    }
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          in           The <code>InputStream</code> containing the
 *                              ASN.1 DER encoded object.
 *
 * @exception IOException If an invalid MLReceiptPolicy object is detected.
 */
public MLReceiptPolicy(InputStream in) throws IOException  {
    input(in);
    contents = null;
}


/**
 * Equals.
 *
 * @param          object          The <code>MLReceiptPolicy</code> to compare
 *
 * @return                         True if the same (deep compare)
 */
public boolean equals(Object object) {
      if (!(object instanceof MLReceiptPolicy)) 
          return false;
      else return Utils.areEqual(Utils.toBytes(this), 
                                 Utils.toBytes((MLReceiptPolicy)object));
}


/**
 * HashCode.
 *
 * @return                        An integer hashcode
 */
public int hashCode() {
    return (new String(Utils.toBytes(this))).hashCode();
}


/**
 * Set the GeneralNames which identifies a mailing list policy.<p>
 * If <code>PolicyType</code> is NOT <code>NONE</code>,
 * then set the list of <code>GeneralNames</code> which identify the
 * mailing list parameters to consider.
 *
 * @param names <code>GeneralNames</code>
 */
public void addReceiptPolicyValues(GeneralNames names) 
{
  // The policy type is not checked. Names added to a NONE policy are never encoded, and
  // getReceiptNames() hides them.
  if (generalNames == null) 
      generalNames = new Vector();

  generalNames.addElement(names);
  contents = null;  // force rebuild
}


/**
 * Set the GeneralNames which identifies a mailing list policy.<p>
 * If <code>PolicyType</code> is NOT <code>NONE</code>,
 * then set the list of <code>GeneralNames</code> which identify the
 * mailing list parameters to consider.
 *
 * @param names <code>Vector</code> of GeneralNames
 */
public void addReceiptPolicyValues(Vector names) {
    if (generalNames == null) 
        generalNames = new Vector();

    int i, size = names.size();
    for (i = 0; i < size; i += 1)
        generalNames.addElement(names.elementAt(i));

    contents = null;    // force rebuild
}
    

/**
 * Remove specified <code>GeneralNames</code> from the set
 * of <code>GeneralNames</code> associated with the <code>MLData</code>.
 * @param names GeneralNames object to remove
 *
 * @return True if the <code>GeneralNames</code> was found and removed
 */
public boolean removeReceiptPolicyValues(GeneralNames names) 
{
    if (names == null || generalNames == null)
        return false;

  // The cache is cleared even when nothing ends up being removed.
  contents = null;

  // Vector.removeElement removes only the first matching element.
  return (generalNames.removeElement(names));
}


/**
 * Remove specified List of <code>GeneralNames</code> from the 
 * set of <code>GeneralNames</code> associated with the <code>MLData</code>.
 * @param names List of GeneralNames to remove
 *
 * @return True if the <code>GeneralNames</code> was found and removed
 */
public boolean removeReceiptPolicyValues(Vector names) {
  // Becomes true once any given name is removed. For {a, b}, with a absent and b present, the
  // result is true.
  boolean selector = false;

    if (names == null || generalNames == null)
        return false;

    contents = null; // force rebuild

    if (names.size() > 0) {
        int i, size = names.size();
        for (i = 0; i < size; i += 1) {
            if (selector != true)
                selector = (generalNames.removeElement(names.elementAt(i)));
            else
                generalNames.removeElement(names.elementAt(i));
        }
    }
    return selector;
}


/**
 * Get the <code>PolicyType</code> object unique to the type of
 * <code>MLReceiptPolicy</code>
 *
 *  @return                          The <code>PolicyType</code>
 *                                   of the <code>MLReceiptPolicy</code>.
 */
public PolicyType getMLReceiptPolicyType() {
    return policyType;
}


/**
 * Get the list of <code>GeneralNames</code> which are to be considered
 * for the expansion.
 *
 *  @return                          List of GeneralNames
 */
public Vector getReceiptNames() {
    // For NONE this returns null even if names were added.
    if (policyType.equals(PolicyType.NONE))
        return null;
    else
        return generalNames;
}


/**
 * Get the List of <code>GeneralNames</code> which are to be considered
 * for the expansion.<p>
 *
 * @return An <code>Enumeration</code> of the <code>GeneralNames</code>,
 *         or <code>null</code> if there are none.
 */
public Enumeration receiptNames() {
    if ((generalNames == null) || policyType == PolicyType.NONE)
        return null;
    else
        return generalNames.elements();
}


/**
 * Construct a MLReceiptPolicy instance from an
 * <code>InputStream</code>.
 *
 * The <code>InputStream</code> must contain a DER encoded
 *  <code>MLReceiptPolicy</code>.
 *
 * @param   in    the <code>InputStream</code>.
 *
 * @exception IOException If the encoding is invalid.
 */
public void input(InputStream in) throws IOException  {

    // The default pushback buffer holds one byte, which is all the single unread() below needs.
    PushbackInputStream datain = new PushbackInputStream(in);
    
    /*
     * Determine if a choice was selected. The context tag is replaced
     * by the universal tag (NULL or SEQUENCE) before decoding.
     */

    int tag = datain.read();

    // 128 (0x80) is context-specific primitive [0]. Pushing back 5, the universal NULL tag, lets
    // ASN1Null decode it.
    if (tag == 128) {
        datain.unread(5);
        policyType = PolicyType.NONE;
        generalNames = null;
        new ASN1Null(datain);
    } else if (tag == 161) {
        // 161 (0xA1 = 0x80 context | 0x20 constructed | 1) is [1]. Pushing back 48 (0x30,
        // universal SEQUENCE) lets the SEQUENCE reader parse it.
        datain.unread(48);
        policyType = PolicyType.INSTEAD_OF;
        ASN1SequenceInputStream datain2 = 
                        new ASN1SequenceInputStream(datain);
        // An empty list is rejected because the CHOICE requires SIZE (1..MAX).
        if (datain2.hasMoreData()) {
            generalNames = new Vector();
		    while (datain2.hasMoreData()) 
                generalNames.addElement(new GeneralNames(datain2));
        } else 
            throw new IOException("unexpected end of stream which " + 
                                       "reading MLReceiptPolicy");
        datain2.terminate();
    } else if (tag == 162) {
        // 162 (0xA2) is [2], handled the same way as [1].
        datain.unread(48);
        policyType = PolicyType.IN_ADDITION_TO;
        ASN1SequenceInputStream datain2 = new ASN1SequenceInputStream(datain);
        if (datain2.hasMoreData()) {
            generalNames = new Vector();
		    while (datain2.hasMoreData()) 
                generalNames.addElement(new GeneralNames(datain2));
        } else
            throw new IOException("unexpected end of stream which " +
                               "reading MLReceiptPolicy");
        datain2.terminate();
    } else {
            // Only the low five bits, the tag number, are reported. At end of stream read() gives
            // -1, reported as 31.
            throw new IOException("Unrecognized MLReceiptPolicyType: "+
                                (tag & 31));
    }    
    contents = null;
}


/**
 * Get the internal ASN1Object representation of the object. 
 */
private ASN1Object toASN1() {

    if (contents != null) {
        return contents;
    } else {
        if (policyType.equals(PolicyType.INSTEAD_OF)) {
            // Tag numbers 1, 2 and 0 mirror the context tags 161, 162 and 128 that input()
            // accepts.
            contents = new ASN1GenericConstructed(generalNames, 1);
        } else if (policyType.equals(PolicyType.IN_ADDITION_TO)) {
            contents = new ASN1GenericConstructed(generalNames, 2);
        } else {
            // NONE, or any other type, is written as [0] around a NULL.
            contents = new ASN1GenericPrimitive(new ASN1Null(), 0);
        }
    }
    return contents;
}


/**
 * Write the ASN1 DER encoding to an <code>OutputStream</code>.
 *
 * @param          out          The <code>OutputStream</code>.
 *
 * @exception IOException If the encoding cannot be written.
 */
public void output (OutputStream out) throws IOException {

    // Only output() enforces a non-empty name list for INSTEAD_OF and IN_ADDITION_TO; toASN1() and
    // length() do not.
    if (((generalNames == null) ||
         (generalNames.size() < 1)) 
         && 
         (
            (policyType.equals(PolicyType.INSTEAD_OF)) ||
            (policyType.equals(PolicyType.IN_ADDITION_TO)) 
         ))
        throw new IOException("MLReceiptPolicy is not NONE: "+
                              "list of GeneralNames MUST be Present");

    toASN1().output(out);
}


/**
 * Calculate the ASN1 DER encoded length of this object.
 */ 
public int length() {
    return toASN1().length();
}


/**
 * Return a <code>String</code> representation of the
 * <code>MLReceiptPolicy</code> object.
 *
 * @return                        The object as a string
 */
public String toString() {

    StringBuffer sbuf = new StringBuffer("MLReceiptPolicy: ");

    sbuf.append("\nType: "+policyType);

    sbuf.append("GeneralNames: "+
            (generalNames == null ? "None\n" : generalNames.toString()));

    return sbuf.toString();
}

}
