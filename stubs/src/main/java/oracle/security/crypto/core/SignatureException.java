// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: thrown when a signature cannot be made.
package oracle.security.crypto.core;

public class SignatureException extends Exception {
  public SignatureException(String message) {
    super(message);
  }
}
