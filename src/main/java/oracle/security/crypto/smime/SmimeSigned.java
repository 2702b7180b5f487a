package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.cms.CMSContentInfo;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.ESSReceipt;
import oracle.security.crypto.cms.UnknownSignerException;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.Signature;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * A SignedData object that can be transported as a MIME part.
 */

public class SmimeSigned implements SmimeSignedObject
{
  /**
   * Holds all state. Certificates, CRLs, signers and the enclosed content are read from and
   * written to this object.
   */
  private CMSSignedDataContentInfo sd;
  
  /**
   * Creates an empty signed object enclosing empty data.
   */
  public SmimeSigned()
  {
    // An empty data content; generateContentType reports such an object as certs-only until it is
    // signed.
    this.sd = new CMSSignedDataContentInfo(new CMSDataContentInfo());
  }
  
  /**
   * Wraps an existing SignedData content info.
   */
  SmimeSigned( CMSSignedDataContentInfo sd )
  {
    // Wraps sd as given, without copying; later changes through this object affect the caller's
    // instance.
    this.sd = sd;
  } 
  
  /**
   * Parses the content from a signed <code>InputStream</code>
   */
  public SmimeSigned( InputStream is ) throws IOException
  {
    this(new CMSSignedDataContentInfo(is));
  }

  /** 
   * Constructs a new signed smime object based on a mime body part.
   */
  public SmimeSigned( MimeBodyPart bodyPart )    
    throws MessagingException, IOException
  {
    // Equivalent to passing false; the flag does not change parsing in the two-argument
    // constructor.
    this(bodyPart, false);
  }

  /**
   * Constructs a new signed smime object based on a mime body part.
   * @param bodyPart the mime body part.
   * @param etFixup not used.
   */
  public SmimeSigned(MimeBodyPart bodyPart, boolean etFixup)
    throws MessagingException, IOException
  {
    if (bodyPart == null) 
    {
      this.sd = new CMSSignedDataContentInfo(new CMSDataContentInfo());
    } else {
      // fixes up the headers of the body part
      new BodyPartUpdater(bodyPart);
      // toBytes canonicalizes text parts in place, so bodyPart itself is changed. The bytes that
      // get signed are the header-updated, CRLF-normalised form, and the receiver must rebuild
      // exactly these bytes for the signature to match.
      byte[] octets = SmimeUtils.toBytes(bodyPart);
      
      // Empty content is rejected here rather than being wrapped as an empty data content. A null
      // bodyPart, by contrast, falls back to the same empty content as the no-argument
      // constructor.
      if (octets == null || octets.length < 1) 
      {
        throw new InvalidInputException("Message content is empty");
      }

      this.sd = new CMSSignedDataContentInfo(new CMSDataContentInfo(octets));
    }
  }

  /**
   * Add a certificate to the SignedData object.
   */
  public void addCertificate(X509 c) { sd.addCertificate(c); }

  
  /**
   * Add a CRL to the SignedData object.
   */
  public void addCRL(CRL c)          { sd.addCRL(c); }

  
  public void addSignature(PrivateKey key, X509 signer, AlgorithmIdentifier digestAlgorithm)
    throws InvalidKeyException, SignatureException, AlgorithmIdentifierException
  {
    addSignature( key, signer, digestAlgorithm, (AttributeSet) null);
  }

  public void addSignature(PrivateKey key, X509 signer, AlgorithmIdentifier digestAlgorithm, Date signingTime)
    throws InvalidKeyException, SignatureException, AlgorithmIdentifierException
  {
    addSignature( key, signer, digestAlgorithm, signingTime, null);
  }

  public void addSignature(PrivateKey key, X509 signer, AlgorithmIdentifier digestAlgorithm,
                           SmimeCapabilities smimeCapabilities)
    throws InvalidKeyException, SignatureException, AlgorithmIdentifierException
  {
    addSignature( key, signer, digestAlgorithm, null, smimeCapabilities);
  }

  public void addSignature(PrivateKey key, X509 signer, AlgorithmIdentifier digestAlgorithm,
                           Date signingTime, SmimeCapabilities smimeCapabilities)
    throws InvalidKeyException, SignatureException, AlgorithmIdentifierException
  {
    // Stays null when neither value is given, so the signature is then added without signed
    // attributes.
    AttributeSet attrs = null;

    if (signingTime!= null || smimeCapabilities != null)
    {
      attrs = new AttributeSet();
      
      if (signingTime!=null)
      {
        attrs.addAttribute(CMS.id_signingTime, new ASN1Date(signingTime));
      }
      
      if (smimeCapabilities != null)
      {
        attrs.addAttribute(Smime.smimeCapabilities, smimeCapabilities);
      }
    }
    addSignature( key, signer, digestAlgorithm, attrs);
  }

  public void addSignature(PrivateKey key, X509 signer, AlgorithmIdentifier digestAlgorithm,
                            AttributeSet signedattrs)
    throws InvalidKeyException, SignatureException, AlgorithmIdentifierException
  {
    // The digest-encryption algorithm is derived from the private key's type, not from
    // digestAlgorithm.
    AlgorithmIdentifier digestEncryptionAlg = Signature.getInstance(key).getDigestEncryptionAlgID();

    // Each call appends one more signer; earlier signatures are kept.
    sd.addSignature(signedattrs, key, signer, digestAlgorithm, digestEncryptionAlg, null);
  }

  CMSSignedDataContentInfo getSD()
  {
    return sd;
  }
  
  /**
   * Returns the enclosed <code>CMSContentInfo</code>.
   */
  CMSContentInfo getCMSContentObject()
  {
    return sd.getEnclosed();
  }

  /**
   * If this signed object represents a receipt, returns the receipt, else returns null.
   */
  public ESSReceipt getReceipt()
  {
    if (isSignedReceipt())
    {
      return (ESSReceipt) sd.getEnclosed();
    } 
    return null;
  }

  /**
   * If this object represents a signed data object, return the encapsulated data.
   * If this object represents a signed receipt, return null.
   * @returns the encapsulated content as a MimeBodyPart, or null if there is no
   * data enclosed in this object.
   * @throws InvalidInputException if the encapsulated content type is not MIME.
   *  Use {@link #getReceipt()} to read the receipt body part.
   * @throws MessagingException if this method is unable to read a valid MIME body part
   *  from the data stored in the underlying smime object.
   */
  public MimeBodyPart getEnclosedBodyPart()
    throws InvalidInputException, MessagingException
  {
    CMSDataContentInfo enclosedContentObject;

    try
    {
      // A non-data enclosed content, such as a signed receipt, is reported as
      // InvalidInputException instead of a ClassCastException; use getReceipt for receipts.
      enclosedContentObject = (CMSDataContentInfo) sd.getEnclosed();
    } catch (ClassCastException e) {
      throw new InvalidInputException("Content-type 'data' expected");
    }
      
    // A degenerate data content has no bytes to parse, so null is returned instead of a body part.
    if (enclosedContentObject.isDegenerate()) 
    {
      return null;
    } else {
      return new MimeBodyPart(new UnsyncByteArrayInputStream(enclosedContentObject.getData()));
    }
  }

  /**
   * Returns true if this signed object encloses a receipt.
   */
  public boolean isSignedReceipt()
  {
    // Receipt status depends only on the enclosed content type; getReceipt relies on this test
    // before its cast.
    if (sd.getEnclosedContentType().equals(CMS.id_ct_receipt))
    {
      return true;
    } 
    return false;
  }

  /**
   * @returns the certificates in the signed object.
   */
  public Vector getCertificates()
  {
    return sd.getCertificates();
  }

  /**
   * @returns the CRLs in the signed object.
   */
  public Vector getCRLs()
  {
    return sd.getCRLs();
  }

  /**
   * Enumerate over the CMSSignerInfo records
   */
  public Enumeration signers()    { return sd.signers(); }

  
  /**
   * Verify the signature by the signer.
   * @throws AuthenticationException if there is a non-matching signature.
   * @throws UnknownSignerException if cannot find the signing certificate.
   */
  public void verifySignature(X509 signer) throws AuthenticationException,
    UnknownSignerException
  {
    try
    {
      // AlgorithmIdentifierException is mapped to AuthenticationException, so callers only see the
      // two declared exception types.
      sd.verifySignature(signer);
    } catch ( AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    }
  }

  /**
   * Verify the signature by the signer and ensure that the email address on
   *   signer's certificate corresponds to an email address in the <code>addresses</code>
   *  array.
   * @throws AuthenticationException if there is a non-matching signature.
   * @throws UnknownSignerException if cannot find the signing certificate.
   */
  public void verifySignature(X509 signer, Address[] addresses)
    throws AuthenticationException, UnknownSignerException
  {
    // A null array is rejected here because checkEmailAddress indexes it without a null check. An
    // empty array passes this test but then fails the address match.
    if ( addresses == null )
    {
      throw new AuthenticationException("No 'sender' or 'from' addresses found.");
    }

    // The address check runs before the cryptographic check. A certificate without an email
    // address, or one that matches none of the addresses, fails before the signature is examined.
    SmimeUtils.checkEmailAddress( signer, addresses );
    
    try
    {
      sd.verifySignature(signer);
    } catch ( AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    }
  }

  /** 
   * Verify all the signatures on the signed object.
   * If any kind of verification breaks, this method will throw an AuthenticationException.
   */
  public void verify(CertificateTrustPolicy policy)
    throws AuthenticationException
  {
    sd.verify(policy);
  }
  
  /** 
   * Verify all the signatures on the signed object.
   * @note This method is safer than the <code>verify(CertificateTrustPolicy policy)</code>
   *  method of this class -- the verification process will ensure that the email
   *  address on the signer's certificate corresponds to an email address specified
   *  in the <code>addresses</code> array.
   * @throws AuthenticationException
   */
  public void verify(CertificateTrustPolicy policy, Address[] addresses)
    throws AuthenticationException
  {
    // The caller's policy is wrapped so that each signer is also checked against the given
    // addresses during verification.
    sd.verify(new MailTrustPolicy(policy, addresses));
  }
  /**
   * Extract the ESSSecurityLabel value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the ESSSecurityLabel.
   * @throws UnknownSignerException if the ESSSecurityLabel value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different ESSSecurityLabel.
   */
  public ESSSecurityLabel getESSSecurityLabel(X509 signer)
    throws AuthenticationException, UnknownSignerException
  {
    CMSSignerInfo signerInfo = null;
    ESSSecurityLabel label = null;

    try
    {
      // This method reads the signer info before verifying, unlike the sibling getters below. An
      // InvalidInputException from either step, or from reading the label, is reported as
      // UnknownSignerException.
      signerInfo = sd.getSignerInfo(signer);
      sd.verifySignature(signer);
      label = new ESSSecurityLabel(signerInfo);
    } catch (AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException exx) {
      throw new UnknownSignerException("Could not find ESSSecurityLabel with Verifiable Signature");
    }

    // Look at all the signer's attributes
    Enumeration en = sd.signers();
    CMSSignerInfo tempSI  = null;

    // Every signer is compared, including the one passed in. A signer whose label cannot be read
    // is skipped, so only signers that carry a label must agree. A single differing label fails
    // the whole call.
    while (en.hasMoreElements())
    {
      tempSI = (CMSSignerInfo) en.nextElement();
      try
      {
        // if the ESSSecurityLabel doesn't match
        if (!label.equals(new ESSSecurityLabel(tempSI)))
        {
          throw new AuthenticationException("ESSSecurityLabel's MUST be identical");
        }
      } catch (InvalidInputException ignore) {
        // do nothing here  -- another signer probably does not have an
        // ESSSecurityLabel
      }
    }
    return label;
  }

  /**
   * Extract the EquivalentLabels value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the EquivalentLabels.
   * @throws UnknownSignerException if the EquivalentLabels value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different EquivalentLabels.
   */
  public EquivalentLabels getEquivalentLabels(X509 signer)
    throws AuthenticationException, UnknownSignerException
  {
    CMSSignerInfo signerInfo = null;
    EquivalentLabels label = null;
    try
    {
      // Verification happens before the attribute is read, so an invalid signature is reported as
      // AuthenticationException even when the attribute is absent.
      sd.verifySignature(signer);
      signerInfo = sd.getSignerInfo(signer);
      label = new EquivalentLabels(signerInfo);
    } catch (AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException exx) {
      throw new UnknownSignerException("Could not find EquivalentLabels with Verifiable Signature" + exx.toString());
    }

    // Look at all the signer's attributes
    Enumeration en = sd.signers();
    CMSSignerInfo tempSI  = null;

    // Signers without EquivalentLabels are skipped; any readable value that differs throws.
    while (en.hasMoreElements())
    {
      tempSI = (CMSSignerInfo) en.nextElement();
      try
      {
        // if the EquivalentLabels don't match
        if (!label.equals(new EquivalentLabels(tempSI)))
        {
          throw new AuthenticationException("EquivalentLabels MUST be identical");
        }
      } catch (InvalidInputException ignore) {
        // do nothing here  -- another signer probably does not have
        // EquivalentLabels
      }
    }
    return label;
  }
  
  /**
   * Extract the SigningCertificate value from the signed attributes of the signer,
   * and verify that the signer with the given certificate has a valid signature on it.
   * @throws UnknownSignerException if the SigningCertificate value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if the signer does not have a valid signature on
   *  the SigningCertificate.
   */
  public SigningCertificate getSigningCertificate(X509 signer)
    throws AuthenticationException, UnknownSignerException
  {
    CMSSignerInfo signerInfo = null;
    SigningCertificate signingCertificate = null;
    try
    {
      sd.verifySignature(signer);
      signerInfo = sd.getSignerInfo(signer);
      signingCertificate = new SigningCertificate(signerInfo);
    } catch (AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException exx) {
      throw new UnknownSignerException("Could not find SigningCertificate with Verifiable Signature " + exx.toString());
    }

    // Unlike the other attribute getters, the value is not compared across the other signers.
    return signingCertificate;
  }
  
  /**
   * Extract the MLExpansionHistory value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the MLExpansionHistory.
   * @throws UnknownSignerException if the MLExpansionHistory value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different MLExpansionHistory.
   */
  public MLExpansionHistory getMLExpansionHistory(X509 signer)
    throws AuthenticationException, UnknownSignerException
  {
    CMSSignerInfo signerInfo = null;
    MLExpansionHistory history = null;

    try
    {
      sd.verifySignature(signer);
      signerInfo = sd.getSignerInfo(signer);
      history = new MLExpansionHistory(signerInfo);
    } catch (AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException exx) {
      throw new UnknownSignerException("Could not find MLExpansionHistory with Verifiable Signature" + exx.toString());
    }

    // Look at all the signer's attributes
    Enumeration en = sd.signers();
    CMSSignerInfo tempSI  = null;

    // Signers without the attribute are skipped; any readable value that differs throws.
    while (en.hasMoreElements())
    {
      tempSI = (CMSSignerInfo) en.nextElement();
      try
      {
        // if the MLExpansionHistory doesn't match
        if (!history.equals(new MLExpansionHistory(tempSI)))
        {
          throw new AuthenticationException("MLExpansionHistory's MUST be identical");
        }
      } catch (InvalidInputException ignore) {
        // do nothing here  -- another signer probably does not have an
        // MLExpansionHistory
      }
    }
    return history;
  }
  
  /**
   * Extract the ReceiptRequest value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the ReceiptRequest.
   * @throws UnknownSignerException if the ReceiptRequest value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different ReceiptRequest.
   */
  public ReceiptRequest getReceiptRequest(X509 signer)
    throws AuthenticationException, UnknownSignerException
  {
    CMSSignerInfo signerInfo = null;
    ReceiptRequest request = null;
    try
    {
      sd.verifySignature(signer);
      signerInfo = sd.getSignerInfo(signer);
      request = new ReceiptRequest(signerInfo);
    } catch (AlgorithmIdentifierException ex ) {
      throw new AuthenticationException(ex.toString());
    } catch (InvalidInputException exx) {
      throw new UnknownSignerException("Could not find ReceiptRequest with Verifiable Signature " + exx.toString());
    }

    // Look at all the signer's attributes
    Enumeration en = sd.signers();
    CMSSignerInfo tempSI  = null;

    // Signers without a ReceiptRequest are skipped; any readable value that differs throws.
    while (en.hasMoreElements())
    {
      tempSI = (CMSSignerInfo) en.nextElement();
      try
      {
        // if the ReceiptRequest doesn't match
        if (!request.equals(new ReceiptRequest(tempSI)))
        {
          throw new AuthenticationException("ReceiptRequest's MUST be identical");
        }
      } catch (InvalidInputException ignore) {
        // do nothing here  -- another signer probably does not have a
        // ReceiptRequest
      }
    }
    return request;
  }

  /**
   * Generates an application/pkcs7-mime type header line.
   * @param standardCompliant if true, do not include the 'x-' in the type.
   */
  public String generateContentType(boolean standardCompliant)
  {

    // An enclosed receipt is a signed-receipt. Otherwise the type is chosen in three cases. If the
    // enclosed data is present, this is signed-data. If there is no data but there are signers, it
    // is a detached signature. If there are no signers, it is certs-only. The enclosed content must
    // then be a data content for this cast to succeed.
    if (isSignedReceipt())
    {
      return ( standardCompliant ?
               "application/pkcs7-mime; smime-type=signed-receipt" :
               "application/x-pkcs7-mime; smime-type=signed-receipt" );
    }
    if ( ( (CMSDataContentInfo) sd.getEnclosed()).getData() != null)
    {
      return ( standardCompliant ?
               "application/pkcs7-mime; smime-type=signed-data" :
               "application/x-pkcs7-mime; smime-type=signed-data" );
    } else {
      Enumeration signers = sd.signers();

      // A null enumeration is treated the same as an empty one and yields certs-only.
      if (signers != null && signers.hasMoreElements())
      {
        return (standardCompliant ? "application/pkcs7-signature" :
                "application/x-pkcs7-signature");
        
      } else {
        return ( standardCompliant ?
                 "application/pkcs7-mime; smime-type=certs-only" :
                 "application/x-pkcs7-mime; smime-type=certs-only" );
      }
    }
  }

  /**
   * Generates a standards-compliant application/pkcs7-mime type header.
   * @see #generateContentType(boolean)
   */
  public String  generateContentType()
  {
    return generateContentType(true);
  }

  public void writeTo(OutputStream os, String lineSeparator)
    throws IOException, MessagingException
  {
    // The output is the SignedData encoding only.
    sd.output( os );
  }
}
