/*
 * Exercises the ESS signed attributes from end to end. Each attribute is built, attached to a
 * signer through an AttributeSet, and carried through roundTrip. It is then read back by giving
 * the signer's certificate, and compared with equals or byte for byte. Further tests check that
 * labels from different signers must agree and that an absent attribute raises
 * UnknownSignerException. They also check that input() overwrites an object's whole state and that
 * every count and length bound refuses the entry one past its limit. The label(int) helper is
 * shared by three of the tests.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.UnknownSignerException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLData;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.MLReceiptPolicy;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.Utils;

public class EssAttributesTest
{
  /**
   * Policy OID carried by every label from label(), so labels built by the helper differ only in
   * classification.
   */
  static final ASN1ObjectID POLICY = new ASN1ObjectID("1.2.3.4.5");

  /**
   * Each call builds a new label with POLICY, the given classification, a privacy mark containing
   * two non-ASCII characters and one security category, so the equality checks also cover the
   * mark's encoding and the category map.
   */
  static ESSSecurityLabel label(int classification) throws Exception
  {
    ESSSecurityLabel label = new ESSSecurityLabel(POLICY, classification, "r\u00e9serv\u00e9", true);
    // The first test looks this category up again under the same OID 1.2.3.4.6 and expects the
    // integer 7 back.
    label.addSecurityCategory(new ASN1ObjectID("1.2.3.4.6"), new ASN1Integer(7));
    return label;
  }

  /**
   * All five attributes ride on a single signer ("alice"), and each reader picks that signer out
   * by its certificate.
   */
  @Test
  public void carriesAndReadsBackTheEssAttributes() throws Exception
  {
    X509 alice = cert("alice");
    ESSSecurityLabel label = label(ESSSecurityLabel.CONFIDENTIAL);
    // The equivalent label uses its own policy OID 1.2.3.4.7 and classification 2, so it cannot
    // compare equal to the primary label by accident.
    EquivalentLabels equivalent = new EquivalentLabels(new ESSSecurityLabel(new ASN1ObjectID("1.2.3.4.7"), 2));
    MLExpansionHistory history = new MLExpansionHistory(new MLData(cert("carol"), new Date(),
        new MLReceiptPolicy(MLReceiptPolicy.PolicyType.INSTEAD_OF, new GeneralNames("carol@example.com"))));
    ReceiptRequest request = new ReceiptRequest(new byte[] {1, 2, 3}, new GeneralNames("alice@example.com"));

    AttributeSet attributes = new AttributeSet();
    attributes.addAttribute(Smime.id_aa_securityLabel, label);
    attributes.addAttribute(Smime.id_aa_equivalentLabels, equivalent);
    attributes.addAttribute(Smime.id_aa_signingCertificate, new SigningCertificate(alice));
    attributes.addAttribute(Smime.id_aa_mlExpandHistory, history);
    attributes.addAttribute(Smime.id_aa_receiptRequest, request);
    SmimeSigned signed = new SmimeSigned(text("labelled"));
    // Passing an AttributeSet instead of a Date puts these five values into the signer's signed
    // attributes.
    signed.addSignature(key("alice"), alice, Smime.sha_1, attributes);

    SmimeSigned received = (SmimeSigned) roundTrip(signed);
    ESSSecurityLabel readLabel = received.getESSSecurityLabel(alice);
    // Equality here covers policy, classification, privacy mark and categories as they come back
    // from the decoded message.
    assertEquals(label, readLabel);
    assertEquals("r\u00e9serv\u00e9", readLabel.getPrivacyMark());
    // The category value comes back as the object that was added.
    assertArrayEquals(Utils.toBytes(new ASN1Integer(7)),
        Utils.toBytes((ASN1Object) readLabel.getSecurityCategories().get(new ASN1ObjectID("1.2.3.4.6"))));
    assertEquals(ESSSecurityLabel.CONFIDENTIAL, readLabel.getSecurityClassification());
    assertEquals(equivalent, received.getEquivalentLabels(alice));
    assertEquals(history, received.getMLExpansionHistory(alice));
    assertEquals(request, received.getReceiptRequest(alice));
    // The signing certificate attribute was built from alice's certificate. Checking it against
    // that certificate must pass, and checking it against bob's must throw
    // AuthenticationException.
    SigningCertificate sc = received.getSigningCertificate(alice);
    sc.verifySignerCertificate(alice);
    try {
      sc.verifySignerCertificate(cert("bob"));
      fail("bob's certificate matched alice's ESSCertID");
    } catch (AuthenticationException expected) {}
  }

  /**
   * Two signers carry labels that differ only in classification (3 and 4). A label read for one
   * signer is refused because the other disagrees, and asking for an attribute that no signer
   * carries fails in its own way.
   */
  @Test
  public void signersMustAgreeAndAnAbsentAttributeIsReported() throws Exception
  {
    X509 alice = cert("alice"), bob = cert("bob");
    SmimeSigned signed = new SmimeSigned(text("two labels"));
    // Each row holds the key name, the certificate and the classification for one signer.
    for (Object[] signer : new Object[][] {{"alice", alice, 3}, {"bob", bob, 4}}) {
      AttributeSet attributes = new AttributeSet();
      attributes.addAttribute(Smime.id_aa_securityLabel, label((Integer) signer[2]));
      signed.addSignature(key((String) signer[0]), (X509) signer[1], Smime.sha_1, attributes);
    }
    SmimeSigned received = (SmimeSigned) roundTrip(signed);
    try {
      // Alice's own signer does carry a label, so the AuthenticationException can only come from
      // the disagreement with bob's label.
      received.getESSSecurityLabel(alice);
      fail("different labels accepted");
    } catch (AuthenticationException expected) {}
    try {
      // Neither signer has a receipt request, and the absence is reported as
      // UnknownSignerException rather than as a null.
      received.getReceiptRequest(alice);
      fail("absent receipt request found");
    } catch (UnknownSignerException expected) {}
  }

  @Test
  public void inputReplacesWhatAnObjectHeld() throws Exception
  {
    ESSSecurityLabel label = label(ESSSecurityLabel.SECRET);
    // Encoding the label before calling input means the later byte comparison would catch state
    // from the first encoding that input left in place.
    Utils.toBytes(label);
    ESSSecurityLabel other = new ESSSecurityLabel(new ASN1ObjectID("1.2.3.4.8"), ESSSecurityLabel.RESTRICTED);
    label.input(new ByteArrayInputStream(Utils.toBytes(other)));
    assertArrayEquals(Utils.toBytes(other), Utils.toBytes(label));

    MLExpansionHistory history = new MLExpansionHistory(new MLData(cert("carol"), new Date()));
    Utils.toBytes(history);
    // Two entries, "bob" (created with the extra true flag) followed by "carol", replace the
    // one-entry history on input.
    MLExpansionHistory two = new MLExpansionHistory(new MLData(cert("bob"), new Date(), true));
    two.addMLData(new MLData(cert("carol"), new Date()));
    history.input(new ByteArrayInputStream(Utils.toBytes(two)));
    assertArrayEquals(Utils.toBytes(two), Utils.toBytes(history));
    try {
      // The bytes 0x30 0x00 are a DER SEQUENCE of length zero. A history must hold at least one
      // entry, so this is refused with InvalidInputException.
      history.input(new ByteArrayInputStream(new byte[] {0x30, 0}));
      fail("an empty history read in");
    } catch (InvalidInputException expected) {}
  }

  /**
   * None of the try blocks calls fail. Instead each refusal increments refused, and the final
   * count of 5 proves that every one of the five over-limit calls threw.
   */
  @Test
  public void keepsTheBoundsOfLabelsRequestsAndHistories() throws Exception
  {
    // A classification equal to UB_INTEGER_OPTIONS is accepted, so the bound is inclusive, and one
    // above it is refused.
    ESSSecurityLabel label = new ESSSecurityLabel(POLICY, ESSSecurityLabel.UB_INTEGER_OPTIONS);
    int refused = 0;
    try { label.setSecurityClassification(ESSSecurityLabel.UB_INTEGER_OPTIONS + 1); }
    catch (InvalidInputException e) { refused++; }
    // A char array of UB_PRIVACY_MARK_LENGTH + 1 NULs, with each NUL replaced by 'x', gives a mark
    // one character too long. With the false flag it is refused.
    try { label.setPrivacyMark(new String(new char[ESSSecurityLabel.UB_PRIVACY_MARK_LENGTH + 1]).replace('\0', 'x'), false); }
    catch (InvalidInputException e) { refused++; }
    // The same over-long mark with the flag set to true is accepted and is not counted as a
    // refusal.
    label.setPrivacyMark(new String(new char[ESSSecurityLabel.UB_PRIVACY_MARK_LENGTH + 1]).replace('\0', 'x'), true);
    for (int i = 0; i < ESSSecurityLabel.UB_SECURITY_CATEGORIES; i++)
      label.addSecurityCategory(new ASN1ObjectID("1.2.3." + i), new ASN1Integer(i));
    try { label.addSecurityCategory(new ASN1ObjectID("1.2.4"), new ASN1Integer(0)); }
    catch (InvalidInputException e) { refused++; }
    // A label filled to its limits still encodes and decodes to an equal label.
    assertEquals(label, new ESSSecurityLabel(new ByteArrayInputStream(Utils.toBytes(label))));

    // A request with the most receiptsTo entries allowed reads back; one more is refused.
    Vector names = new Vector();
    for (int i = 0; i < ReceiptRequest.UB_RECEIPTS_TO; i++)
      names.addElement(new GeneralNames("user" + i + "@example.com"));
    ReceiptRequest request = new ReceiptRequest(new byte[] {1}, ReceiptRequest.AllOrFirstTier.ALL_RECIPIENTS, names);
    assertEquals(request, new ReceiptRequest(new ByteArrayInputStream(Utils.toBytes(request))));
    // One more receiptsTo name on a full request is refused.
    try { request.addReceiptsTo("one-more@example.com"); }
    catch (InvalidInputException e) { refused++; }

    // A history of the most entries allowed, built at once, reads back; one more is refused.
    Vector data = new Vector();
    for (int i = 0; i < MLExpansionHistory.UB_ML_EXPANSION_HISTORY; i++)
      data.addElement(new MLData(cert("carol"), new Date()));
    MLExpansionHistory history = new MLExpansionHistory(data);
    assertEquals(history, new MLExpansionHistory(new ByteArrayInputStream(Utils.toBytes(history))));
    // Adding to a history that already holds UB_ML_EXPANSION_HISTORY entries is refused.
    try { history.addMLData(new MLData(cert("carol"), new Date())); }
    catch (InvalidInputException e) { refused++; }
    assertEquals(5, refused);
  }
}
