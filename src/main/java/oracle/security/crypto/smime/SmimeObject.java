package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;

/**
 * An S/MIME object that can be transported as the content of a MIME part.
 * The data content handler writes it through this interface.
 */
public interface SmimeObject
{
  /**
   * Generates the content-type header value for this object.
   * @param standardCompliant if true, do not include the 'x-' in the type.
   */
  public String generateContentType(boolean standardCompliant);

  /**
   * Generates the standards-compliant content-type header value for this object.
   */
  public String generateContentType();

  /**
   * Writes the object to an output stream for transport.
   * @param os the output stream.
   * @param contentType the content type the object is written under.
   */
  public void writeTo(OutputStream os, String contentType)
    throws IOException, MessagingException;
}
