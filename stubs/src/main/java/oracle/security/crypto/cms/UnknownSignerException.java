// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: no signer matches a certificate.
package oracle.security.crypto.cms;

public class UnknownSignerException extends Exception
{
  public UnknownSignerException(String message)
  {
    super(message);
  }
}
