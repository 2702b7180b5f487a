// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: thrown when a signature or certificate does not verify.
package oracle.security.crypto.core;

public class AuthenticationException extends Exception {
  public AuthenticationException(String message) {
    super(message);
  }
}
