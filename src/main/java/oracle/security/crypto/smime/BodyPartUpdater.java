package oracle.security.crypto.smime;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * This class takes a body part, stuffs it into a multipart then
 * calls <code>MimeMultipart.updateHeaders</code>.
 * <p>
 * 
 * The creation of this class causes a body part to be updated.
 * 
 * @see oracle.security.crypto.smime.SmimeUtils#toBytes
 */
class BodyPartUpdater extends MimeMultipart {
  /**
   * Adding the part to a multipart and calling updateHeaders makes the part's own headers current;
   * the multipart itself is then discarded.
   */
  BodyPartUpdater(MimeBodyPart part) throws MessagingException {
    addBodyPart(part);
    updateHeaders();
  }
}
