package oracle.security.crypto.smime;

import java.util.Vector;

import javax.mail.Address;

import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.CertificateVerifier;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AuthenticationException;

/**
 * A Certificate TrustPolicy object for
 * verifying S/MIME message certificates.
 *
 * <p>
 *
 * This class's verification action is a wrapper around an application
 * supplied TrustPolicy provided that the certificate contains the
 * e-mail address of the e-mail message.
 */
public class MailTrustPolicy implements CertificateTrustPolicy 
{
  /**
   * Wrapped policy that does the actual certificate checks; this class only adds the e-mail
   * address match.
   */
  private CertificateTrustPolicy trustPolicy;
  private Address addresses[];
  

   /**
    * Creates a S/MIME 
    * <code>TrustPolicy</code> which uses the 
    * supplied trust policy and the addresses.
    * @param trustPolicy the <code>TrustPolicy</code> to wrap.
    * @param addresses the e-mail addresses of the sender.
    */
   public MailTrustPolicy(CertificateTrustPolicy trustPolicy, Address addresses[]) {
     this.trustPolicy = trustPolicy;
     this.addresses = addresses;
   }

   /**
    * Each verifier from the wrapped policy is wrapped so the address check runs on top of its
    * result.
    */
   public CertificateVerifier makeCertificateVerifier(Vector additionalCertificates,
						      Vector crls)
   {
     	return(new MailCertificateVerifier(trustPolicy.makeCertificateVerifier(additionalCertificates, crls), addresses));
   }

   private static class MailCertificateVerifier implements CertificateVerifier
   {
	   CertificateVerifier cv;
	   Address addresses[];


	MailCertificateVerifier(CertificateVerifier cv, Address addresses[]) {
		this.cv = cv;
		this.addresses = addresses;
	}



     public X509 getValidCertificate(IssuerAndSerialNo signer) 
       throws AuthenticationException
     {
        
        // With no addresses to compare, every signer is rejected, before the wrapped verifier is
        // even asked.
        if (addresses == null)
           throw(new AuthenticationException("No 'sender' or 'from' addresses found."));

	X509 cert =  cv.getValidCertificate(signer);
	// A null certificate from the wrapped verifier is returned as is, without the address check.
	// Otherwise the address is checked as verifySignature(signer, addresses) checks it.
	if (cert != null)
	  SmimeUtils.checkEmailAddress(cert, addresses);
	return cert;


     }
   }
}
