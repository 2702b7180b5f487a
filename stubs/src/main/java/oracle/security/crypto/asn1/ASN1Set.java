// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a SET of values,
// written in DER order.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ASN1Set extends ASN1Constructed
{
  public ASN1Set()
  {
    super(0x31);
  }

  public ASN1Set(Vector elements)
  {
    super(0x31, elements);
  }

  ASN1Set(InputStream in) throws IOException
  {
    super(0x31);
    input(in);
  }

  ASN1ConstructedInputStream open(InputStream in) throws IOException
  {
    return new ASN1SetInputStream(in);
  }
}
