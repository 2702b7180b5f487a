/*
 * Carries a PKCS #10 certificate request, read from the bob.p10 resource, through roundTrip under
 * application/pkcs10. It re-encodes the request and requires the exact original DER bytes. It then
 * checks that the content handler refuses to read an unhandled MIME type or to write a plain
 * String as application/pkcs7-mime.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
    // A byte-for-byte match shows that reading and writing left the DER encoding unchanged.
    assertArrayEquals(der, out.toByteArray());

    SmimeDataContentHandler handler = new SmimeDataContentHandler();
    try {
      // application/octet-stream is not a type the handler reads, so getContent throws
      // IOException.
      handler.getContent(new ByteArrayDataSource(der, "application/octet-stream"));
      fail("unknown type read");
    } catch (IOException expected) {}
    try {
      // A String is not an object this handler can write under the S/MIME type, so writeTo throws
      // IOException.
      handler.writeTo("text", "application/pkcs7-mime", new ByteArrayOutputStream());
      fail("a string written as S/MIME");
    } catch (IOException expected) {}
  }
}
