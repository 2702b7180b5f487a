// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: a private key, wrapping the JDK's.
package oracle.security.crypto.core;

public class PrivateKey {
  private java.security.PrivateKey key;

  public PrivateKey(java.security.PrivateKey key) {
    this.key = key;
  }

  public java.security.PrivateKey getKey() {
    return key;
  }
}
