/*
 * Tests encapsulated signed messages. The cases are two signers with capabilities verified by
 * certificate, by address and by trust policy, and a certs-only message that carries certificates
 * and a CRL. Further cases are tampered content and a tampered signature, the refusal of
 * mismatched, missing or null signer addresses, and the refusal of a null body part by the
 * enveloped and compressed constructors.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AuthenticationException;

public class SmimeSignedTest
{
  @Test
  public void signsEncapsulatedWithTwoSignersAndVerifies() throws Exception
  {
    X509 alice = cert("alice"), bob = cert("bob");
    // The capabilities list with SHA-1 goes into each signer's signed attributes.
    SmimeCapabilities caps = new SmimeCapabilities();
    caps.addCapability(Smime.sha_1);
    SmimeSigned signed = new SmimeSigned(text("Hello, Bob.\n"));
    signed.addCertificate(alice);
    signed.addCertificate(bob);
    signed.addSignature(key("alice"), alice, Smime.sha_1, new Date(), caps);
    signed.addSignature(key("bob"), bob, Smime.sha_1, new Date(), caps);
    assertEquals("application/pkcs7-mime; smime-type=signed-data", signed.generateContentType());

    SmimeSigned received = (SmimeSigned) roundTrip(signed);
    // The bare "\n" in the text comes back as CRLF after canonicalization.
    assertEquals("Hello, Bob.\r\n", received.getEnclosedBodyPart().getContent());
    received.verifySignature(alice);
    received.verifySignature(bob, addresses("bob@example.com"));
    received.verify(trusting(alice, bob));
    // A personal name in an address does not stop the match.
    received.verify(trusting(alice, bob), addresses("Alice <alice@example.com>", "bob@example.com"));
    try {
      // verify covers each signer, so a policy that trusts only alice fails on bob's signature.
      received.verify(trusting(alice));
      fail("bob is not trusted");
    } catch (AuthenticationException expected) {}
  }

  @Test
  public void carriesCertificatesAndCrlsOnly() throws Exception
  {
    // Certificates and a CRL with no content and no signers give the certs-only smime-type.
    SmimeSigned certsOnly = new SmimeSigned();
    certsOnly.addCertificate(cert("alice"));
    certsOnly.addCertificate(cert("bob"));
    certsOnly.addCRL(new CRL(getClass().getResourceAsStream("/alice.crl")));
    assertEquals("application/pkcs7-mime; smime-type=certs-only", certsOnly.generateContentType());

    SmimeSigned received = (SmimeSigned) roundTrip(certsOnly);
    assertEquals(2, received.getCertificates().size());
    assertTrue(received.getCertificates().contains(cert("bob")));
    assertEquals(1, received.getCRLs().size());
    // A certs-only message has no enclosed part and enumerates no signers.
    assertNull(received.getEnclosedBodyPart());
    assertFalse(received.signers().hasMoreElements());
  }

  @Test
  public void tamperedContentOrSignatureFailsVerification() throws Exception
  {
    X509 alice = cert("alice");
    SmimeSigned signed = new SmimeSigned(text("pay 10 euros"));
    signed.addSignature(key("alice"), alice, Smime.sha_1, new Date());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    signed.writeTo(out, null);
    byte[] der = out.toByteArray();
    // ISO-8859-1 maps each byte to exactly one char, so indexOf on the string gives the byte
    // offset in der.
    String s = new String(der, "ISO-8859-1");

    byte[] content = der.clone();
    // The offset points at the '1', so the signed text becomes "pay 90 euros" while the signature
    // stays as it was.
    content[s.indexOf("10 euros")] = '9';
    try {
      new SmimeSigned(new ByteArrayInputStream(content)).verifySignature(alice);
      fail("changed content verified");
    } catch (AuthenticationException expected) {}

    byte[] signature = der.clone();
    // Flips the low bit of a byte ten bytes from the end, where the single signer's signature
    // value is encoded last.
    signature[der.length - 10] ^= 1;
    try {
      new SmimeSigned(new ByteArrayInputStream(signature)).verifySignature(alice);
      fail("changed signature verified");
    } catch (AuthenticationException expected) {}
  }

  @Test
  public void checksTheSignersMailAddress() throws Exception
  {
    // The "noemail" certificate carries no email address, so any address check against it must
    // fail.
    X509 alice = cert("alice"), noEmail = cert("noemail");
    SmimeSigned signed = new SmimeSigned(text("hi"));
    signed.addCertificate(alice);
    signed.addCertificate(noEmail);
    signed.addSignature(key("alice"), alice, Smime.sha_1);
    signed.addSignature(key("noemail"), noEmail, Smime.sha_1);


    // No try block calls fail. Each caught AuthenticationException fills its slot instead, so the
    // final array comparison shows which of the four calls threw.
    String[] failures = new String[4];
    try { signed.verifySignature(alice, addresses("mallory@example.com")); }
    catch (AuthenticationException e) { failures[0] = "wrong address"; }
    // An address list cannot match a certificate that has no email.
    try { signed.verifySignature(noEmail, addresses("alice@example.com")); }
    catch (AuthenticationException e) { failures[1] = "no email"; }
    // A null address list is refused rather than taken as "no check".
    try { signed.verifySignature(alice, null); }
    catch (AuthenticationException e) { failures[2] = "null addresses"; }
    // With addresses given, verification by policy also checks each signer's address, and the
    // noemail signer has none.
    try { signed.verify(trusting(alice, noEmail), addresses("alice@example.com")); }
    catch (AuthenticationException e) { failures[3] = "policy, no email"; }
    assertArrayEquals(new String[] {"wrong address", "no email", "null addresses", "policy, no email"}, failures);
  }

  @Test
  public void refusesAMissingBodyPart() throws Exception
  {
    int refused = 0;
    try { new SmimeEnveloped(null, Smime.sha_1); }
    catch (oracle.security.crypto.util.InvalidInputException e) { refused++; }
    try { new SmimeCompressed((MimeBodyPart) null); }
    catch (oracle.security.crypto.util.InvalidInputException e) { refused++; }
    // Both constructors must have refused their null part for the count to reach 2.
    assertEquals(2, refused);
    // A signed object without a part falls back to empty content, as the no-argument constructor.
    assertTrue(new SmimeSigned((MimeBodyPart) null).generateContentType().endsWith("certs-only"));
  }
}
