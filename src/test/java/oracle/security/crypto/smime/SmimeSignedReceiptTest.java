/*
 * Tests signed receipts. Alice signs a message that carries a receipt request; a receipt is built
 * from the received copy, signed by bob, carried through roundTrip and verified against the
 * original message. The remaining tests cover a clear-signed original and the receiptsFrom checks,
 * and show how a mailing list's receipt policy changes who receives the receipt or blocks it. The
 * helpers requesting, history and receiptsTo build the request, a one-entry list history and a
 * readable list of receipt addresses.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import java.util.Date;
import java.util.Vector;

import javax.mail.Address;

import org.junit.Test;

import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSException;
import oracle.security.crypto.smime.ess.MLData;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.MLReceiptPolicy;
import oracle.security.crypto.smime.ess.ReceiptRequest;

public class SmimeSignedReceiptTest
{
  /** Alice's message to Bob, signed with the given receipt request. */
  static SmimeSigned requesting(ReceiptRequest request) throws Exception
  {
    AttributeSet attributes = new AttributeSet();
    attributes.addAttribute(Smime.id_aa_receiptRequest, request);
    SmimeSigned signed = new SmimeSigned(text("please confirm"));
    signed.addCertificate(cert("alice"));
    signed.addSignature(key("alice"), cert("alice"), Smime.sha_1, attributes);
    return signed;
  }

  /**
   * A one-entry expansion history in which the "carol" certificate expanded the list under the
   * given receipt policy.
   */
  static MLExpansionHistory history(MLReceiptPolicy policy) throws Exception
  {
    return new MLExpansionHistory(new MLData(cert("carol"), new Date(), policy));
  }

  static String receiptsTo(SmimeSignedReceipt receipt)
  {
    StringBuilder sb = new StringBuilder();
    for (Address a : receipt.getReceiptsToAddresses())
      sb.append(a).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void createsSignsAndVerifiesAReceipt() throws Exception
  {
    X509 alice = cert("alice"), bob = cert("bob");
    SmimeSigned original = requesting(new ReceiptRequest("id-1".getBytes(), new GeneralNames("alice@example.com")));

    // The receipt is built from the received copy, taking alice's certificate to find the
    // requesting signer and bob's address as the one sending the receipt.
    SmimeSignedReceipt receipt =
      new SmimeSignedReceipt((SmimeSigned) roundTrip(original), alice, addresses("bob@example.com"));
    // With no list history, the receipt goes to the receiptsTo names in the request, here just
    // alice.
    assertEquals("alice@example.com", receiptsTo(receipt));
    receipt.addCertificate(bob);
    receipt.addSignature(key("bob"), bob, Smime.sha_1, new Date());
    assertEquals("application/pkcs7-mime; smime-type=signed-receipt", receipt.generateContentType());

    SmimeSignedReceipt received = (SmimeSignedReceipt) roundTrip(receipt);
    received.verifySignature(bob);
    // Verification ties the receipt back to the exact message it answers.
    received.verifyReceipt(original, bob);
    assertArrayEquals("id-1".getBytes(), received.getEnclosedReceipt().getSignedContentIdentifier());
    // Sent with no smime-type, it reads back as SmimeSigned, which still names it a signed receipt.
    SmimeSigned plain = (SmimeSigned) roundTrip(receipt, "application/pkcs7-mime").getContent();
    assertEquals(receipt.generateContentType(), plain.generateContentType());

    // Same signer and text but content identifier "id-2", so the receipt for "id-1" must fail to
    // match it with AuthenticationException.
    SmimeSigned other = requesting(new ReceiptRequest("id-2".getBytes(), new GeneralNames("alice@example.com")));
    try {
      received.verifyReceipt(other, bob);
      fail("receipt matched another message");
    } catch (AuthenticationException expected) {}
  }

  @Test
  public void verifiesAReceiptForAClearSignedMessage() throws Exception
  {
    X509 alice = cert("alice"), bob = cert("bob");
    AttributeSet attributes = new AttributeSet();
    attributes.addAttribute(Smime.id_aa_receiptRequest,
        new ReceiptRequest("id-3".getBytes(), new GeneralNames("alice@example.com")));
    // The original is a clear-signed message, yet the receipt path works the same way as for the
    // encapsulated original.
    SmimeMultipartSigned original = new SmimeMultipartSigned(text("clear request"), Smime.sha_1);
    original.addSignature(key("alice"), alice, Smime.sha_1, attributes);

    SmimeSignedReceipt receipt = new SmimeSignedReceipt(
        (SmimeMultipartSigned) roundTrip(original), alice, addresses("bob@example.com"));
    receipt.addSignature(key("bob"), bob, Smime.sha_1);
    ((SmimeSignedReceipt) roundTrip(receipt)).verifyReceipt(original, bob);
  }

  @Test
  public void followsTheReceiptsFromRulesAndTheListPolicies() throws Exception
  {
    X509 alice = cert("alice");
    Address[] bob = addresses("bob@example.com");
    // A FIRST_TIER_RECIPIENTS request allows a receipt sent directly, but a receipt whose message
    // passed through a mailing list is refused with ESSException.
    SmimeSigned firstTier = (SmimeSigned) roundTrip(requesting(new ReceiptRequest("id".getBytes(),
        ReceiptRequest.AllOrFirstTier.FIRST_TIER_RECIPIENTS, new GeneralNames("alice@example.com"))));
    new SmimeSignedReceipt(firstTier, alice, bob);
    try {
      new SmimeSignedReceipt(firstTier, alice, bob,
          history(new MLReceiptPolicy(MLReceiptPolicy.PolicyType.IN_ADDITION_TO, new GeneralNames("carol@example.com"))));
      fail("first tier receipt sent through a list");
    } catch (ESSException expected) {}

    // The first names are the receipt senders (only bob); the second are where receipts go
    // (alice).
    SmimeSigned fromList = (SmimeSigned) roundTrip(requesting(new ReceiptRequest("id".getBytes(),
        new GeneralNames("bob@example.com"), new GeneralNames("alice@example.com"))));
    try {
      new SmimeSignedReceipt(fromList, alice, addresses("dave@example.com"));
      fail("dave is not in the receipt list");
    } catch (ESSException expected) {}
    try {
      // Bob is allowed to send, but a list policy of NONE stops the receipt anyway.
      new SmimeSignedReceipt(fromList, alice, bob, history(new MLReceiptPolicy(MLReceiptPolicy.PolicyType.NONE)));
      fail("list policy NONE");
    } catch (ESSException expected) {}

    Vector to = new Vector();
    to.addElement(new GeneralNames("alice@example.com"));
    // An empty receiptsFrom list allows nobody, so checkReceiptsFrom returns false even for bob.
    SmimeSigned fromNobody = (SmimeSigned) roundTrip(requesting(new ReceiptRequest("id".getBytes(), new Vector(), to)));
    assertFalse(fromNobody.getReceiptRequest(alice).checkReceiptsFrom("bob@example.com"));

    GeneralNames carol = new GeneralNames("carol@example.com");
    // INSTEAD_OF replaces the requested receiptsTo with the list's own names, giving carol only.
    assertEquals("carol@example.com", receiptsTo(new SmimeSignedReceipt(fromList, alice, bob,
        history(new MLReceiptPolicy(MLReceiptPolicy.PolicyType.INSTEAD_OF, carol)))));
    // IN_ADDITION_TO keeps the original receiptsTo (alice) and appends the list's name (carol), in
    // that order.
    assertEquals("alice@example.com carol@example.com", receiptsTo(new SmimeSignedReceipt(fromList, alice, bob,
        history(new MLReceiptPolicy(MLReceiptPolicy.PolicyType.IN_ADDITION_TO, carol)))));
  }
}
