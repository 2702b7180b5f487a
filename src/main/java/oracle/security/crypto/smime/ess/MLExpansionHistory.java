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
 * This class is used to represent an
 * <code>mlExpansionHistory</code> attribute value which contains
 * logging information associated with a sequence of mailing
 * list agent operations.
 *
 * <code>
 * MLExpansionHistory ::= SEQUENCE SIZE (1..ub-ml-expansion-history) OF
 *                                                           MLData
 *
 * MLData ::= SEQUENCE {
 *	mailListIdentifier	EntityIdentifier,
 *  expansionTime	    GeneralizedTime,
 *	mlReceiptPolicy	    MLReceiptPolicy OPTIONAL
 * }
 *
 * EntityIdentifier ::= CHOICE {
 *	issuerAndSerialNumber	IssuerAndSerialNumber,
 *	subjectKeyIdentifier	SubjectKeyIdentifier
 * }
 *
 *  MLReceiptPolicy ::= CHOICE {
 *	none			NULL,
 *	insteadOf		SEQUENCE SIZE (1..MAX) OF GeneralNames,
 *	inAdditionTo		SEQUENCE SIZE (1..MAX) OF GeneralNames
 * }
 *  </code>
 * 
 * <code>MLExpansionHistory</code> uses classes in the packages
 * <code>oracle.security.crypto.smime.ess</code> and
 * <code>oracle.security.crypto.cms</code>
 * which implement the message encoding and decoding functions for the
 * corresponding object types defined in the S/MIME message format. These
 * classes contain the data fields of the attribute and convenience methods to
 * get and set the attribute data.
 *
 *  @see MLData
 *  @see MLReceiptPolicy
 */
public class MLExpansionHistory implements ASN1Object {
   /**
    * Ordered list of MLData elements. A list of 1..64 is only guaranteed when a constructor or
    * input() has checked it.
    */
   private Vector vect;
   /**
    * Cached encoding; every method that changes vect sets it back to null.
    */
   private ASN1Sequence contents;


   /*
    * Maximum number of MLData elements within MLExpansionHistory
    */
   final static public int UB_ML_EXPANSION_HISTORY = 64;


/**
 * Constructor.
 *
 * @param          in          The <code>InputStream</code> containing
 *                             the ASN.1 DER encoded
 *                             <code>MLExpansionHistory</code>
 *
 * @exception IOException If an invalid <code>MLExpansionHistory</code>
 *                        object is detected.
 */
public MLExpansionHistory(InputStream in) throws IOException  {
    // input() rejects an empty history and one longer than UB_ML_EXPANSION_HISTORY.
    input(in);
    contents = null;
}


/** 
 * Constructor.<p>
 *
 * Constructs a new <code>MLExpansionHistory</code> instance from the specified
 * <code>signerInfo</code>.
 *
 * The <code>MLData</code> elements are taken from the single-valued
 * <code>mlExpansionHistory</code> signed attribute of the specified
 * <code>signerInfo</code>.
 *
 * @param signerInfo      The <code>signerInfo</code>.
 *
 * @exception             InvalidInputException if the <code>MLExpansionHistory</code>
 *                        cannot found in the <code>signerInfo</code>.
 */
public MLExpansionHistory(CMSSignerInfo signerInfo) throws InvalidInputException {

  // ClassCastException (the value is not an ASN1Sequence) and ArrayIndexOutOfBoundsException are
  // both turned into InvalidInputException below.
  try {
    Attribute attr;
    if (signerInfo != null) {
       // A signer without this signed attribute is rejected rather than giving an empty history.
       if ((attr = signerInfo.getSignedAttributes().getAttribute(Smime.id_aa_mlExpandHistory)) != null) {
            /*
             * Sanity Check
             */
          if (attr.getValues().size() != 1) 
               throw new InvalidInputException("mlExpansionHistory Must Be Single Valued");

          vect = new Vector();

          try {
             // The single value is re-encoded and parsed through input(), so the same element and
             // size checks apply as for stream input.
             input(new UnsyncByteArrayInputStream(Utils.toBytes((ASN1Sequence) attr.getValues().elementAt(0))));
          } catch (IOException e) {
             // The IOException is rethrown as InvalidInputException, keeping its text.
             throw new InvalidInputException(e.toString());
          }

          /*
           * Final Sanity Check
           */
          if (vect.size() < 1) 
             throw new InvalidInputException("mlExpansionHistory MUST NOT be Empty");

          if (vect.size() > UB_ML_EXPANSION_HISTORY) 
             throw new InvalidInputException("mlExpansionHistory Mamimum allowed size exceeded");

        } else {
            throw new InvalidInputException("mlExpansionHistory Values is NULL");
        }
    } else {
         throw new InvalidInputException("No SignerInfo Present");
    }
    // OK we are good so initialize contents
    contents = null;
  } catch (ClassCastException c1) { 
     throw new InvalidInputException(c1.toString());
  } catch (ArrayIndexOutOfBoundsException a1) {
     throw new InvalidInputException(a1.toString());
  } 
}

/**
 * Constructor.<p>
 *
 * Constructs a new <code>MLExpansionHistory</code> instance with the specified
 * <code>mlData</code>.
 *
 * @param mlData             the <code>mlData</code> element.
 */
public MLExpansionHistory(MLData mlData) {
    vect = new Vector();
    vect.addElement(mlData);
    contents = null;
}


/**
 * Constructor.<p>
 *
 * Constructs a new <code>MLExpansionHistory</code> instance with the
 * specified <code>mldata</code> list.
 *
 * @param mldata List of MLData objects
 *
 * @exception InvalidInputException if the <code>Vector</code> is
 *                               null or empty.
 */
public MLExpansionHistory(Vector mldata) throws InvalidInputException {
  int i, size;

  // Both null and an empty Vector are rejected, in line with SIZE (1..ub-ml-expansion-history).
  if ((mldata == null) || (mldata.size() < 1))
      throw new InvalidInputException("Null or Empty MLData elements");

    size = mldata.size();

  // At most UB_ML_EXPANSION_HISTORY elements, as addMLData and input() allow.
  if (size > UB_ML_EXPANSION_HISTORY)
     throw new InvalidInputException("Maximum number of MLData elements will be exceeded: "+
																			String.valueOf(UB_ML_EXPANSION_HISTORY));
    vect = new Vector();
    for (i = 0; i < size; i += 1) 
        vect.addElement(((MLData)mldata.elementAt(i)));

    contents = null;
  }


/**
 * Equals.
 *
 * @param          object          The <code>MLExpansionHistory</code> to compare
 *
 * @return                         True if the same (deep compare)
 */
public boolean equals(Object object) {
      if (!(object instanceof MLExpansionHistory)) 
          return false;
      else return Utils.areEqual(Utils.toBytes(this), 
                                 Utils.toBytes((MLExpansionHistory)object));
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
 * Set <code>MLData</code>.<p>
 *
 * Adds an <code>MLData</code> object.
 *
 * @param mlData The MLData object
 *
 * @exception InvalidInputException if <code>MLData</code> is null
 */
public void addMLData(MLData mlData) throws InvalidInputException {
    if (mlData == null) 
       throw new InvalidInputException("Null MLData Element");

    // This allows filling up to exactly 64: with 63 held, 63 + 1 = 64 passes; with 64 held it
    // fails.
    if ((vect.size() + 1) > UB_ML_EXPANSION_HISTORY)
       throw new InvalidInputException("Maximum number of MLData elements will be exceeded: "+
                                                     String.valueOf(UB_ML_EXPANSION_HISTORY));
    vect.addElement(mlData);
    contents = null;  // force rebuild
}
    

/**
 * Set <code>MLData</code>.<p>
 *
 * Adds a list of <code>MLData</code> objects.
 *
 * @param mldata List of MLData objects
 *
 * @exception InvalidInputException if <code>Vector</code> is null
 */
public void addMLData(Vector mldata) throws InvalidInputException {
  if (mldata == null)
    throw new InvalidInputException("Null MLData Elements");

  // The whole list is checked before anything is appended. An empty Vector adds nothing but still
  // clears the cache.
  if ((vect.size() + mldata.size()) > UB_ML_EXPANSION_HISTORY)
    throw new InvalidInputException("Maximum number of MLData elements will be exceeded: "+
                                    String.valueOf(UB_ML_EXPANSION_HISTORY));

  int i, size = mldata.size();

  // A non-MLData element throws ClassCastException after the elements before it have already been
  // appended.
  for (i = 0; i < size; i += 1) 
    vect.addElement(((MLData)mldata.elementAt(i)));
  contents = null;
}   


/**
 * Get the full List Of MLData Elements of the given MLExpansionHistory.
 *
 * @return The list of MLData elements present in this MLExpansionHistory
 */
public Vector getMLDatas() {
      // Returns the live internal Vector, not a copy.
      return vect;
}
    

/**
 * Get the List of MLData Elements of the given MLExpansionHistory.<p>
 *
 * @return An <code>Enumeration</code> of the <code>MLData</code> elements,
 *         or <code>null</code> if there are none.
 */
public Enumeration mldatas() {
  // Gives null, not an empty Enumeration, when there are no elements.
  if ((vect == null) || (vect.size() < 1))
      return null;
    else
      return vect.elements();
}


/**
 * Returns a <code>String</code> representation of the
 * <code>MLExpansionHistory</code> object.
 *
 * @return                        The object as a string
 */
public String toString() {
    return "MLExpansionHistory contains "+vect.size()+
                      " mailing list data elements";
}


/**
 * Input ASN.1 DER encoded data to this object.<p>
 *
 * Overwrites this object with ASN.1 DER encoded
 * data from an <code>InputStream</code>.
 *
 * @param in      The <code>InputStream</code>.
 *
 * @exception IOException If the encoding is invalid.
 */
public void input(InputStream in) throws IOException {

    // Elements are read until the SEQUENCE is exhausted. The count is checked only afterwards, so
    // a list of 65 is fully decoded before it is rejected.
    ASN1SequenceInputStream datain =
        new ASN1SequenceInputStream(in);
    // The elements and the cached encoding of an earlier use are dropped first.
    contents = null;
    vect = new Vector();

    while (datain.hasMoreData()) {
        vect.addElement(new MLData(datain));
    }
    datain.terminate();

   /*
    * Final Sanity Check
    */
  if ((vect == null) || (vect.size() < 1)) 
      throw new InvalidInputException("mlExpansionHistory MUST NOT be Empty");

  if (vect.size() > UB_ML_EXPANSION_HISTORY) 
     throw new InvalidInputException("mlExpansionHistory Mamimum allowed size exceeded");
}


/**
 * Writes the ASN.1 DER encoding to an <code>OutputStream</code>.
 *
 * @param          out          The <code>OutputStream</code>.
 *
 * @exception IOException    If the data cannot be written.
 */
public void output(OutputStream out) throws IOException {
   // Writing an empty history is refused, matching the SIZE (1..) lower bound; length() does no
   // such check.
   if ((vect == null) || (vect.size() < 1)) 
      throw new InvalidInputException("mlExpansionHistory MUST NOT be Empty");

    toASN1Sequence().output(out);
}


/**
 * Calculates the ASN1 DER encoded length of this object.
 */ 
public int length() {
    return toASN1Sequence().length();
}



/**
 * Creates an <code>ASN1Sequence</code> representation of the
 * <code>MLData</code> elements.
 *
 * @return         An <code>ASN1Sequence</code> representing the
 *                 <code>MLData</code> elements.
 */
private ASN1Sequence toASN1Sequence() {
    if (contents != null) 
        return contents;

    // Built from the current vect and reused until a mutation resets contents.
    contents = new ASN1Sequence(vect);
    return contents;
}


}
