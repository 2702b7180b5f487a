package oracle.security.crypto.smime.ess;

/**
 * Thrown when an ESS service, such as a signed receipt, cannot be provided for a message.
 */
public class ESSException extends Exception
{
    public ESSException(String msg)
    {
        super(msg);
    }
}
