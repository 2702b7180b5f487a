// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: a PKCS #10 certificate request (RFC 2986), checked and kept as read.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * CertificationRequest ::= SEQUENCE { certificationRequestInfo CertificationRequestInfo,
 *   signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }
 * CertificationRequestInfo ::= SEQUENCE { version INTEGER, subject Name,
 *   subjectPKInfo SubjectPublicKeyInfo, attributes [0] Attributes }
 */
public class CertificateRequest {
  private byte[] encoding;

  /** Reads a DER request and checks its shape. */
  public CertificateRequest(InputStream in) throws IOException {
    encoding = ASN1Utils.readElement(in);
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(encoding));
    if (is.getCurrentTag() != 16)
      throw new IOException("CertificationRequest: certificationRequestInfo SEQUENCE expected");
    ASN1Utils.readElement(is);
    new AlgorithmIdentifier(is);
    if (is.getCurrentTag() != 3)
      throw new IOException("CertificationRequest: signature BIT STRING expected");
    ASN1Utils.readElement(is);
    if (is.hasMoreData())
      throw new IOException("CertificationRequest: unexpected data after signature");
    is.terminate();
  }

  public void output(OutputStream out) throws IOException {
    out.write(encoding);
  }
}
