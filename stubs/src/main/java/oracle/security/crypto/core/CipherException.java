// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: thrown when encryption or decryption fails.
package oracle.security.crypto.core;

public class CipherException extends Exception {
  public CipherException(String message) {
    super(message);
  }
}
