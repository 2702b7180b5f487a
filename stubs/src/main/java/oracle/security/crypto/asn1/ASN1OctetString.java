// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: an OCTET STRING
// (X.690 8.7), read in either form, written primitive.
package oracle.security.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ASN1OctetString implements ASN1Object
{
  private byte[] value;

  public ASN1OctetString(byte[] value)
  {
    this.value = value;
  }

  ASN1OctetString(InputStream in) throws IOException
  {
    input(in);
  }

  public byte[] getValue()
  {
    return value;
  }

  /** Reads an OCTET STRING and returns its bytes. */
  public static byte[] inputValue(InputStream in) throws IOException
  {
    return new ASN1OctetString(in).getValue();
  }

  public void input(InputStream in) throws IOException
  {
    value = value(ASN1Utils.readElement(in));
  }

  // The bytes of an encoding; the constructed form holds OCTET STRINGs that are joined.
  private static byte[] value(byte[] enc) throws IOException
  {
    byte[] content = ASN1Utils.content(enc);
    if (enc[0] == 0x04)
      return content;
    if (enc[0] != 0x24)
      throw ASN1Utils.badTag("OCTET STRING", enc[0] & 0xff);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = new ByteArrayInputStream(content);
    while (in.available() > 0)
      out.write(value(ASN1Utils.readElement(in)));
    return out.toByteArray();
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(0x04, value));
  }

  public int length()
  {
    return ASN1Utils.encodedLength(value.length);
  }
}
