// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: the constructed
// context-specific tag [n] holding the encodings of its elements in order (X.690 8.14).
package oracle.security.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ASN1GenericConstructed implements ASN1Object
{
  private final Vector<ASN1Object> elements = new Vector<>();
  private int n;

  /** [n] holding the elements; one element makes an EXPLICIT [n]. */
  public ASN1GenericConstructed(Vector elements, int n)
  {
    for (Object o : elements)
      this.elements.addElement((ASN1Object) o);
    this.n = n;
  }

  public void input(InputStream in) throws IOException
  {
    byte[] enc = ASN1Utils.readElement(in);
    if ((enc[0] & 0xe0) != 0xa0)
      throw ASN1Utils.badTag("a constructed context tag", enc[0] & 0xff);
    n = enc[0] & 0x1f;
    elements.clear();
    InputStream s = new ByteArrayInputStream(ASN1Utils.content(enc));
    while (s.available() > 0)
      elements.addElement(ASN1Utils.inputASN1Object(s));
  }

  public void output(OutputStream out) throws IOException
  {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (ASN1Object o : elements)
      o.output(content);
    out.write(ASN1Utils.encode(0xa0 | n, content.toByteArray()));
  }

  public int length()
  {
    int len = 0;
    for (ASN1Object o : elements)
      len += o.length();
    return ASN1Utils.encodedLength(len);
  }
}
