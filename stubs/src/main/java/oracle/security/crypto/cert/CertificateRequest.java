// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: a PKCS #10 certificate request (RFC 2986), checked and kept as read.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * CertificationRequest ::= SEQUENCE { certificationRequestInfo CertificationRequestInfo,
 *   signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }
 * CertificationRequestInfo ::= SEQUENCE { version INTEGER, subject Name,
 *   subjectPKInfo SubjectPublicKeyInfo, attributes [0] Attributes }
 */
public class CertificateRequest {
  private byte[] encoding;

  /** Reads a DER request and checks its self-signature. */
  public CertificateRequest(InputStream in) throws IOException {
    encoding = ASN1Utils.readElement(in);
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(encoding));
    if (is.getCurrentTag() != 16)
      throw new IOException("CertificationRequest: certificationRequestInfo SEQUENCE expected");
    byte[] info = ASN1Utils.readElement(is);
    AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(is);
    if (is.getCurrentTag() != 3)
      throw new IOException("CertificationRequest: signature BIT STRING expected");
    // The BIT STRING's content is read as an OCTET STRING: the unused-bits octet, then the bits.
    is.setCurrentTag(4);
    byte[] bits = ASN1OctetString.inputValue(is);
    if (is.hasMoreData())
      throw new IOException("CertificationRequest: unexpected data after signature");
    is.terminate();

    ASN1SequenceInputStream cri = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(info));
    ASN1Utils.readElement(cri);
    ASN1Utils.readElement(cri);
    byte[] spki = ASN1Utils.readElement(cri);
    AlgorithmIdentifier keyAlg = new AlgorithmIdentifier(new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(spki)));
    String keyAlgName;
    switch (keyAlg.getOID().toString()) {
      case "1.2.840.113549.1.1.1": keyAlgName = "RSA"; break;
      case "1.2.840.10045.2.1":    keyAlgName = "EC"; break;
      case "1.2.840.10040.4.1":    keyAlgName = "DSA"; break;
      default:
        throw new IOException("CertificationRequest: unsupported key algorithm " + keyAlg);
    }
    try {
      Signature sig = Signature.getInstance(sigAlg.getOID().toString());
      sig.initVerify(KeyFactory.getInstance(keyAlgName).generatePublic(new X509EncodedKeySpec(spki)));
      sig.update(info);
      if (bits.length < 1 || bits[0] != 0 || !sig.verify(Arrays.copyOfRange(bits, 1, bits.length)))
        throw new IOException("CertificationRequest: signature does not verify");
    } catch (GeneralSecurityException e) {
      throw new InvalidInputException(e);
    }
  }

  public void output(OutputStream out) throws IOException {
    out.write(encoding);
  }
}
