// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: IssuerAndSerialNumber (RFC 5652 10.2.4).
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;

/** IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber CertificateSerialNumber } */
public class IssuerAndSerialNo implements ASN1Object {
  private X500Name issuer;
  private BigInteger serialNo;

  public IssuerAndSerialNo(X509 cert) {
    this(cert.getIssuer(), cert.getSerialNo());
  }

  public IssuerAndSerialNo(X500Name issuer, BigInteger serialNo) {
    this.issuer = issuer;
    this.serialNo = serialNo;
  }

  public IssuerAndSerialNo(InputStream in) throws IOException {
    input(in);
  }

  public X500Name getIssuer() {
    return issuer;
  }

  public BigInteger getSerialNo() {
    return serialNo;
  }

  public void input(InputStream in) throws IOException {
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(in);
    issuer = new X500Name(is);
    serialNo = new ASN1Integer(is).getValue();
    is.terminate();
  }

  public void output(OutputStream out) throws IOException {
    toASN1Sequence().output(out);
  }

  public int length() {
    return toASN1Sequence().length();
  }

  private ASN1Sequence toASN1Sequence() {
    ASN1Sequence seq = new ASN1Sequence();
    seq.addElement(issuer);
    seq.addElement(new ASN1Integer(serialNo));
    return seq;
  }

  public boolean equals(Object o) {
    if (!(o instanceof IssuerAndSerialNo))
      return false;
    IssuerAndSerialNo other = (IssuerAndSerialNo) o;
    return issuer.equals(other.issuer) && serialNo.equals(other.serialNo);
  }

  public int hashCode() {
    return issuer.hashCode() ^ serialNo.hashCode();
  }

  public String toString() {
    return "Issuer: " + issuer + ", Serial Number: " + serialNo;
  }
}
