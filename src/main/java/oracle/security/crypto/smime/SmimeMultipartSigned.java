package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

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
import oracle.security.crypto.cms.UnknownSignerException;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.SHA;
import oracle.security.crypto.core.Signature;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;
import oracle.security.crypto.util.Utils;

/**
 *  This class represents an SMIME <i>multipart/signed</i> message.
 *  It acts somewhat like the unencrypted S/MIME container.
 **/
public class SmimeMultipartSigned extends MimeMultipart implements SmimeSignedObject{
  private CMSDataContentInfo data;
  private CMSSignedDataContentInfo sig;

  /**
   * Only the BodyPart constructor sets digestAlgID and micalg. After the DataSource constructor
   * both are null, so no micalg is emitted.
   */
  private AlgorithmIdentifier digestAlgID;
  private String micalg;


  /**
   *  Create a <i>multipart/signed</i> object whose first part is the
   *  given BodyPart.  The BodyPart is canonicalized and its encoded
   *  form becomes the signed data.
   *
   *  @param m the BodyPart to be signed
   *  @param digestAlgID the message digest algorithm; it also selects
   *            the <i>micalg</i> parameter
   *  @throws MessagingException if there is a problem writing the
   *            BodyPart.
   **/

  public SmimeMultipartSigned(MimeBodyPart m, AlgorithmIdentifier digestAlgID)
     throws MessagingException {
    super();

    // The instance is not kept; it is built only for its effect on m, before m is canonicalized
    // and written.
    new BodyPartUpdater(m);
    // toBytes canonicalizes m before writing it, so the stored bytes are the canonical form that
    // gets signed and later written out.
    try { 
	data = new CMSDataContentInfo( SmimeUtils.toBytes(m) );
    } catch (IOException ioe) {
    	throw new MessagingException("Unexpected I/O exception",ioe);
    }

    // The part is held as the first body part too, for getEnclosedBodyPart.
    addBodyPart(m);
    // The SignedData wraps a separate, newly built CMSDataContentInfo rather than data. The signed
    // bytes travel as the first MIME part, and signer infos are computed over data.
    sig = new CMSSignedDataContentInfo( new CMSDataContentInfo() );

    this.digestAlgID = digestAlgID;

    // Only MD5 and SHA-1 map to a micalg name. Any other digest leaves micalg null, and
    // makeContentType then omits the micalg parameter.
    if (digestAlgID.getOID().equals(Smime.md5.getOID()) ) 
	micalg = "md5";
    else
    if (digestAlgID.getOID().equals(Smime.sha_1.getOID()) ) 
	micalg = "sha1";
    else
	micalg = null;

  }


  /**
   *  Create a <i>multipart/signed</i> object from a MIME {@link DataSource}.
   *  The MIME superclass does most of the work.
   *
   *  @param ds encoded unencrypted S/MIME content
   *  @throws MessagingException if the input data is not of the 
   *            expected format.
   *  @throws IOException
   **/    

  public SmimeMultipartSigned (DataSource ds) 
    throws MessagingException, IOException  {

      super (ds) ;

      // A multipart/signed must hold exactly two parts: the content first and the signature
      // second.
      if (getCount() != 2)
        throw new InvalidInputException ("Wrong number of body parts " +
                                         "for multipart/signed.") ;

      // Make sure second body part has the right content
      // type for S/MIME.
      BodyPart bp = getBodyPart(1);
      ContentType ct = new ContentType(bp.getContentType());
      // Both the standard signature type and its "x-" variant are accepted.
      if (!(ct.match("application/pkcs7-signature")  ||
            ct.match("application/x-pkcs7-signature")))
          throw new InvalidInputException("Signature has unrecognized "+
              "content type (" + ct + ").");

      // Fetch first body part as a byte array.
      UnsyncByteArrayOutputStream uos = new UnsyncByteArrayOutputStream();
      // These bytes are what verification runs against. They come from re-serializing the parsed
      // first part, so they must reproduce what was signed.
      getBodyPart(0).writeTo(uos);
      data = new CMSDataContentInfo (uos.toByteArray());

      // Fetch second body part (signature) as an object and
      // pull apart SignedData information.
      try {
        // This relies on the installed data handler returning an SmimeSigned for the signature
        // part. Any other content type ends as a MessagingException.
        sig = ((SmimeSigned) getBodyPart(1).getContent()).getSD();
      } catch (ClassCastException e) {
	throw new MessagingException("Installed data handler generates " +
	     "invalid content.");
      }
  }
  
    /** Get the {@link CMSSignedDataContentInfo} object
	within the signature.
        **/
    CMSSignedDataContentInfo getSD () { return sig; }

    /** Get the CMS data within this object.  No parsing is done. **/
    CMSContentInfo getCMSContentObject() {
	// Returns the raw signed bytes, the same object that signing and verification use.
	return data; 
    }

  /**
   *  Add a signature to the object.
   *
   *  @param pkey the private key
   *  @param cert the Digital Certificate of the signer
   *  @throws AlgorithmIdentifierException if the private key cannot
   *             create a signature using the <i>digest</i> given on input
   *  @throws InvalidKeyException if the private key is invalid
   **/

  public void addSignature(PrivateKey pkey, X509 cert)
  throws AlgorithmIdentifierException, InvalidKeyException, SignatureException {
    // The signature covers data as fixed at construction, using the constructor's digest and the
    // signature algorithm reported for the key. No signed attributes are included.
    sig.addSignerInfo(cert, new CMSSignerInfo(data, null, pkey,cert,
	digestAlgID, 
	Signature.getInstance
            (pkey).getDigestEncryptionAlgID(), null)) ;
  }

  /**
   *  Add a signature to the object.
   *
   *  @param pkey the private key
   *  @param cert the Digital Certificate of the signer
   *  @param utc  a signing time to be included as a signed attribute
   *  @throws AlgorithmIdentifierException if the private key cannot
   *             create a signature using the <i>digest</i> given on input
   *  @throws InvalidKeyException if the private key is invalid
   **/

  public void addSignature(PrivateKey pkey, X509 cert, java.util.Date utc)
      throws AlgorithmIdentifierException, InvalidKeyException, 
		SignatureException 
  {
     AttributeSet signedAtt = new AttributeSet();
     signedAtt.addAttribute ( CMS.id_signingTime, new ASN1Date (utc) );
    sig.addSignerInfo(cert, new CMSSignerInfo(data, signedAtt, pkey,cert,
	digestAlgID, 
	Signature.getInstance
            (pkey).getDigestEncryptionAlgID(), null)) ;
  }

  /**
   *  Add a signature to the object.
   *
   *  @param pkey the private key
   *  @param cert the Digital Certificate of the signer
   *  @param smime the SMIMECapabilities signed attribute
   *  @throws AlgorithmIdentifierException if the private key cannot
   *             create a signature using the <i>digest</i> given on input
   *  @throws InvalidKeyException if the private key is invalid
   **/

  public void addSignature(PrivateKey pkey, X509 cert, SmimeCapabilities smime)
  	throws AlgorithmIdentifierException, InvalidKeyException, 
		SignatureException
  {
     AttributeSet signedAtt = new AttributeSet();
     signedAtt.addAttribute ( Smime.smimeCapabilities, smime );
    sig.addSignerInfo(cert, new CMSSignerInfo(data, signedAtt, pkey,cert,
	digestAlgID, 
	Signature.getInstance
            (pkey).getDigestEncryptionAlgID(), null)) ;
  }


  /**
   *  Add a signature to the object including a SigningTime and SMIMECapabilities
   *  signed attribute
   *
   *  @param pkey the private key
   *  @param cert the Digital Certificate of the signer
   *  @param utc  a signing time to be included as a signed attribute
   *  @param smime the SMIMECapabilities signed attribute
   *  @throws AlgorithmIdentifierException if the private key cannot
   *             create a signature using the <i>digest</i> given on input
   *  @throws InvalidKeyException if the private key is invalid
   **/
  public void addSignature(PrivateKey pkey, X509 cert, 
        java.util.Date utc, SmimeCapabilities smime)
        throws AlgorithmIdentifierException, InvalidKeyException, 
		SignatureException, MessagingException 
  {
     AttributeSet signedAtt = new AttributeSet();
     signedAtt.addAttribute ( CMS.id_signingTime, new ASN1Date (utc) );
     signedAtt.addAttribute ( Smime.smimeCapabilities, smime );
     sig.addSignerInfo(cert, new CMSSignerInfo(data, signedAtt, pkey,cert,
	digestAlgID, 
	Signature.getInstance
            (pkey).getDigestEncryptionAlgID(), null)) ;
  }

  /**
   *  Add a signature to the object using the given digest algorithm
   *  and signed attributes.
   **/
  public void addSignature(PrivateKey privKey, X509 cert, AlgorithmIdentifier digestAlg,AttributeSet signedAtt)
        throws AlgorithmIdentifierException, InvalidKeyException, 
		SignatureException, MessagingException 
  {
    // The digest here is the caller's digestAlg, not the field. The micalg in the content type
    // still reflects the constructor's digest.
    sig.addSignerInfo(cert, new CMSSignerInfo(data, signedAtt, privKey,cert,
	digestAlg, 
	Signature.getInstance
            (privKey).getDigestEncryptionAlgID(), null)) ;
  }  
  

  /** Add a X509 certificate to the object.
   **/
  public void addCertificate(X509 xc) {
    sig.addCertificate(xc);
  }

  /** Add a X509 CRL to the object.
   **/
  public void addCRL(CRL crl) {
    sig.addCRL(crl);
  }


  /**
   *  Return the enclosed BodyPart.
   **/
  public MimeBodyPart getEnclosedBodyPart() 
        throws InvalidInputException, MessagingException {
    // The first part is the signed content. The cast assumes it is a MimeBodyPart.
    return (MimeBodyPart) getBodyPart(0);
  }

  /** Returns an enumeration of signers (of {@link CMSSignerInfo} objects).
   **/
  public java.util.Enumeration signers() {
    return sig.signers();
  }
 
  /** Returns the X.509 certificates, parsed, as a vector. 
   *
   *  @return a java.util.Vector of {@link X509} objects 
   **/
  public java.util.Vector getCertificates() {
    return sig.getCertificates();
  }


  /** Returns the X.509 CRL's as a vector.
   *  The content will be a java.util.Vector of CRLs.
   **/
  public java.util.Vector getCRLs() {
    return sig.getCRLs();
  }


  
  /** 
   * Verify the Digital Signature of the signer relative to the given
   * X509 certificate.
   *
   *  @param signer the Digital Certificate used to verify the signature.
   *         This is used to select the Signer information.
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  public void verifySignature (X509 signer) 
      throws AuthenticationException, UnknownSignerException {
    try {
        // AlgorithmIdentifierException is turned into AuthenticationException, so callers handle
        // every verification failure the same way.
        sig.verifySignature(signer, data);
    } catch (AlgorithmIdentifierException aie) {
        throw new AuthenticationException (aie.toString()) ;
    } 
  }

   /** 
   * Verify the Digital Signature of the signer relative to the given
   * X509 certificate.  The signer's identity is confirmed
   *  to be a match to a signing E-mail address.
   *  Otherwise, this code duplicates the functionality of
   *  {@link #verifySignature(X509)}.
   *
   *  @param signer the Digital Certificate used to verify the signature
   *  @param from the E-mail addresses of the signer
   *  @exception AuthenticationException the E-mail addresses do not match
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  public void verifySignature(X509 signer, Address [] from) 
        throws AuthenticationException, UnknownSignerException {
    // A null array is rejected before the address check. An empty array is passed on to
    // checkEmailAddress.
    if (from == null)
      throw new AuthenticationException ("No 'sender' or 'from' " +
                                            "addresses found.") ;
    SmimeUtils.checkEmailAddress(signer, from);
    try {
        sig.verifySignature(signer, data);
    } catch (AlgorithmIdentifierException aie) {
        throw new AuthenticationException (aie.toString()) ;
    } 
  }

  
  
  public void verify(CertificateTrustPolicy policy)
    throws AuthenticationException
  {
    sig.verify (policy, data);
  }

  
  
  public void verify(CertificateTrustPolicy policy, Address[] from)
    throws AuthenticationException
  {
    // The caller's policy is wrapped so that trust also depends on the from addresses.
    sig.verify (new MailTrustPolicy(policy, from), data);
  }
  
  
    /** 
   * Return the ESS Security Label with a Verifable Signature.
   *
   * @param signer the Digital Certificate from the signer (their ESS SecurityLabel 
   * will be used)
   * @return the essSecurityLabel if <tt>signer</tt> passed verifySignature().
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  
   public ESSSecurityLabel getESSSecurityLabel (X509 signer) throws AuthenticationException, UnknownSignerException {
       ESSSecurityLabel ret = null;
       try {
          // The signer's signature is checked before its attribute is read, so an attribute is
          // returned only from a signer that verifies. If that signer has no label, the
          // InvalidInputException becomes an UnknownSignerException.
          verifySignature(signer); 
          CMSSignerInfo csi = sig.getSignerInfo(signer);
          ret = new ESSSecurityLabel (csi);
       } catch (AuthenticationException e) {
           throw e;
       } catch (InvalidInputException iie) {
           throw new UnknownSignerException("Could not find ESSSecurityLabel with Verifiable Signature") ;
       }
       // verify that all labels match
       ESSSecurityLabel essslm;
       // Every signer, including the one already read, is compared. Signers without a label are
       // skipped, and any differing label fails the whole call. The loop compares labels only and
       // does not verify the other signers.
       Enumeration sie = sig.signers();
       while (sie.hasMoreElements()) {
           CMSSignerInfo csi = (CMSSignerInfo) sie.nextElement();
           try {
               essslm = new ESSSecurityLabel (csi);
               if (!ret.equals(essslm)) throw new AuthenticationException("ESSSecurityLabels MUST be identical");
           } catch (InvalidInputException iie) {
               // do nothing, new label(csi) did not contain ESSSecurityLabel
           }
       }                    
       return ret;
  }
  
   /** 
   * Return the EquivalentLabels with a Verifable Signature.
   *
   * @param signer the Digital Certificate from the signer (their ESS 
   * EquivalentLabels will be used)
   * @return the EquivalentLabels if <tt>signer</tt> passed verifySignature().
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  
   public EquivalentLabels getEquivalentLabels (X509 signer) throws 
           AuthenticationException, UnknownSignerException {
       EquivalentLabels ret = null;
       try {
          verifySignature(signer); 
          CMSSignerInfo csi = sig.getSignerInfo(signer);
          ret = new EquivalentLabels (csi);
       } catch (AuthenticationException e) {
           throw e;
       } catch (InvalidInputException iie) {
           throw new UnknownSignerException("Could not find EquivalentLabels with Verifiable Signature") ;
       }
       // verify that all labels match
       EquivalentLabels essslm;
       // Same rule as for security labels: a signer without EquivalentLabels is skipped, and any
       // differing value fails the call.
       Enumeration sie = sig.signers();
       while (sie.hasMoreElements()) {
           CMSSignerInfo csi = (CMSSignerInfo) sie.nextElement();
           try {
               essslm = new EquivalentLabels (csi);
               if (!ret.equals(essslm)) throw new AuthenticationException("EquivalentLabels MUST be identical");
           } catch (InvalidInputException iie) {
               // do nothing, new label(csi) did not contain EquivalentLabels
           }
       }                    
       return ret;
  }
  
  
  
   /** 
   * Return the ESS SigningCertificate with a Verifable Signature.
   *
   * @param signer the Digital Certificate from the signer (their ESS SigningCertificate 
   * will be used)
   * @return the SigningCertificate if <tt>signer</tt> passed verifySignature().
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  
   public SigningCertificate getSigningCertificate (X509 signer) throws AuthenticationException, UnknownSignerException {
      SigningCertificate ret = null;
      try {
          verifySignature(signer); 
          // Unlike the other getters, this does not compare the value across other signers.
          CMSSignerInfo csi = sig.getSignerInfo(signer);
          ret = new SigningCertificate (csi);
      } catch (AuthenticationException e) {
           throw e;
       } catch (InvalidInputException iie) {
           throw new UnknownSignerException("Could not find SigningCertificate with Verifiable Signature") ;
       }
       return ret;
  }
  
  
  
   /** 
   * Return the ESS MLExpansionHistory with a Verifable Signature.
   *
   * @param signer the Digital Certificate from the signer (their ESS MLExpansionHistory 
   * will be used)
   * @return the MLExpansionHistory if <tt>signer</tt> passed verifySignature().
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  
   public MLExpansionHistory getMLExpansionHistory (X509 signer) throws AuthenticationException, UnknownSignerException {
       MLExpansionHistory ret = null;
       try {
          verifySignature(signer); 
          CMSSignerInfo csi = sig.getSignerInfo(signer);
          ret = new MLExpansionHistory (csi);
       } catch (AuthenticationException e) {
           throw e;
       } catch (InvalidInputException iie) {
           throw new UnknownSignerException("Could not find MLExpansionHistory with Verifiable Signature") ;
       }
       // verify that all ML expansion histories match
       MLExpansionHistory mlem;
       // Every signer that carries an MLExpansionHistory must carry an identical one.
       Enumeration sie = sig.signers();
       while (sie.hasMoreElements()) {
           CMSSignerInfo csi = (CMSSignerInfo) sie.nextElement();
           try {
               mlem = new MLExpansionHistory (csi);
               if (!ret.equals(mlem)) throw new AuthenticationException("MLExpansionHistory's MUST be identical");
           } catch (InvalidInputException iie) {
               // do nothing, new label(csi) did not contain MLExpansionHistory
           }
       }                    
       return ret;

  }
  
  
  
  
  
     /** 
   * Return the ESS ReceiptRequest with a Verifable Signature.
   *
   * @param signer the Digital Certificate from the signer 
   * (their ReceiptRequest will be used)
   * @return the ReceiptRequest if <tt>signer</tt> passed verifySignature().
   *  @exception AuthenticationException the digital signature could not
   *        be verified
   **/
  
   public ReceiptRequest getReceiptRequest (X509 signer) 
   throws AuthenticationException, UnknownSignerException {
      ReceiptRequest ret = null;
      try {
          verifySignature(signer); 
          CMSSignerInfo csi = sig.getSignerInfo(signer);
          ret = new ReceiptRequest(csi);
      } catch (AuthenticationException e) {
           throw e;
       } catch (InvalidInputException iie) {
           throw new UnknownSignerException("Could not find ReceiptRequest with Verifiable Signature"+iie.toString()) ;
       }
       // verify that all receipt requests match
       ReceiptRequest essslm;
       // Every signer that carries a ReceiptRequest must carry an identical one.
       Enumeration sie = sig.signers();
       while (sie.hasMoreElements()) {
           CMSSignerInfo csi = (CMSSignerInfo) sie.nextElement();
           try {
               essslm = new ReceiptRequest(csi);
               if (!ret.equals(essslm)) throw new AuthenticationException("ReceiptRequest's MUST be identical");
           } catch (InvalidInputException iie) {
               // do nothing, new ReceiptRequest(csi) did not contain ReceiptRequest
           }
       }                    
       return ret;
  }

 

  
  /** Generate the content type of this object.  The content type is
   *    multipart/signed; 
   *           protocol="application/pkcs7-signature"; 
   *           micalg=<i>algorithmName</i>;
   *           boundary=<i>boundaryValue</i>
   *  where the micalg parameter is present only for known digest algorithms.
   *
   *  @param use_RFC2311_id <i>true</i> for the protocol
   *         application/pkcs7-signature, <i>false</i> for
   *         application/x-pkcs7-signature.
   **/
  public String generateContentType(boolean use_RFC2311_id) {
    if (use_RFC2311_id) 
	return makeContentType("application/pkcs7-signature");
    return makeContentType("application/x-pkcs7-signature");
  }

  /** Same as {@link #generateContentType(boolean)}
   *  with the <i>use_RFC2311_id</i> set to <i>true</i>.
   **/
  public String generateContentType() {
      // Defaults to the application/pkcs7-signature protocol.
      return generateContentType(true);
  }    
    
  /** Same as {@link #generateContentType()}.
   *  Overrides <i>MimeMultipart</i>'s method
   **/
  public String getContentType() {
      // The content type is always recomputed from data and micalg, never read from a stored
      // header.
      return generateContentType();
  }    
  
  private String makeContentType(String protocol) {

  	// The boundary is derived from a SHA-1 digest of the signed data.
  	byte[] dataDigest;
  	// The boundary depends only on the signed bytes, so every call on the same object gives the
  	// same boundary. That lets getContentType and a later writeTo agree. If the digest cannot be
  	// looked up through MessageDigest, the SHA class computes the same SHA-1 value directly.
  	try {
	   MessageDigest digest = MessageDigest.getInstance(Smime.sha_1); 
	   dataDigest = digest.computeDigest( data.getData()  );
  	} catch (AlgorithmIdentifierException e) {
	   SHA digest = new SHA();
	   dataDigest = digest.computeDigest( data.getData()  );
  	}
	StringBuffer sb = new StringBuffer();

	sb.append("multipart/signed; protocol=\"");
	sb.append(protocol);
        // Each parameter after the first goes on a folded header line, with CRLF followed by a
        // tab.
        sb.append("\";\r\n");

	if (micalg != null) {
	  sb.append("\tmicalg=");
	  sb.append(micalg);
	  sb.append(";\r\n");
        }

	// The boundary is "SMS:" followed by the Base64 of the 20-byte SHA-1 digest, which is 28
	// characters with one "=" pad, so 32 characters in all. It is quoted because Base64 can
	// produce "/", "+" and "=", and "/" and "=" are not allowed unquoted in a MIME parameter.
	sb.append("\tboundary=\"SMS:");
	sb.append( Utils.toBase64(dataDigest, false) );
	sb.append('"');
	return sb.toString();
  }
  
  /**
   * Left empty so that saving the message does not rewrite this multipart or its parts' headers.
   * Any change to the first part would change the bytes that were signed.
   */
  protected void updateHeaders() {
    /** Do nothing! **/
  }

  /** Write the Smime object to an output stream. 
   *  @param out the destination stream
   *  @param ctype the content type.  This needs to be the same as
   *         what {@link #generateContentType} produced or else the
   *         results will cause great difficulty.
   **/
  public void writeTo(OutputStream out,String ctype) 
	throws IOException, MessagingException {
    // The protocol and boundary are taken from the given content type
    ContentType ct = new ContentType(ctype);
    // The protocol and boundary come from ctype, not from this object. If ctype lacks a boundary,
    // getParameter gives null and the delimiter written is "--null".
    String protocol = ct.getParameter("protocol");

    StringBuffer sb = new StringBuffer("--");
		 sb.append(ct.getParameter("boundary"));

    byte[] dashbound_b = sb.toString().getBytes();
    byte[] crlf = "\r\n".getBytes();

    // --PART\r\n
    out.write(dashbound_b);    out.write(crlf);

    // ....DATA....\r\n
    out.write(data.getData());    out.write(crlf);

    // --PART\r\n
    out.write(dashbound_b);    out.write(crlf);

    // Content-Type: application/pkcs7-signature\r\n
    out.write(("Content-Type: "+protocol).getBytes());
    out.write(crlf);

    // Content-Transfer-Encoding: base64\r\n
    out.write("Content-Transfer-Encoding: base64".getBytes());
    out.write(crlf);

    // This blank line ends the signature part's headers; the Base64 body starts after it.
    out.write(crlf);

    String b64 = Utils.toBase64( Utils.toBytes(sig), "\r\n" );
    out.write(b64.getBytes());
    // The closing delimiter starts a line of its own.
    if (!b64.endsWith("\r\n")) out.write(crlf);

    // --PART--\r\n
    out.write(dashbound_b);    out.write("--".getBytes());    out.write(crlf);
  }
  

}
