// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: NULL (X.690 8.8).
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ASN1Null implements ASN1Object
{
  public ASN1Null()
  {
  }

  public ASN1Null(InputStream in) throws IOException
  {
    input(in);
  }

  public void input(InputStream in) throws IOException
  {
    if (ASN1Utils.readContent(in, 0x05, "NULL").length != 0)
      throw new IOException("NULL with content");
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(0x05);
    out.write(0x00);
  }

  public int length()
  {
    return 2;
  }
}
