/*
 * Builds a MIME tree: a text part inside a multipart nested in an outer multipart, beside an
 * attached message/rfc822 part. It runs updateHeaders and then canonicalize on the top part, and
 * checks that line endings are rewritten in the nested text part and inside the attached message
 * alike.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

public class SmimeUtilsTest
{
  @Test
  public void canonicalizesTextNestedMultipartAndMessageParts() throws Exception
  {
    // Mixed endings: "\n", a lone "\r", and an existing "\r\n" become "a\r\nb\r\nc\r\nd", so each
    // of the first two turns into CRLF and the third is left as it was.
    MimeBodyPart inner = text("a\nb\rc\r\nd");
    MimeMultipart nested = new MimeMultipart();
    nested.addBodyPart(inner);
    MimeMultipart outer = new MimeMultipart();
    MimeBodyPart nestedPart = new MimeBodyPart();
    nestedPart.setContent(nested);
    outer.addBodyPart(nestedPart);
    MimeMessage attached = new MimeMessage(SESSION);
    attached.setText("x\ny");
    MimeBodyPart messagePart = new MimeBodyPart();
    // The message is attached through a DataHandler typed message/rfc822, which gives canonicalize
    // a message part to descend into.
    messagePart.setDataHandler(new DataHandler(attached, "message/rfc822"));
    outer.addBodyPart(messagePart);
    MimeBodyPart top = new MimeBodyPart();
    top.setContent(outer);

    SmimeUtils.updateHeaders(top);
    SmimeUtils.canonicalize(top);
    assertEquals("a\r\nb\r\nc\r\nd", inner.getContent());
    // The attached message's "x\ny" is rewritten to "x\r\ny", showing that canonicalization
    // reaches into enclosed messages.
    assertEquals("x\r\ny", attached.getContent());
  }
}
