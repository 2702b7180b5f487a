// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a SEQUENCE of
// values, kept in order.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ASN1Sequence extends ASN1Constructed
{
  public ASN1Sequence()
  {
    super(0x30);
  }

  public ASN1Sequence(Vector elements)
  {
    super(0x30, elements);
  }

  ASN1Sequence(InputStream in) throws IOException
  {
    super(0x30);
    input(in);
  }

  ASN1ConstructedInputStream open(InputStream in) throws IOException
  {
    return new ASN1SequenceInputStream(in);
  }
}
