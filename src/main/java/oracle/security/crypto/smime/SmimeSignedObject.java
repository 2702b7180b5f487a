package oracle.security.crypto.smime;

import java.util.Enumeration;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.UnknownSignerException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.ess.ESSSecurityLabel;
import oracle.security.crypto.smime.ess.EquivalentLabels;
import oracle.security.crypto.smime.ess.MLExpansionHistory;
import oracle.security.crypto.smime.ess.ReceiptRequest;
import oracle.security.crypto.smime.ess.SigningCertificate;
import oracle.security.crypto.util.InvalidInputException;

/**
 * A common interface to a SignedData object that can be transported as a MIME part.
 */

public interface SmimeSignedObject extends SmimeObject
{
  /** 
   * Enumerate over the SignerInfo records
   */
  public Enumeration signers();

  /**
   * @returns the certificates in the signed object.
   */
  public Vector getCertificates();

  /**
   * @returns the CRLs in the signed object.
   */
  public Vector getCRLs();

  /**
   * Returns the encapsulated content as a MIME body part, or null when there is none. It throws
   * InvalidInputException when the encapsulated content is not data, for example a signed receipt.
   * It throws MessagingException when the stored bytes are not a valid MIME part. To read a
   * receipt, use the implementation's receipt accessor instead.
   */
  public MimeBodyPart getEnclosedBodyPart()
    throws InvalidInputException, MessagingException;

  /**
   * Verify the signature by the signer.
   * @throws AuthenticationException if there is a non-matching signature.
   * @throws UnknownSignerException if cannot find the signing certificate.
   */
  public void verifySignature(X509 signer) throws AuthenticationException,
    UnknownSignerException;

  /**
   * Verify the signature by the signer and ensure that the email address on
   *   signer's certificate corresponds to an email address in the <code>addresses</code>
   *  array.
   * @throws AuthenticationException if there is a non-matching signature.
   * @throws UnknownSignerException if cannot find the signing certificate.
   */
  public void verifySignature(X509 signer, Address[] addresses)
    throws AuthenticationException, UnknownSignerException;

  /** 
   * Verify all the signatures on the signed object.
   * If any kind of verification breaks, this method will throw an AuthenticationException.
   */
  public void verify(CertificateTrustPolicy policy)
    throws AuthenticationException;

  /** 
   * Verify all the signatures on the signed object.
   * @note This is safer than the <code>verify(CertificateTrustPolicy policy)</code>
   *  method of this class -- the verification process will ensure that the email
   *  address on the signer's certificate corresponds to an email address specified
   *  in the <code>addresses</code> array.
   * @throws AuthenticationException
   */
  public void verify(CertificateTrustPolicy policy, Address[] addresses)
    throws AuthenticationException;

  /**
   * Extract the ESSSecurityLabel value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the ESSSecurityLabel.
   * @throws UnknownSignerException if the ESSSecurityLabel value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different ESSSecurityLabel.
   */
  public ESSSecurityLabel getESSSecurityLabel(X509 signer)
    throws AuthenticationException, UnknownSignerException;

  /**
   * Extract the EquivalentLabels value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the EquivalentLabels.
   * @throws UnknownSignerException if the EquivalentLabels value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different EquivalentLabels.
   */
  public EquivalentLabels getEquivalentLabels(X509 signer)
    throws AuthenticationException, UnknownSignerException;
  
  /**
   * Extract the SigningCertificate value from the signed attributes of the signer,
   * and verify that the signer with the given certificate has a valid signature on it.
   * @throws UnknownSignerException if the SigningCertificate value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if the signer does not have a valid signature on
   *  the SigningCertificate.
   */
  public SigningCertificate getSigningCertificate(X509 signer)
    throws AuthenticationException, UnknownSignerException;
  
  /**
   * Extract the MLExpansionHistory value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the MLExpansionHistory.
   * @throws UnknownSignerException if the MLExpansionHistory value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different MLExpansionHistory.
   */
  public MLExpansionHistory getMLExpansionHistory(X509 signer)
    throws AuthenticationException, UnknownSignerException;
  
  /**
   * Extract the ReceiptRequest value from the signed attributes of the signer,
   * and verify that it matches that on all other signers of the message and that the 
   * signer with the given certificate has a valid signature on the ReceiptRequest.
   * @throws UnknownSignerException if the ReceiptRequest value cannot be found
   *  associated with this certificate.
   * @throws AuthenticationException if one of the other signers signs a different ReceiptRequest.
   */
  public ReceiptRequest getReceiptRequest(X509 signer)
    throws AuthenticationException, UnknownSignerException;
}
