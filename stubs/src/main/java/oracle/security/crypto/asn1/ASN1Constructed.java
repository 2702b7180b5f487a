// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a SEQUENCE or SET
// of values (X.690 8.9, 8.11), written in DER.
package oracle.security.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import oracle.security.crypto.util.Utils;

abstract class ASN1Constructed implements ASN1Object
{
  private final int tag;
  private final Vector<ASN1Object> elements = new Vector<>();

  ASN1Constructed(int tag)
  {
    this.tag = tag;
  }

  ASN1Constructed(int tag, Vector v)
  {
    this(tag);
    for (Object o : v)
      elements.addElement((ASN1Object) o);
  }

  abstract ASN1ConstructedInputStream open(InputStream in) throws IOException;

  public void addElement(ASN1Object o)
  {
    elements.addElement(o);
  }

  public void input(InputStream in) throws IOException
  {
    elements.clear();
    ASN1ConstructedInputStream s = open(in);
    while (s.hasMoreData())
      elements.addElement(ASN1Utils.inputASN1Object(s));
  }

  public void output(OutputStream out) throws IOException
  {
    byte[][] encs = new byte[elements.size()][];
    for (int i = 0; i < encs.length; i++)
      encs[i] = Utils.toBytes(elements.elementAt(i));
    // DER: the elements of a SET go in the order of their tags (X.690 10.3), those of equal tags
    // in the order of their encodings (X.690 11.6).
    if (tag == 0x31)
      Arrays.sort(encs, (a, b) -> {
        int c = Integer.compare(((a[0] & 0xc0) << 8) | (a[0] & 0x1f), ((b[0] & 0xc0) << 8) | (b[0] & 0x1f));
        return c != 0 ? c : Arrays.compareUnsigned(a, b);
      });
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (byte[] e : encs)
      content.write(e);
    out.write(ASN1Utils.encode(tag, content.toByteArray()));
  }

  public int length()
  {
    int len = 0;
    for (ASN1Object o : elements)
      len += o.length();
    return ASN1Utils.encodedLength(len);
  }
}
