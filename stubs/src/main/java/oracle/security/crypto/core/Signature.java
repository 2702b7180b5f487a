// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: names the signature algorithm for a private key (RSA only).
package oracle.security.crypto.core;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1ObjectID;

public class Signature {
  private AlgorithmIdentifier digestEncryptionAlgID;

  private Signature(AlgorithmIdentifier digestEncryptionAlgID) {
    this.digestEncryptionAlgID = digestEncryptionAlgID;
  }

  public static Signature getInstance(PrivateKey key) throws AlgorithmIdentifierException {
    String alg = key.getKey().getAlgorithm();
    if (!"RSA".equals(alg))
      throw new AlgorithmIdentifierException("Unsupported key algorithm: " + alg);
    // rsaEncryption, parameters NULL (RFC 3370 3.2)
    return new Signature(new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.1.1.1"), new ASN1Null()));
  }

  /** The CMS signatureAlgorithm for the key: rsaEncryption for an RSA key. */
  public AlgorithmIdentifier getDigestEncryptionAlgID() {
    return digestEncryptionAlgID;
  }
}
