package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.ESSReceipt;
import oracle.security.crypto.cms.UnknownSignerException;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.Signature;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.smime.ess.ESSException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLData;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.MLReceiptPolicy;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * Represents an S/MIME signed receipt.
 *
 */
public class SmimeSignedReceipt implements SmimeSignedObject {
    
    private ESSReceipt           receipt;
    /**
     * True while this object builds a receipt to send, false when it wraps a received one.
     * verifyReceipt is allowed only when this is false.
     */
    private boolean              createReceipt;
    private CMSSignerInfo        signerInfo;
    private ReceiptRequest       receiptRequest;
    private Address[]            receiptsToAddresses = null;

    private Vector               signerSpecs;
    private CMSSignedDataContentInfo sd;
    private Vector               certs;
    private Vector               crls;

    /**
     * Set only by the creating constructors. addSignature stores this value as the msgSigDigest
     * signed attribute.
     */
    private byte[]               msgSigDigest;

    /**
     * This constructor creates a Receipt for the given SmimeSignedObject, which is
     * expected to be signed with one of the given certificates.
     *
     * @param signed is the orginal SMIME signed data object
     * @param cert contains a certificate to verify
     * @param recipients is the set of ALL recipients actually receiving the mail
     *                   that requires a receipt. In the case of these ESS extensions
     *                   to CMS, only the primary recipients are allowed to generate
     *                   receipts. The list is needed to check against SMTP RFC822 mailbox
     *                   addresses in the Receipt Request. It must not be null or empty.
     * @throws InvalidInputException if could not construct receipt
     * @throws ESSException if could not construct receipt
     */
   public SmimeSignedReceipt(SmimeSignedObject signed, X509 cert, Address[] recipients)
     throws InvalidInputException, ESSException
   {
     this(signed, cert, recipients, null);
   }

    /**
     * This constructor creates a Receipt for the given SmimeSignedObject, which is
     * expected to be signed with one of the given certificates.
     *
     * @param signed is the orginal SMIME signed data object
     * @param cert contains a certificate to verify
     * @param recipients is the set of ALL recipients actually receiving the mail
     *                   that requires a receipt. In the case of these ESS extensions
     *                   to CMS, only the primary recipients are allowed to generate
     *                   receipts. The list is needed to check against SMTP RFC822 mailbox
     *                   addresses in the Receipt Request.
     * @param mle is the MLExpansionHistory present in the message ('null' if it was not present)
     * @throws InvalidInputException if could not construct receipt
     * @throws ESSException if could not construct receipt
     */
   public SmimeSignedReceipt(SmimeSignedObject signed, X509 cert,
                             Address[] recipients, MLExpansionHistory mle)
     throws InvalidInputException, ESSException
   {
     // A receipt is never generated for a message that is itself a signed receipt.
     if (signed instanceof SmimeSignedReceipt)
       throw new ESSException("smime message is a signed receipt");
     if (signed instanceof SmimeSigned) {
       if (((SmimeSigned)signed).isSignedReceipt())
         throw new ESSException("smime message is a signed receipt");
     }
     // The recipient list is needed for the receipt list check further down, so an empty list is
     // rejected here, before any other work.
     if (recipients == null || recipients.length < 1)
       throw new InvalidInputException("Recipient Address List can not be NULL or EMPTY");
 
     createReceipt = true;

     CMSSignedDataContentInfo sdci = null;
     CMSDataContentInfo dci = null;

     if (signed instanceof SmimeSigned) {
       sdci = ((SmimeSigned) signed).getSD();
       dci = (CMSDataContentInfo)((SmimeSigned) signed).getCMSContentObject();
     }
     else if (signed instanceof SmimeMultipartSigned) {
       sdci = ((SmimeMultipartSigned) signed).getSD();
       dci = (CMSDataContentInfo)((SmimeMultipartSigned) signed).getCMSContentObject();
     }
     else
       throw new InvalidInputException("Unknown Signed Message Type");

     // The receipt covers only signed content of type id-data. Any other encapsulated type is
     // rejected.
     if (!dci.getContentType().equals(CMS.id_data))
         throw new InvalidInputException("Invalid Signed Message Content Type: "+dci.getContentType());

     Enumeration signers = sdci.signers();

     Vector          receiptRequests = new Vector();

     while (signers.hasMoreElements()) {
       CMSSignerInfo sinfo = (CMSSignerInfo) signers.nextElement();

       ReceiptRequest rr = null;
       try {
         // ReceiptRequest throws InvalidInputException when the signer has no receipt request
         // attribute. Such signers are skipped and do not take part in the identity check.
         rr = new ReceiptRequest(sinfo);
       } catch (InvalidInputException ex) {}
       if (rr != null) receiptRequests.addElement(rr);

       // Only the first signer that both carries a ReceiptRequest and verifies under cert becomes
       // signerInfo. Later signers are still parsed so that all of their requests join the
       // identity check below.
       if (signerInfo == null && rr != null) {
         try {
           sinfo.verifySignature(dci, cert.getPublicKey());
           signerInfo    = sinfo;
           receiptRequest = rr;
         } catch (AuthenticationException ex) {
           // A signer whose signature fails under cert is not chosen, but its request has already
           // been collected, so it must still match the others.
           continue;
         }
       }
     }

     // Both conditions are needed. Requests may exist while none of their signers verify under
     // cert, which leaves receiptRequest null.
     if (receiptRequests.size() < 1 || receiptRequest == null)
       throw new ESSException("No valid ReceiptRequests Found in Message");

     // Ensure All Receipt Requests are Identical
     for (int ii = 1; ii < receiptRequests.size(); ii++) {
       // Every request is compared with the first. Because equality is transitive, this is enough
       // to show that all requests are identical.
       ReceiptRequest a = (ReceiptRequest) receiptRequests.elementAt(0);
       ReceiptRequest b = (ReceiptRequest) receiptRequests.elementAt(ii);
       if (!a.equals(b))
         throw new ESSException("ReceiptRequests Found in Message MUST be Identical");
     }

     Vector receiptsTo = receiptRequest.getReceiptsTo();

     // Build list of recipient addresses (currently allowing only RFC822 addresses)
     Vector allowedAddresses = new Vector();
     // Only RFC822 names from each GeneralNames are kept. Any other name form in receiptsTo is
     // dropped without error.
     for (int ii = 0; ii < receiptsTo.size(); ii++) {
       GeneralNames gnNames = (GeneralNames) receiptsTo.elementAt(ii);
       try {
         Vector names = gnNames.getRFC822Names();
         for (int jj = 0; names != null && jj < names.size(); jj++)
           allowedAddresses.addElement(new InternetAddress((String)names.elementAt(jj)));
       } catch (AddressException ae) {
         throw new InvalidInputException(ae.toString());
       }
     }

     // Check Mail List Expansion History to Determine Whether a Receipt is Needed
     int policyType = -1;
     Vector recipientNames = null;
     if (mle != null) {
 
       // We Only Care About the Last Receipt Policy
       Vector history = mle.getMLDatas();
       // Only the most recent expansion step decides the policy. Vector.lastElement throws
       // NoSuchElementException if the history is empty.
       MLData md = (MLData) history.lastElement();
       MLReceiptPolicy mlrp = md.getMLReceiptPolicy();
       if (mlrp != null) {
         // policyType stays -1 when there is no history or the last entry has no policy. The checks
         // further down rely on that value.
         policyType = mlrp.getMLReceiptPolicyType().getType();

         if (policyType == MLReceiptPolicy.PolicyType.NONE.getType())
           throw new ESSException("No Receipts will be sent as Mail List Receipt Policy is NONE");
         else if (policyType != MLReceiptPolicy.PolicyType.INSTEAD_OF.getType() &&
                  policyType != MLReceiptPolicy.PolicyType.IN_ADDITION_TO.getType())
           throw new InvalidInputException("Unrecognized Mail Receipt Policy Tag: "+policyType);

         recipientNames = mlrp.getReceiptNames();
       }
     }

     // Determine Receipt Request Receipts From Policy
     if (receiptRequest.getAllOrFirstTier() != null) {
       if (receiptRequest.getAllOrFirstTier().equals(ReceiptRequest.AllOrFirstTier.ALL_RECIPIENTS)) 
       {
         // Create an ESS Receipt
         receipt = new ESSReceipt(CMS.id_data, receiptRequest.getSignedContentIdentifier(), 
                                                   signerInfo.getEncryptedDigest());
         sd = new CMSSignedDataContentInfo(receipt);
         // In the two AllOrFirstTier branches the addresses come only from receiptsTo. The mailing
         // list policy read above is used only in the receipt list branch.
         receiptsToAddresses = new Address[allowedAddresses.size()];
         for (int ii = 0; ii < allowedAddresses.size(); ii++)
           receiptsToAddresses[ii] = (InternetAddress) allowedAddresses.elementAt(ii);

         try {
         // Compute msgSigDigest attribute value for inclusion in signed attributes.
         MessageDigest digester =
            MessageDigest.getInstance(signerInfo.getDigestAlgID());
         // msgSigDigest is the digest of the DER-encoded signed attributes of the original signer,
         // using that signer's own digest algorithm. verifyReceipt recomputes the same value from
         // the original message and compares it with the attribute carried in the receipt, so both
         // sides must encode the attributes the same way.
         msgSigDigest =
            digester.computeDigest(Utils.toBytes(signerInfo.getSignedAttributes()));
         } catch (AlgorithmIdentifierException aie) {
             throw new InvalidInputException(aie.toString());
         }
       }
       else if (receiptRequest.getAllOrFirstTier().equals(ReceiptRequest.AllOrFirstTier.FIRST_TIER_RECIPIENTS)) 
       {
         // A first-tier request allows a receipt only from a direct recipient. The presence of an
         // expansion history means the message came through a mailing list.
         if (mle != null)
           throw new ESSException("Not a First Tier Recipient - MLExpansionHistory Present ");

         // Create an ESS Receipt
         receipt = new ESSReceipt(CMS.id_data, receiptRequest.getSignedContentIdentifier(), 
                                                   signerInfo.getEncryptedDigest());
         sd = new CMSSignedDataContentInfo(receipt);

         receiptsToAddresses = new Address[allowedAddresses.size()];
         for (int ii = 0; ii < allowedAddresses.size(); ii++)
           receiptsToAddresses[ii] = (InternetAddress) allowedAddresses.elementAt(ii);

         try {
         // Compute msgSigDigest attribute value for inclusion in signed attributes.
         MessageDigest digester =
            MessageDigest.getInstance(signerInfo.getDigestAlgID());
         msgSigDigest =
            digester.computeDigest(Utils.toBytes(signerInfo.getSignedAttributes()));
         } catch (AlgorithmIdentifierException aie) {
             throw new InvalidInputException(aie.toString());
         }
     }
     else
       throw new ESSException("Unrecognized AllOrFirstTier in ReceiptsFrom field of ReceiptRequest: "+
                           receiptRequest.getAllOrFirstTier().getValue());
    }
    else {
     Vector receiptList = receiptRequest.getReceiptList();
     // A receipt list with no entries is treated the same as a missing one.
     if (receiptList != null && receiptList.size() >= 1) {
       boolean found             = false;

       // Verify List of all Receipt Recipients Conforms to Message Recipients
       for (int ii = 0; found == false && ii < receiptList.size(); ii++) {
         GeneralNames gn = (GeneralNames) receiptList.elementAt(ii);
         Vector rfc822s = gn.getRFC822Names();
         for (int jj = 0; rfc822s != null && found == false && jj < rfc822s.size(); jj++) {
           for (int kk = 0; found == false && kk < recipients.length; kk++) {
             // The match is case-insensitive on the bare address, and only RFC822 names in the
             // list take part. Every element of recipients must be an InternetAddress, or the cast
             // fails.
             if (((InternetAddress)recipients[kk]).getAddress().equalsIgnoreCase((String)rfc822s.elementAt(jj)))
               found = true;
           }
         }
       }
       if (!found)
         throw new ESSException("Recipient not present in ReceiptList in ReceiptsFrom field of "+
                             "ReceiptRequest: ");

       // Create an ESS Receipt
       receipt = new ESSReceipt(CMS.id_data, receiptRequest.getSignedContentIdentifier(), 
                                                 signerInfo.getEncryptedDigest());
       sd = new CMSSignedDataContentInfo(receipt);

       if (mle != null) {
         Vector mlRecipientNames = new Vector();
         for (int ii = 0; recipientNames != null && ii < recipientNames.size(); ii++) {
           GeneralNames gn = (GeneralNames) recipientNames.elementAt(ii);
           Vector rfc822s = gn.getRFC822Names();
           for (int jj = 0; rfc822s != null && jj < rfc822s.size(); jj++) {
             try {
               mlRecipientNames.addElement(new InternetAddress((String)rfc822s.elementAt(jj)));
             } catch (AddressException ae) {
               throw new InvalidInputException(ae.toString());
             }
           }
         }
         // INSTEAD_OF replaces the receiptsTo addresses with the list's receipt names, and
         // IN_ADDITION_TO appends the names to them. When no policy was found, policyType stays -1 and
         // the addresses are left unchanged.
         if (policyType == MLReceiptPolicy.PolicyType.INSTEAD_OF.getType())
           allowedAddresses = mlRecipientNames;
         else if (policyType == MLReceiptPolicy.PolicyType.IN_ADDITION_TO.getType())
           for (int ii = 0, jj = mlRecipientNames.size(); ii < jj; ii++)
             allowedAddresses.addElement(mlRecipientNames.elementAt(ii));
       }
       receiptsToAddresses = new Address[allowedAddresses.size()];
       for (int ii = 0; ii < allowedAddresses.size(); ii++)
         receiptsToAddresses[ii] = (InternetAddress) allowedAddresses.elementAt(ii);

       try {
       // Compute msgSigDigest attribute value for inclusion in signed attributes.
       MessageDigest digester =
          MessageDigest.getInstance(signerInfo.getDigestAlgID());
       msgSigDigest =
          digester.computeDigest(Utils.toBytes(signerInfo.getSignedAttributes()));
       } catch (AlgorithmIdentifierException aie) {
           throw new InvalidInputException(aie.toString());
       }
     }
     else
       throw new ESSException("Missing/Empty ReceiptList in ReceiptsFrom field of ReceiptRequest: ");
    }
  }

    /**
     * This constructor creates an object from an existing signed receipt.
     *
     * @param signedObject is a signed receipt (an SmimeSigned holding a receipt,
     *        or an SmimeSignedReceipt).
     */
  public SmimeSignedReceipt(SmimeSignedObject signedObject) throws InvalidInputException {
    // Accepts an SmimeSigned that holds a receipt, or another SmimeSignedReceipt. Anything else is
    // rejected.
    if (!(signedObject instanceof SmimeSigned)    ||
        !((SmimeSigned)signedObject).isSignedReceipt()) {
      if (!(signedObject instanceof SmimeSignedReceipt))
        throw new InvalidInputException("Expected signed receipt");
    }

    createReceipt = false;

    if (signedObject instanceof SmimeSigned) 
      sd = ((SmimeSigned) signedObject).getSD();
    else 
      sd = ((SmimeSignedReceipt) signedObject).getSD();

    // The enclosed content is assumed to be an ESSReceipt. A signed object with different enclosed
    // content fails this cast.
    receipt = (ESSReceipt) sd.getEnclosed();
  }
 
    /**
     * Creates a new ESS Signed Receipt.
     *
     * @param EncapsulatedDerReceipt is an ESS Receipt to include in the signed
     *        receipt.
     */
    public SmimeSignedReceipt(ESSReceipt EncapsulatedDerReceipt, byte[] mSigDigest, Address[] addrList)  {
      // The caller supplies the receipt, the msgSigDigest value and the addresses directly.
      // Nothing here checks them against an original message.
      createReceipt = true;
      receipt = EncapsulatedDerReceipt;
      msgSigDigest = mSigDigest;
      receiptsToAddresses = addrList;

      sd =
	new CMSSignedDataContentInfo(EncapsulatedDerReceipt);
    }

    /**
     * This method is used by SmimeSigned when parsing raw data,
     * and should not be used by application developers.
     */
    SmimeSignedReceipt(CMSSignedDataContentInfo sdci) throws InvalidInputException {
      sd = sdci;
      // This check guarantees that the cast below only sees receipt content.
      if (!sdci.getEnclosedContentType().equals(CMS.id_ct_receipt))
	throw new InvalidInputException("expected signed receipt");

      receipt = (ESSReceipt) sdci.getEnclosed();

      createReceipt = false;
    }

  /**
     * Creates a new SmimeSignedReceipt from an input stream.
     *
     * @param fis contains the signed receipt.
     */
    public SmimeSignedReceipt(InputStream fis) throws IOException {
	this(new CMSSignedDataContentInfo(fis));
    }

    /**
     * Adds a certificate to the collection in the signed data.
     */
    public void addCertificate(X509 cert) {
      sd.addCertificate(cert);
    }

  /**
     * Adds a CRL to the collection in the signed data.
     */
    public void addCRL(CRL crl) {
        sd.addCRL(crl);
    }

    /**
     * Adds a signature to this SmimeSignedReceipt.
     *
     * @param signerKey is used to sign the contentInfo.
     * @param signerCert is found in the signerCert and added to the
     *        set of certificates included in the received.
     * @param digestAlgorithm is used to create a digest
     * @throws InvalidKeyException if the signerKey and signerCert's
     *         public key does not match.
     */
    public void addSignature(PrivateKey signerKey, X509 signerCert, AlgorithmIdentifier digestAlgorithm)
       throws AlgorithmIdentifierException, SignatureException, InvalidKeyException {
         addSignature(signerKey, signerCert, digestAlgorithm, (AttributeSet)null);
    }

    /**
     * Adds a signature to this SmimeSignedReceipt with specified signing
     * time.
     *
     * @param signerKey is used to sign the contentInfo.
     * @param signerCert is found in the signerCert and added to the
     *        set of certificates included in the receipt.
     * @param digestAlgorithm is used to create a digest
     * @param signingTime is the time
     * @throws InvalidKeyException if the signerKey and signerCert's
     *         public key does not match.
     */
    public void addSignature(PrivateKey signerKey, X509 signerCert, AlgorithmIdentifier digestAlgorithm,
			     Date signingTime)
       throws AlgorithmIdentifierException, SignatureException, InvalidKeyException {
         addSignature(signerKey, signerCert, digestAlgorithm, signingTime, null);
    }

    /**
     * Adds a signature to this SmimeSignedReceipt with specified capabilities.
     *
     * @param signerKey is used to sign the contentInfo.
     * @param signerCert is found in the signerCert and added to the
     *        set of certificates included in the receipt.
     * @param digestAlgorithm is used to create a digest
     * @param capabilities contains the SMIME capabilities for the sender.
     * @throws InvalidKeyException if the signerKey and signerCert's
     *         public key does not match.
     */
    public void addSignature(PrivateKey signerKey, X509 signerCert, AlgorithmIdentifier digestAlgorithm,
			     SmimeCapabilities capabilities)
       throws AlgorithmIdentifierException, SignatureException, InvalidKeyException {
         addSignature(signerKey, signerCert, digestAlgorithm, null, capabilities);
    }

    /**
     * Adds a signature to this SmimeSignedReceipt with specified signing
     * time and capabilities.
     *
     * @param signerKey is used to sign the contentInfo.
     * @param signerCert is found in the signerCert and added to the
     *        set of certificates included in the receipt.
     * @param digestAlgorithm is used to create a digest
     * @param signingTime is the time
     * @param capabilities contains the SMIME capabilities for the sender.
     * @throws InvalidKeyException if the signerKey and signerCert's
     *         public key does not match.
     */
    public void addSignature(PrivateKey signerKey, X509 signerCert, AlgorithmIdentifier digestAlgorithm,
			     Date signingTime, SmimeCapabilities capabilities)
       throws AlgorithmIdentifierException, SignatureException, InvalidKeyException {
      AttributeSet attrs = null;

      // An attribute set is built only if there is something to put in it. Otherwise null is
      // passed on, and the final overload starts from an empty set.
      if ((signingTime != null) || (capabilities != null)) {
	attrs = new AttributeSet();
	if (signingTime != null)
	  attrs.addAttribute(CMS.id_signingTime, new ASN1Date(signingTime));
	if (capabilities != null)
	  attrs.addAttribute(Smime.smimeCapabilities, capabilities);
      }
      addSignature(signerKey, signerCert, digestAlgorithm, attrs);
    }

    /**
     * Adds a signature to this SmimeSignedReceipt with specified signed
     * attributes.
     *
     * @param signerKey is used to sign the contentInfo.
     * @param signerCert is found in the signerCert and added to the
     *        set of certificates included in the receipt.
     * @param digestAlgorithm is used to create a digest
     * @param attributes is the set of attributes to digest and add to
     *        the signer info's signed attributes.
     * @throws InvalidKeyException if the signerKey and signerCert's
     *         public key does not match.
     */
    public void addSignature(PrivateKey signerKey, X509 signerCert, AlgorithmIdentifier digestAlgorithm,
			     AttributeSet attributes)
       throws AlgorithmIdentifierException, SignatureException, InvalidKeyException {
        // The signature algorithm identifier is derived from the type of the private key, so only
        // the digest algorithm is chosen by the caller.
        AlgorithmIdentifier digestEncryptionAlgorithm =
          Signature.getInstance(signerKey).getDigestEncryptionAlgID();

      // Create a clone of the attributes since we are going to add a
      // MsgSigDigest to the set.
      attributes = (attributes == null) ? new AttributeSet() : (AttributeSet)attributes.clone();
      attributes.addAttribute(Smime.id_aa_msgSigDigest,
				new ASN1OctetString(msgSigDigest));

      this.sd.addSignature(attributes, signerKey, signerCert,
			   digestAlgorithm, digestEncryptionAlgorithm, null);
    }

    /**
     * This method is used internally and should not be used by
     * application developers.
     */
  CMSSignedDataContentInfo getSD() {
      return this.sd;
    }

  public Address[] getReceiptsToAddresses() {
      return receiptsToAddresses;
  }

    /**
     * Returns the ESS Receipt itself (as opposed to getting a MIME object that
     * contains a representation of the receipt).
     */
  public ESSReceipt getEnclosedReceipt()  {
	return receipt;
    }
    
  public MimeBodyPart getEnclosedBodyPart() throws InvalidInputException, MessagingException {
    // The DER encoding of the receipt is parsed as the content of a MIME body part.
    return new MimeBodyPart(new UnsyncByteArrayInputStream(Utils.toBytes(receipt)));
  }

    /**
     * Returns contained X.509 Certificates
     *
     * @return A Vector of X509 Certs, null if no certs.
     */
    public Vector getCertificates() {
      // sd is normally set by every constructor. This guard returns null instead of throwing.
      if (sd == null) return null;

      return sd.getCertificates();
    }

  /**
     * Returns contained X.509 CRLs
     *
     * @return A Vector of X509 CRL, null if no CRLs.
     */
    public Vector getCRLs() {
      if (sd == null) return null;

      return sd.getCRLs();
    }


    /**
     * Returns signers and their public keys.
     *
     * @return an enumeration of CMSSignerInfo objects, null if there is no signed data.
     */
    public Enumeration signers() {
      if (sd == null) return null;

      return sd.signers();
    }

    /**
     * Verifies that this note has a valid signature from the given certificate.
     *
     * @param cert is a certificate to test.
     * @throws AuthenticationException if verification fails.
     * @throws UnknownSignerException if the given certificate is not of a signer.
     */
    public void verifySignature(X509 cert)
      throws AuthenticationException, UnknownSignerException {
        try {
          sd.verifySignature(cert);
        } catch (AlgorithmIdentifierException ex) {
            throw new AuthenticationException(ex.toString());
        }
    }

    /**
     * Verifies that this note has a valid signature from the given certificate which matches
     * the given addresses.
     *
     * @param cert is a certificate to test.
     * @param addresses are the addresses to match against cert
     * @throws AuthenticationException if verification fails.
     * @throws UnknownSignerException if the given certificate is not of a signer.
     */
    public void verifySignature(X509 cert, Address addresses[])
      throws AuthenticationException, UnknownSignerException {

      if (addresses == null)
         throw new AuthenticationException("No 'sender' or 'from' addresses found.");

      // The certificate's e-mail addresses are checked before the signature is verified, so a
      // mismatch fails without doing any cryptographic work.
      SmimeUtils.checkEmailAddress(cert, addresses);
      try {
        sd.verifySignature(cert);
      } catch (AlgorithmIdentifierException ex) {
        throw new AuthenticationException(ex.toString());
      }
    }
    
    /**
     * Verify the receipt's signatures using the given CertificateTrustPolicy.
     * @param policy is a CertificateTrustPolicy to use when verifying
     * the certificate chain.
     * @throws AuthenticationException if verification fails.
     * @see CertificateTrustPolicy
     */
    public void verify(CertificateTrustPolicy policy)
      throws AuthenticationException {
        sd.verify(policy);
    }
    
    /**
     * Verify the receipt's signatures using the given CertificateTrustPolicy.
     * @param policy is a CertificateTrustPolicy to use when verifying
     * the certificate chain.
     * @param addresses are the mail addresses the signer certificate must match
     * @throws AuthenticationException if verification fails.
     * @see CertificateTrustPolicy
     */
    public void verify(CertificateTrustPolicy policy, Address addresses[])
      throws AuthenticationException {
        // The address check is wrapped into the trust policy, so it is applied during chain
        // verification.
        sd.verify(new MailTrustPolicy(policy, addresses));
    }

    /**
     * Verifies acceptance verification using signer's certificate.
     * 
     * @param signedObject is the signed object for which the receipt is received
     * @param cert certificate to use for verification
     * @exception AuthenticationException is thrown if signer signature could not be verified
     */
   public void verifyReceipt(SmimeSignedObject signedObject, X509 cert) throws AuthenticationException {

        // A receipt that is still being created has no received signature to check against.
        if (createReceipt)
          throw new AuthenticationException("not allowed: receipt is being created");

        CMSSignerInfo rr_sinfo = null;
        Enumeration signers = signedObject.signers();
        ReceiptRequest rr = null;
        byte[] encryptedDigest = null;
        byte[] rr_msgSigDigest = null;
        // The loop stops at the first signer whose receipt request matches this receipt. Signers
        // without a request are skipped through the exception.
        while (rr == null && signers.hasMoreElements()) {
            rr_sinfo = (CMSSignerInfo) signers.nextElement();
            
            try {
                rr = new ReceiptRequest(rr_sinfo);
                encryptedDigest = rr_sinfo.getEncryptedDigest();
                // If the digest algorithm is unknown, rr_msgSigDigest stays null. The msgSigDigest
                // comparison at the end then runs against null instead of a recomputed value.
                try {
                    // Compute msgSigDigest attribute value for inclusion in signed attributes.
                    MessageDigest digester =
                            MessageDigest.getInstance(rr_sinfo.getDigestAlgID());
                    rr_msgSigDigest =
                            digester.computeDigest(Utils.toBytes(rr_sinfo.getSignedAttributes()));
                } catch (AlgorithmIdentifierException aie) {
                    // If can't generate this value, can't verify it.
                }
                // A signer of the original only counts when its request's signed content
                // identifier equals the receipt's. On a mismatch all four captured values are
                // reset, so a later signer can be tried and no stale digest leaks into the checks
                // below.
                boolean matchReceiptReceiptRequest = Utils.areEqual(rr.getSignedContentIdentifier(), receipt.getSignedContentIdentifier());
                if (!matchReceiptReceiptRequest) {
                    rr = null;
                    rr_sinfo = null;
                    encryptedDigest = null;
                    rr_msgSigDigest = null;
                }
            } catch (InvalidInputException ex) {
                continue;
            }
        }
        if (rr == null)
            throw new AuthenticationException("The receipt received and the receipt request contained " +
                    "in the original SmimeSignedObject do not correspond i.e. signed " +
                    "content identifier do not match");

        CMSSignerInfo sinfo1 = null;
        IssuerAndSerialNo issAndSerNo = new IssuerAndSerialNo(cert);
        Enumeration signers1 = sd.signers();
        // There is no break here, so if several signers share the issuer and serial number, the
        // last one wins.
        while (signers1.hasMoreElements()) {
          CMSSignerInfo sinfo2 = (CMSSignerInfo) signers1.nextElement();
          boolean matchIssuer = sinfo2.getIssuer().equals(issAndSerNo.getIssuer());
          boolean matchSerLNo = sinfo2.getSerialNo().equals(issAndSerNo.getSerialNo());

          if (matchIssuer && matchSerLNo)
             sinfo1 = sinfo2;
       }
       if (sinfo1 == null)
          throw new AuthenticationException("signer is unknown");

       try {
       // The signature is checked over the enclosed receipt. Every failure, whatever its type, is
       // reported as AuthenticationException.
       sinfo1.verifySignature(sd.getEnclosed(), cert.getPublicKey());
       } catch (Exception exxx) {
          throw new AuthenticationException("Unable to verify Receipt Signature:  "+exxx.toString());
       }

       // The original's SignedData, of an SmimeSigned or an SmimeMultipartSigned as the creating
       // constructor takes them.
       CMSSignedDataContentInfo osd = (signedObject instanceof SmimeMultipartSigned) ?
         ((SmimeMultipartSigned)signedObject).getSD() : ((SmimeSigned)signedObject).getSD();
       boolean matchContentType = osd.getEnclosedContentType().equals(receipt.getReceiptContentType());
       if (!matchContentType)
          throw new AuthenticationException("The receipt received and the receipt request contained " +
                 "in the original SmimeSignedObject do not have matching Content Type Values");

       // The receipt's originator signature value must equal the original signer's encrypted
       // digest, which is the value the creating constructor placed in the ESSReceipt. This ties
       // the receipt to one specific signature and not just to the content.
       boolean matchEncDgst = Utils.areEqual(encryptedDigest, receipt.getOriginatorSignatureValue());
       if (!matchEncDgst)
           throw new AuthenticationException("The receipt received and the receipt request contained " +
                 "in the original SmimeSignedObject do not have matching Originator Signature Values");

        // Check msgSigDigest signed attribute value
        
        Attribute attr = sinfo1.getSignedAttributes()
                                .getAttribute(Smime.id_aa_msgSigDigest);
        if (attr == null)
          throw new AuthenticationException("SignedAttribute msgSigDigest Values is NULL");
        
        // The attribute must hold exactly one value. An empty or multi-valued attribute is
        // rejected before it is indexed.
        if (attr.getValues().size() != 1)
          throw new AuthenticationException("SignedAttribute msgSigDigest Must Be Single Valued");
        
        byte[] msgSigDgst = ((ASN1OctetString)attr.getValues().elementAt(0)).getValue();
        boolean matchMsgSigDgst = Utils.areEqual(msgSigDgst, rr_msgSigDigest);

        if (!matchMsgSigDgst)
          throw new AuthenticationException("The receipt received and the receipt request contained " +
                "in the original SmimeSignedObject do not have matching msgSigDigest Values");
  }

    /**
     * Returns the ESSSecurityLabel received in Receipt.
     *
     * @param cert certificate to use to verify signature on security label
     *                  from signer.
     * @return the security label of the verified signer
     * @throws AuthenticationException if verification failed for all sinfo
     *                                 entries
     */
    public ESSSecurityLabel getESSSecurityLabel(X509 cert)
        throws AuthenticationException, UnknownSignerException {

      ESSSecurityLabel essl = null;
      try {
        // The signature must verify before any attribute is read from that signer.
        sd.verifySignature(cert);
        CMSSignerInfo sinfo = sd.getSignerInfo(cert);
        essl = new ESSSecurityLabel(sinfo);
      } catch (AlgorithmIdentifierException ex) {
        throw new AuthenticationException(ex.toString());
      } catch (InvalidInputException ex1) {
        throw new UnknownSignerException("Could not find ESSSecurityLabel's "+
                                         "with Verifiable Signature");
      }

      // Ensure other SignerInfo's (if present) have same ESSSecurityLabels
      Enumeration signers = this.signers();
      // The loop also visits the verified signer itself, which always compares equal. Signers
      // without a label are skipped, and any differing label fails the whole call.
      while (signers.hasMoreElements()) {
        CMSSignerInfo sinfoX = (CMSSignerInfo) signers.nextElement();
        try {
          ESSSecurityLabel esslX = new ESSSecurityLabel(sinfoX);
          if (essl.equals(esslX)) continue;
          else throw new AuthenticationException("ESSSecurityLabels MUST be identical");
        } catch (InvalidInputException e) {
            // possible that the SignerInfo has no ESSSecurityLabel attribute present
            continue;
        }
      }
      return essl;
    }

    /**
     * Returns the Equivalent Labels received in Receipt
     *
     * @param cert certificate to use to verify signature on security label
     *                  from signer.
     * @return the equivalent labels of the verified signer
     * @throws AuthenticationException if verification failed for all sinfo
     *                                 entries
     * @exception UnknownSignerException is a matching signer is not known.
     */
    public EquivalentLabels getEquivalentLabels(X509 cert)
        throws AuthenticationException, UnknownSignerException {

      EquivalentLabels el = null;
      try {
        sd.verifySignature(cert);
        CMSSignerInfo sinfo = sd.getSignerInfo(cert);
        el = new EquivalentLabels(sinfo);
      } catch (AlgorithmIdentifierException ex) {
        throw new AuthenticationException(ex.toString());
      } catch (InvalidInputException ex1) {
        throw new UnknownSignerException("Could not find EquivalentLabels "+
                                         "with Verifiable Signature");
      }

      // Ensure other SignerInfo's (if present) have same Equivalent Labels
      Enumeration signers = this.signers();
      // Signers without EquivalentLabels are skipped, and any differing value throws.
      while (signers.hasMoreElements()) {
        CMSSignerInfo sinfoX = (CMSSignerInfo) signers.nextElement();
        try {
          EquivalentLabels allElX = new EquivalentLabels(sinfoX);
          if (el.equals(allElX)) continue;
          else throw new AuthenticationException("EquivalentLabels MUST be identical");
        } catch (InvalidInputException e) {
            // possible that the SignerInfo has no EquivalentLabels attribute present
            continue;
        }
      }
      return el;
    }

    /**
     * Returns the ESS Signing Certificate received in Receipt
     *
     * @param cert certificate to use to verify signature on security label
     *                  from signer.
     * @return the signing certificate attribute of the verified signer
     * @throws AuthenticationException if verification failed 
     * @exception UnknownSignerException is a matching signer is not known.
     */
    public SigningCertificate getSigningCertificate(X509 cert)
        throws AuthenticationException, UnknownSignerException {

      SigningCertificate esc = null;
      try {
        sd.verifySignature(cert);
        CMSSignerInfo sinfo = sd.getSignerInfo(cert);
        // Unlike the other attribute getters, this one does not compare the value with the other
        // signers.
        esc = new SigningCertificate(sinfo);
      } catch (AlgorithmIdentifierException ex) {
        throw new AuthenticationException(ex.toString());
      } catch (InvalidInputException ex1) {
        throw new UnknownSignerException("Could not find SigningCertificate "+
                                         "with Verifiable Signature");
      }

      return esc;
    }

    /**
     * Returns the MLExpansionHistory received in Receipt
     *
     * @param cert certificate to use to verify signature on security label
     *                  from signer.
     * @return the MLExpansionHistory of the verified signer
     * @throws AuthenticationException if verification failed for all sinfo
     *                                 entries
     * @exception UnknownSignerException
     */
    public MLExpansionHistory getMLExpansionHistory(X509 cert)
        throws AuthenticationException, UnknownSignerException {

      MLExpansionHistory meh = null;
      try {
        sd.verifySignature(cert);
        CMSSignerInfo sinfo = sd.getSignerInfo(cert);
        meh = new MLExpansionHistory(sinfo);
      } catch (AlgorithmIdentifierException ex) {
        throw new AuthenticationException(ex.toString());
      } catch (InvalidInputException ex1) {
        throw new UnknownSignerException("Could not find MLExpansionHistory's "+
                                         "with Verifiable Signature");
      }

      // Ensure other SignerInfo's (if present) have same MLExpansionHistory's
      Enumeration signers = this.signers();
      // Signers without an expansion history are skipped, and any differing history throws.
      while (signers.hasMoreElements()) {
        CMSSignerInfo sinfoX = (CMSSignerInfo) signers.nextElement();
        try {
          MLExpansionHistory mehX = new MLExpansionHistory(sinfoX);
          if (meh.equals(mehX)) continue;
          else throw new AuthenticationException("MLExpansionHistory MUST be identical");
        } catch (InvalidInputException e) {
            // possible that the SignerInfo has no MLExpansionHistory attribute present
            continue;
        }
      }
      return meh;
    }

    /**
     * Returns the ReceiptRequests received in Receipt
     *
     * @param cert certificate to use to verify signature on receipt request
     *                  from signer.
     * @return the receipt request of the verified signer
     * @throws AuthenticationException if verification failed for all sinfo
     *                                 entries
     * @exception UnknownSignerException
     */
    public ReceiptRequest getReceiptRequest(X509 cert)
        throws AuthenticationException, UnknownSignerException {

      ReceiptRequest rr = null;
      try {
        sd.verifySignature(cert);
        CMSSignerInfo sinfo = sd.getSignerInfo(cert);
        rr = new ReceiptRequest(sinfo);
      } catch (AlgorithmIdentifierException ex) {
        throw new AuthenticationException(ex.toString());
      } catch (InvalidInputException ex1) {
        throw new UnknownSignerException("Could not find ReceiptRequest's "+
                                         "with Verifiable Signature" + ex1.toString());
      }

      // Ensure other SignerInfo's (if present) have same ReceiptRequests
      Enumeration signers = this.signers();
      // Signers without a ReceiptRequest are skipped, and any differing request throws.
      while (signers.hasMoreElements()) {
        CMSSignerInfo sinfoX = (CMSSignerInfo) signers.nextElement();
        try {
          ReceiptRequest rrX = new ReceiptRequest(sinfoX);
          if (rr.equals(rrX)) continue;
          else throw new AuthenticationException("ReceiptRequest MUST be identical");
        } catch (InvalidInputException e) {
            // possible that the SignerInfo has no ReceiptRequest attribute present
            continue;
        }
      }
      return rr;
    }

    /**
     * Generates the content type for the current receipt.
     *
     * @param standard if true, then return the proper content type for
     *        S/MIME v3, otherwise return the legacy x-pkcs7-mime content type.
     */
    public String generateContentType(boolean standard) {
        // The only difference is the media type: pkcs7-mime for S/MIME v3, x-pkcs7-mime otherwise.
        if (standard)
            return "application/pkcs7-mime; smime-type=signed-receipt";
        else
            return "application/x-pkcs7-mime; smime-type=signed-receipt";
    }

    /**
     * Generates the content type for the current receipt, using the S/MIME v3
     * standard Content-Type.
     */
    public String generateContentType() {
        return generateContentType(true);
    }

    /**
     * Writes the signed data of this receipt to the given stream.
     * @param outStream is the stream to write to.
     * @param contentType is not used.
     * @throws IOException if the signed data could not be written.
     */
    public void writeTo(OutputStream outStream, String contentType)
        throws IOException, MessagingException {
	// Only the signed data is written. contentType is ignored.
	sd.output(outStream);
    }
}
