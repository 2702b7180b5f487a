// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a value under an
// implicit context-specific tag [n] (X.690 8.14).
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.util.Utils;

public class ASN1GenericPrimitive implements ASN1Object
{
  private byte[] enc;

  /** The object's encoding with its tag replaced by [n]: [0] of INTEGER 1 is 80 01 01. */
  public ASN1GenericPrimitive(ASN1Object obj, int n)
  {
    enc = ASN1Utils.retag(Utils.toBytes(obj), n);
  }

  public void input(InputStream in) throws IOException
  {
    enc = ASN1Utils.readElement(in);
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(enc);
  }

  public int length()
  {
    return enc.length;
  }
}
