// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: a trust policy, supplied by the application.
package oracle.security.crypto.cert;

import java.util.Vector;

public interface CertificateTrustPolicy {
  /** A verifier that also knows these certificates (X509) and CRLs (CRL), as carried in a message. */
  CertificateVerifier makeCertificateVerifier(Vector certs, Vector crls);
}
