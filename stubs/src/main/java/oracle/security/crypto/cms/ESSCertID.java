// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: the ESS certificate identifier (RFC 2634 section 5.4.1).
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.SHA;
import oracle.security.crypto.util.Utils;

/**
 * ESSCertID ::= SEQUENCE { certHash OCTET STRING, issuerSerial IssuerSerial OPTIONAL }
 * IssuerSerial ::= SEQUENCE { issuer GeneralNames, serialNumber INTEGER }
 */
public class ESSCertID implements ASN1Object
{

  private byte[] certHash;
  /** The issuerSerial parts; both null when it is absent. */
  private GeneralNames issuer;
  private BigInteger serialNo;

  /**
   * Identifies the certificate by its hash alone.
   */
  public ESSCertID(X509 cert) throws AlgorithmIdentifierException
  {
    certHash = hash(cert);
  }

  /**
   * Identifies the certificate by its hash and, when chain is true, also by its issuer (the
   * subject of the issuer certificate) and serial number.
   */
  public ESSCertID(X509 cert, X509 issuerCert, boolean chain) throws AlgorithmIdentifierException
  {
    certHash = hash(cert);
    if (chain)
    {
      issuer = new GeneralNames(issuerCert.getSubject());
      serialNo = cert.getSerialNo();
    }
  }

  public ESSCertID(InputStream in) throws IOException
  {
    input(in);
  }

  /**
   * True when the certificate has this hash and, if an issuerSerial is present, this serial
   * number.
   */
  public boolean compareTo(X509 cert) throws AlgorithmIdentifierException
  {
    return Utils.areEqual(certHash, hash(cert))
      && (serialNo == null || serialNo.equals(cert.getSerialNo()));
  }

  /**
   * As compareTo(X509), and if an issuerSerial is present, its issuer must be the subject of the
   * issuer certificate.
   */
  public boolean compareTo(X509 cert, X509 issuerCert)
    throws AlgorithmIdentifierException, IOException
  {
    return compareTo(cert)
      && (issuer == null || issuer.equals(new GeneralNames(issuerCert.getSubject())));
  }

  public void input(InputStream in) throws IOException
  {
    ASN1SequenceInputStream s = new ASN1SequenceInputStream(in);
    certHash = ASN1OctetString.inputValue(s);
    issuer = null;
    serialNo = null;
    if (s.hasMoreData())
    {
      ASN1SequenceInputStream is = new ASN1SequenceInputStream(s);
      issuer = new GeneralNames(is);
      serialNo = new ASN1Integer(is).getValue();
      is.terminate();
    }
    s.terminate();
  }

  public void output(OutputStream os) throws IOException
  {
    toASN1Sequence().output(os);
  }

  public int length()
  {
    return toASN1Sequence().length();
  }

  public String toString()
  {
    String s = "certHash: " + Utils.toHexString(certHash);
    if (issuer != null)
      s += ", issuer: " + issuer + ", serialNumber: " + serialNo;
    return s;
  }

  private ASN1Sequence toASN1Sequence()
  {
    ASN1Sequence s = new ASN1Sequence();
    s.addElement(new ASN1OctetString(certHash));
    if (issuer != null)
    {
      ASN1Sequence is = new ASN1Sequence();
      is.addElement(issuer);
      is.addElement(new ASN1Integer(serialNo));
      s.addElement(is);
    }
    return s;
  }

  private static byte[] hash(X509 cert) throws AlgorithmIdentifierException
  {
    return new SHA().computeDigest(cert.getEncoded());
  }
}
