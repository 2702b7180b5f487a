// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: an OBJECT IDENTIFIER
// (X.690 8.19), made from or shown as its dotted form.
package oracle.security.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class ASN1ObjectID implements ASN1Object
{
  private static final BigInteger FORTY = BigInteger.valueOf(40);
  private static final BigInteger EIGHTY = BigInteger.valueOf(80);

  private String id;
  private byte[] content;

  /** The identifier of the dotted form, such as "1.2.840.113549.1.7.1". */
  public ASN1ObjectID(String dotted)
  {
    String[] arcs = dotted.split("\\.", -1);
    int first = Integer.parseInt(arcs[0]);
    if (arcs.length < 2 || first < 0 || first > 2)
      throw new IllegalArgumentException("bad object identifier: " + dotted);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeArc(out, new BigInteger(arcs[1]).add(BigInteger.valueOf(40L * first)));
    for (int i = 2; i < arcs.length; i++)
      writeArc(out, new BigInteger(arcs[i]));
    this.content = out.toByteArray();
    this.id = dotted;
  }

  public ASN1ObjectID(InputStream in) throws IOException
  {
    input(in);
  }

  // One subidentifier, base 128, the high bit set on all bytes but the last.
  private static void writeArc(ByteArrayOutputStream out, BigInteger v)
  {
    if (v.signum() < 0)
      throw new IllegalArgumentException("negative object identifier arc");
    for (int k = Math.max(1, (v.bitLength() + 6) / 7) - 1; k >= 0; k--) {
      int b = v.shiftRight(7 * k).intValue() & 0x7f;
      out.write(k > 0 ? b | 0x80 : b);
    }
  }

  public void input(InputStream in) throws IOException
  {
    byte[] c = ASN1Utils.readContent(in, 0x06, "OBJECT IDENTIFIER");
    if (c.length == 0 || (c[c.length - 1] & 0x80) != 0)
      throw new IOException("bad OBJECT IDENTIFIER encoding");
    StringBuilder sb = new StringBuilder();
    BigInteger v = BigInteger.ZERO;
    for (byte b : c) {
      v = v.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
      if ((b & 0x80) != 0)
        continue;
      if (sb.length() == 0) {
        int first = v.compareTo(EIGHTY) >= 0 ? 2 : v.intValue() / 40;
        sb.append(first).append('.').append(v.subtract(FORTY.multiply(BigInteger.valueOf(first))));
      } else {
        sb.append('.').append(v);
      }
      v = BigInteger.ZERO;
    }
    content = c;
    id = sb.toString();
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(0x06, content));
  }

  public int length()
  {
    return ASN1Utils.encodedLength(content.length);
  }

  public boolean equals(Object o)
  {
    return o instanceof ASN1ObjectID && Arrays.equals(content, ((ASN1ObjectID) o).content);
  }

  public int hashCode()
  {
    return Arrays.hashCode(content);
  }

  public String toString()
  {
    return id;
  }
}
