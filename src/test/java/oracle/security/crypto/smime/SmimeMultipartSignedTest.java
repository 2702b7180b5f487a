package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import oracle.security.crypto.cert.X509;

public class SmimeMultipartSignedTest
{
  @Test
  public void clearSignsAndVerifiesThroughJavaMailAndFromAFile() throws Exception
  {
    X509 alice = cert("alice");
    SmimeMultipartSigned signed = new SmimeMultipartSigned(text("Line one\nLine two\n"), Smime.sha_1);
    signed.addCertificate(alice);
    signed.addSignature(key("alice"), alice, new Date());
    assertTrue(signed.generateContentType().contains("micalg=sha1"));

    MimeMessage message = roundTrip(signed, signed.generateContentType());
    SmimeMultipartSigned received = (SmimeMultipartSigned) message.getContent();
    assertEquals("Line one\r\nLine two\r\n", received.getEnclosedBodyPart().getContent());
    received.verifySignature(alice, message.getFrom());
    received.verify(trusting(alice));

    // The same body, saved to a file, read back through a data source that reports it as multipart.
    File file = File.createTempFile("signed", ".msg");
    file.deleteOnExit();
    try (OutputStream out = new FileOutputStream(file)) {
      signed.writeTo(out, signed.generateContentType());
    }
    FileDataSource ds = SmimeUtils.createFileDataSource(file, signed.generateContentType());
    ds.setFileTypeMap(new MimetypesFileTypeMap(new ByteArrayInputStream("multipart/mixed msg".getBytes())));
    new SmimeMultipartSigned(ds).verifySignature(alice);
  }
}
