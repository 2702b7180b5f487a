// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a character string
// (UTF8String, PrintableString, IA5String, BMPString and the others of X.680), kept with its tag.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ASN1String implements ASN1Object
{
  private String value;
  private int tag;

  /** The string under a universal string tag, such as 12 (UTF8String) or 19 (PrintableString). */
  public ASN1String(String value, int tag)
  {
    this.value = value;
    this.tag = tag;
  }

  public ASN1String(InputStream in) throws IOException
  {
    input(in);
  }

  public String getValue()
  {
    return value;
  }

  /** Reads a character string and returns its text. */
  public static String inputValue(InputStream in) throws IOException
  {
    return new ASN1String(in).getValue();
  }

  static boolean isStringTag(int tag)
  {
    return tag == 12 || (tag >= 18 && tag <= 22) || (tag >= 25 && tag <= 27);
  }

  private static Charset charset(int tag)
  {
    return tag == 12 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
  }

  public void input(InputStream in) throws IOException
  {
    byte[] enc = ASN1Utils.readElement(in);
    if (!isStringTag(enc[0] & 0xff))
      throw ASN1Utils.badTag("a character string", enc[0] & 0xff);
    tag = enc[0] & 0xff;
    value = new String(ASN1Utils.content(enc), charset(tag));
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(tag, value.getBytes(charset(tag))));
  }

  public int length()
  {
    return ASN1Utils.encodedLength(value.getBytes(charset(tag)).length);
  }
}
