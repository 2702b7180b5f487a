// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: thrown when a certificate names no recipient of an enveloped-data object.
package oracle.security.crypto.cms;

public class UnknownRecipientException extends Exception {
  public UnknownRecipientException(String message) {
    super(message);
  }
}
