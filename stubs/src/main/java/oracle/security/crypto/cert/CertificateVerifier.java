// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: finds and validates a signer's certificate under a trust policy.
package oracle.security.crypto.cert;

import oracle.security.crypto.core.AuthenticationException;

public interface CertificateVerifier {
  /** The valid certificate with this issuer and serial number; throws when there is none. */
  X509 getValidCertificate(IssuerAndSerialNo signer) throws AuthenticationException;
}
