// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: reads a SET header
// and then serves exactly its content, one element after another.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

public class ASN1SetInputStream extends ASN1ConstructedInputStream
{
  public ASN1SetInputStream(InputStream in) throws IOException
  {
    super(in, 0x31, "SET");
  }
}
