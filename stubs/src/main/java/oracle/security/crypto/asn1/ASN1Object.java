// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a value with a DER encoding.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ASN1Object
{
  /** Reads one DER encoded value of this type from the stream. */
  void input(InputStream in) throws IOException;

  /** Writes the DER encoding of this value. */
  void output(OutputStream out) throws IOException;

  /** The number of bytes of the whole DER encoding. */
  int length();
}
