package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;

import oracle.security.crypto.cert.CertificateRequest;

public class SmimeDataContentHandlerTest
{
  @Test
  public void carriesACertificateRequestAndRefusesOtherTypes() throws Exception
  {
    byte[] der;
    try (InputStream in = getClass().getResourceAsStream("/bob.p10")) {
      der = in.readAllBytes();
    }
    CertificateRequest request = new CertificateRequest(new java.io.ByteArrayInputStream(der));
    Object received = roundTrip(request, "application/pkcs10").getContent();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ((CertificateRequest) received).output(out);
    assertArrayEquals(der, out.toByteArray());

    SmimeDataContentHandler handler = new SmimeDataContentHandler();
    try {
      handler.getContent(new ByteArrayDataSource(der, "application/octet-stream"));
      fail("unknown type read");
    } catch (IOException expected) {}
    try {
      handler.writeTo("text", "application/pkcs7-mime", new ByteArrayOutputStream());
      fail("a string written as S/MIME");
    } catch (IOException expected) {}
  }

  @Test
  public void canonicalizesTextNestedMultipartAndMessageParts() throws Exception
  {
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
    messagePart.setDataHandler(new DataHandler(attached, "message/rfc822"));
    outer.addBodyPart(messagePart);
    MimeBodyPart top = new MimeBodyPart();
    top.setContent(outer);

    SmimeUtils.updateHeaders(top);
    SmimeUtils.canonicalize(top);
    assertEquals("a\r\nb\r\nc\r\nd", inner.getContent());
    assertEquals("x\r\ny", attached.getContent());
  }
}
