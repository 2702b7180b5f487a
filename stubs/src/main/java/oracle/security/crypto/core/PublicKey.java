// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: a public key (the JDK's) with its algorithm identifier.
package oracle.security.crypto.core;

public class PublicKey {
  private java.security.PublicKey key;
  private AlgorithmIdentifier keyAlg;

  /** keyAlg is the algorithm of the key's SubjectPublicKeyInfo (rsaEncryption for RSA). */
  public PublicKey(java.security.PublicKey key, AlgorithmIdentifier keyAlg) {
    this.key = key;
    this.keyAlg = keyAlg;
  }

  public AlgorithmIdentifier getAlgID() {
    return keyAlg;
  }

  public java.security.PublicKey getKey() {
    return key;
  }
}
