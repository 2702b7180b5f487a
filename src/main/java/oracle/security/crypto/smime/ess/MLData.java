package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMSUtils;
import oracle.security.crypto.util.Utils;

/**
 * The <code>MLData</code> class is used in the
 * <code>MLExpansionHistory</code> attribute
 * suitable for representing attribute values in signed
 * S/MIME entities.
 *
 *  @see MLExpansionHistory
 *  @see MLReceiptPolicy
 */
public class MLData implements ASN1Object {
   /**
    * Exactly one of iasn and ski is set by every constructor and by input(); toASN1Sequence writes
    * the OCTET STRING form whenever ski is non-null.
    */
   private IssuerAndSerialNo iasn;
   private byte[] ski;
   private ASN1Date    expansionTime;
   private MLReceiptPolicy policy;
   /**
    * Cached encoding built on first output() or length(); the fields have no setters and input()
    * clears it, so the cache stays valid once built.
    */
   private ASN1Sequence contents;


/**
 * Constructor.
 *
 * @param          mlAuthorizingCert  The cert which identifies the list
 *                                    authorizing expansion.
 * @param          expTime            The time when list expansion occurred
 */
public MLData(X509 mlAuthorizingCert, Date expTime) {
    // Constructors without a policy leave policy null, so the optional mlReceiptPolicy element is
    // left out of the encoding.
    this.iasn           = new IssuerAndSerialNo(mlAuthorizingCert);
    this.ski            = null;
    this.expansionTime  = new ASN1Date(expTime, true);
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          mlAuthorizingCert  The cert which identifies the
 *                                    list authorizing expansion.
 * @param          expTime            The time when list expansion occurred
 * @param          addSKI             If <code>true</code>, then include the
 *                                    64-bit One-Way Hash -- otherwise
 *                                    include a SHA-1 160-bit "SmallSKI".
 */
public MLData(X509 mlAuthorizingCert, Date expTime, boolean addSKI) {
    this.iasn           = null;
    // iasn stays null here, so the identifier is written as an OCTET STRING holding this hash;
    // addSKI only picks which of the two generators makes it.
    if (addSKI)
        this.ski = CMSUtils.generateSPKI64(mlAuthorizingCert);
    else
        this.ski = CMSUtils.generateSPKI160(mlAuthorizingCert);
    this.expansionTime  = new ASN1Date(expTime, true);
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          mlAuthorizingCert  The cert which identifies the list
 *                                    authorizing expansion.
 * @param          expTime            The time when list expansion occurred
 * @param          policy             ML Receipt Policy for the expansion
 */
public MLData(
           X509 mlAuthorizingCert,
           Date expTime,
           MLReceiptPolicy policy) {
    this.iasn           = new IssuerAndSerialNo(mlAuthorizingCert);
    this.ski            = null;
    this.expansionTime  = new ASN1Date(expTime, true);
    this.policy         = policy;
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          mlAuthorizingCert  The cert which identifies the list
 *                                    authorizing expansion.
 * @param          expTime            The time when list expansion occurred
 * @param          addSKI             If <code>true</code>, then include the
 *                                    64-bit One-Way Hash -- otherwise
 *                                    include a SHA-1 160-bit "SmallSKI".
 * @param          policy             ML Receipt Policy for the expansion
 */
public MLData(
           X509 mlAuthorizingCert,
           Date expTime,
           boolean addSKI, 
           MLReceiptPolicy policy) {
    this.iasn           = null;
    if (addSKI)
        this.ski = CMSUtils.generateSPKI64(mlAuthorizingCert);
    else
        this.ski = CMSUtils.generateSPKI160(mlAuthorizingCert);
    this.expansionTime  = new ASN1Date(expTime, true);
    this.policy         = policy;
    this.contents       = null;
}


/**
 * Constructor.
 *
 * @param          in          The <code>InputStream</code> containing
 *                             the ASN.1 DER encoded <code>MLData</code>.
 *
 * @exception IOException If an invalid <code>MLData</code> object is detected.
 */
public MLData(InputStream in) throws IOException  {
    // Clearing contents after parsing makes the first output() build the encoding from the parsed
    // fields.
    input(in);
    contents = null;
}


/**
 * Equals.
 *
 * @param          object          The <code>MLData</code> object to compare
 *
 * @return                         True if the same (deep compare)
 */
public boolean equals(Object object) {
      // Equality is byte equality of the DER encodings, which keeps it consistent with hashCode().
      if (!(object instanceof MLData)) 
          return false;
      else return Utils.areEqual(Utils.toBytes(this), 
                                 Utils.toBytes((MLData)object));
}


/**
 * HashCode.
 *
 * @return                        An integer hashcode
 */
public int hashCode() {
    // Bytes are turned into a String with the platform default charset; equal encodings still
    // always give equal hashes.
    return (new String(Utils.toBytes(this))).hashCode();
}


/**
 * Get the IASN.<p>
 *
 *  @return                          If present, the value of the IASN,
 *                                   otherwise <code>null</code>.
 */
public IssuerAndSerialNo getIASN() {
    return this.iasn;
}


/**
 * Get the Small SKI value.<p>
 *
 *  @return                          If present, the value of the SKI,
 *                                   otherwise <code>null</code>.
 */
public byte[] getSKI() {
    // Returns the held array itself, not a copy; null when the identifier is an IssuerAndSerialNo.
    return this.ski;
}


/**
 * Get the ExpansionTime value.<p>
 *
 *  @return                          If present, the value of the ExpansionTime,
 *                                   otherwise <code>null</code>.
 */
public ASN1Date getExpansionTime() {
    return this.expansionTime;
}


/**
 * Get the MLReceiptPolicy
 *
 *  @return                          If present, the value of the MLReceiptPolicy,
 *                                   otherwise <code>null</code>.
 */
public MLReceiptPolicy getMLReceiptPolicy() {
    return this.policy;
}


/**
 * Constructs a MLData instance from an
 * <code>InputStream</code>.<p>
 *
 *  The InputStream must contain a DER encoded <code>MLData</code>.
 *
 * @param                 in     the <code>InputStream</code>.
 *
 * @exception  IOException If the encoding is invalid.
 */
public void input(InputStream in) throws IOException {
    // The EntityIdentifier CHOICE is told apart by the universal tag of its first element: 16
    // (SEQUENCE) is IssuerAndSerialNumber and 4 (OCTET STRING) is SubjectKeyIdentifier. Any other
    // tag is rejected.
    ASN1SequenceInputStream datain = 
                    new ASN1SequenceInputStream(in);

    /* Entity Identifier (IASN as SEQUENCE, or Small SKI as OCTET STRING) */
    if (datain.getCurrentTag() == 16) {
        iasn = new IssuerAndSerialNo(datain);
        ski  = null;
    } else if (datain.getCurrentTag() == 4) {
        iasn = null;
        ski  = ASN1OctetString.inputValue(datain);
    } else {
        throw new IOException("Unknown/Unsupported Entity Identifier Tag: "+
                               datain.getCurrentTag());
    }

    // expansionTime is mandatory and must come right after the identifier.
    expansionTime = new ASN1Date(datain);

    // mlReceiptPolicy is OPTIONAL, so it is read only when bytes remain in the SEQUENCE.
    policy = null;
    if (datain.hasMoreData()) 
        policy = new MLReceiptPolicy(datain);
 
    datain.terminate();
    contents = null;
}


/**
 * Create an <code>ASN1Sequence</code> representing this object.
 */ 
private ASN1Sequence toASN1Sequence() {
    // Every later call reuses the sequence built the first time.
    if (contents != null)
        return contents;

    ASN1Sequence contents = new ASN1Sequence();

    if (ski == null)
        contents.addElement(iasn);
    else
        contents.addElement(new ASN1OctetString(ski));

    // Element order follows MLData ::= SEQUENCE { identifier, expansionTime, mlReceiptPolicy
    // OPTIONAL }.
    contents.addElement(expansionTime);

    if (policy != null)
        contents.addElement(policy);

    // The local variable shadows the field, so the cache must be stored explicitly.
    this.contents = contents;

    return contents;
}


/**
 * Writes the ASN1 DER encoding to an <code>OutputStream</code>.
 *
 * @param          out          The <code>OutputStream</code>.
 *
 * @exception IOException    If the encoding cannot be written.
 */
public void output(OutputStream out) throws IOException {
    toASN1Sequence().output(out);
}


/**
 * Calculates the ASN1 DER encoded length of this object.
 */
public int length() {
    return toASN1Sequence().length();
}


/**
 * Returns a <code>String</code> representation of the
 * <code>MLData</code> object.
 *
 * @return                        The object as a string
 */
public String toString() {

    StringBuffer sbuf = new StringBuffer("Entity Identifier: ");

    // A null policy is printed as "null" by the string concatenation below.
    if (iasn != null)
        sbuf.append("IASN - "+iasn.toString());
    else
        sbuf.append("SPKI - "+Utils.toHexString(ski));

    sbuf.append("\nExpansion Time: "+expansionTime.getValue());

    sbuf.append("\nMLReceiptPolicy: "+policy);

    return sbuf.toString();
}


}
