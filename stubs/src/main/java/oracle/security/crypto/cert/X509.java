// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: an X.509 certificate, parsed by the JDK.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

public class X509 {
  private X509Certificate cert;
  private byte[] encoded;
  private X500Name issuer;
  private X500Name subject;
  private PublicKey publicKey;

  /** Reads one certificate, DER or PEM. */
  public X509(InputStream in) throws IOException {
    try {
      cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
      encoded = cert.getEncoded();
      // TBSCertificate ::= SEQUENCE { version [0] EXPLICIT OPTIONAL, serialNumber, signature,
      //   issuer, validity, subject, subjectPublicKeyInfo, ... }; the names are kept as encoded.
      ASN1SequenceInputStream tbs =
        new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(cert.getTBSCertificate()));
      if (tbs.getCurrentTag() == 0)
        ASN1Utils.readElement(tbs);
      ASN1Utils.readElement(tbs);
      ASN1Utils.readElement(tbs);
      issuer = new X500Name(tbs);
      ASN1Utils.readElement(tbs);
      subject = new X500Name(tbs);
      // SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }
      ASN1SequenceInputStream spki = new ASN1SequenceInputStream(tbs);
      publicKey = new PublicKey(cert.getPublicKey(), new AlgorithmIdentifier(spki));
    } catch (CertificateException e) {
      throw new InvalidInputException(e);
    }
  }

  public X509(byte[] der) throws IOException {
    this(new UnsyncByteArrayInputStream(der));
  }

  public X500Name getSubject() {
    return subject;
  }

  public X500Name getIssuer() {
    return issuer;
  }

  public BigInteger getSerialNo() {
    return cert.getSerialNumber();
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public byte[] getEncoded() {
    return encoded;
  }

  public X509Certificate getCertificate() {
    return cert;
  }

  public boolean equals(Object o) {
    return o instanceof X509 && Arrays.equals(encoded, ((X509) o).encoded);
  }

  public int hashCode() {
    return Arrays.hashCode(encoded);
  }
}
