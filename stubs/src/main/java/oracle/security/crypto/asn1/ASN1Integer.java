// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: an INTEGER
// (X.690 8.3).
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class ASN1Integer implements ASN1Object
{
  private BigInteger value;

  public ASN1Integer(int value)
  {
    this.value = BigInteger.valueOf(value);
  }

  public ASN1Integer(BigInteger value)
  {
    this.value = value;
  }

  public ASN1Integer(InputStream in) throws IOException
  {
    input(in);
  }

  public int intValue()
  {
    return value.intValue();
  }

  public BigInteger getValue()
  {
    return value;
  }

  public void input(InputStream in) throws IOException
  {
    byte[] content = ASN1Utils.readContent(in, 0x02, "INTEGER");
    if (content.length == 0)
      throw new IOException("empty INTEGER");
    value = new BigInteger(content);
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(0x02, value.toByteArray()));
  }

  public int length()
  {
    return ASN1Utils.encodedLength(value.toByteArray().length);
  }
}
