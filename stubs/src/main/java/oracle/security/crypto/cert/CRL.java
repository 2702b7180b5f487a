// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: an X.509 CRL, parsed by the JDK.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

public class CRL {
  private byte[] encoded;

  /** Reads one CRL, DER or PEM. */
  public CRL(InputStream in) throws IOException {
    try {
      encoded = ((X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in)).getEncoded();
    } catch (CertificateException | CRLException e) {
      throw new InvalidInputException(e);
    }
  }

  public CRL(byte[] der) throws IOException {
    this(new UnsyncByteArrayInputStream(der));
  }

  public byte[] getEncoded() {
    return encoded;
  }
}
