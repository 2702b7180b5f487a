/*
 * Clear-signs a text part with two signers: alice with a signing time, and bob with a security
 * label attribute. It checks the content type and the canonical body before sending, then verifies
 * the received copy by certificate with the From addresses, by trust policy, and by reading bob's
 * label. It then writes the same object to a file and verifies it again through a FileDataSource
 * whose type map reports the file as multipart.
 */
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

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;

public class SmimeMultipartSignedTest
{
  @Test
  public void clearSignsAndVerifiesThroughJavaMailAndFromAFile() throws Exception
  {
    X509 alice = cert("alice");
    // The digest algorithm is fixed here once for the whole object, which is why the first
    // addSignature call passes no algorithm.
    SmimeMultipartSigned signed = new SmimeMultipartSigned(text("Line one\nLine two\n"), Smime.sha_1);
    signed.addCertificate(alice);
    signed.addSignature(key("alice"), alice, new Date());
    AttributeSet attributes = new AttributeSet();
    attributes.addAttribute(Smime.id_aa_securityLabel, new ESSSecurityLabel(new ASN1ObjectID("1.2.3.4"), 2));
    signed.addSignature(key("bob"), cert("bob"), Smime.sha_1, attributes);
    // Because the constructor fixed SHA-1, the content type names it as micalg=sha1.
    assertTrue(signed.generateContentType().contains("micalg=sha1"));
    // The body is canonicalized on construction, so the bare "\n" endings already read back as
    // "\r\n" before sending.
    assertEquals("Line one\r\nLine two\r\n", signed.getEnclosedBodyPart().getContent());

    MimeMessage message = roundTrip(signed, signed.generateContentType());
    SmimeMultipartSigned received = (SmimeMultipartSigned) message.getContent();
    assertEquals("Line one\r\nLine two\r\n", received.getEnclosedBodyPart().getContent());
    received.verifySignature(alice, message.getFrom());
    // The trust policy must accept both signer certificates.
    received.verify(trusting(alice, cert("bob")));
    // Bob's label was created with classification 2 and is read back from his signer only.
    assertEquals(2, received.getESSSecurityLabel(cert("bob")).getSecurityClassification());

    // The same body, saved to a file, read back through a data source that reports it as multipart.
    File file = File.createTempFile("signed", ".msg");
    file.deleteOnExit();
    try (OutputStream out = new FileOutputStream(file)) {
      signed.writeTo(out, signed.generateContentType());
    }
    // Builds a data source over the file with the signed content type.
    FileDataSource ds = SmimeUtils.createFileDataSource(file, signed.generateContentType());
    // A type map with one entry mapping the "msg" extension to multipart/mixed makes the temp file
    // (named with ".msg") report a multipart type.
    ds.setFileTypeMap(new MimetypesFileTypeMap(new ByteArrayInputStream("multipart/mixed msg".getBytes())));
    new SmimeMultipartSigned(ds).verifySignature(alice);
  }
}
