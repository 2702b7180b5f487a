// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: thrown when a key is invalid or of the wrong kind.
package oracle.security.crypto.core;

public class InvalidKeyException extends Exception {
  public InvalidKeyException(String message) {
    super(message);
  }
}
