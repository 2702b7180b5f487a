/*
 * Encrypts an HTML part with AES-128-CBC to two recipient certificates and carries it through
 * roundTrip. Each recipient's key and certificate must then recover the same HTML, while a third
 * party is refused with UnknownRecipientException.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import javax.mail.internet.MimeBodyPart;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cms.UnknownRecipientException;
import oracle.security.crypto.core.AlgorithmIdentifier;

public class SmimeEnvelopedTest
{
  static final AlgorithmIdentifier AES_128_CBC =
    new AlgorithmIdentifier(new ASN1ObjectID("2.16.840.1.101.3.4.1.2"));

  @Test
  public void encryptsForTwoRecipientsAndEachDecrypts() throws Exception
  {
    // An HTML part rather than plain text shows that the enclosed part keeps its own content type
    // through encryption.
    MimeBodyPart html = new MimeBodyPart();
    html.setContent("<p>for your eyes only</p>", "text/html");
    SmimeEnveloped enveloped = new SmimeEnveloped(html, AES_128_CBC);
    enveloped.addRecipient(cert("alice"));
    enveloped.addRecipient(cert("bob"));

    SmimeEnveloped received = (SmimeEnveloped) roundTrip(enveloped);
    for (String name : new String[] {"alice", "bob"}) {
      MimeBodyPart part = received.getEnclosedBodyPart(key(name), cert(name));
      assertTrue(part.isMimeType("text/html"));
      assertEquals("<p>for your eyes only</p>", part.getContent());
    }
    // "carol" has a key but was never added as a recipient, so there is no entry to decrypt with.
    try {
      received.getEnclosedBodyPart(key("carol"), cert("carol"));
      fail("carol is no recipient");
    } catch (UnknownRecipientException expected) {}
  }
}
