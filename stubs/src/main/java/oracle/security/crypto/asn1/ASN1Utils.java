// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: reads whole DER
// elements (X.690) into typed values, retags them, and holds the shared header coding.
package oracle.security.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

import oracle.security.crypto.util.Utils;

public class ASN1Utils
{
  private ASN1Utils()
  {
  }

  /** Reads the next element as a typed value; a tag with no class of its own keeps its bytes. */
  public static ASN1Object inputASN1Object(InputStream in) throws IOException
  {
    byte[] enc = readElement(in);
    InputStream s = new ByteArrayInputStream(enc);
    switch (enc[0] & 0xff) {
      case 0x02: return new ASN1Integer(s);
      case 0x04: case 0x24: return new ASN1OctetString(s);
      case 0x05: return new ASN1Null(s);
      case 0x06: return new ASN1ObjectID(s);
      case 0x17: case 0x18: return new ASN1Date(s);
      case 0x30: return new ASN1Sequence(s);
      case 0x31: return new ASN1Set(s);
      default:
        if (ASN1String.isStringTag(enc[0] & 0xff))
          return new ASN1String(s);
        return new Raw(enc);
    }
  }

  /** The object's encoding under the context-specific tag [n], its constructed bit kept. */
  public static ASN1Object addImplicitTag(ASN1Object obj, int n)
  {
    return new Raw(retag(Utils.toBytes(obj), n));
  }

  /**
   * Reads the next whole element, tag, length and content, and nothing past it. An indefinite
   * length is given back as the definite one.
   */
  public static byte[] readElement(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int b = readByte(in);
    out.write(b);
    if ((b & 0x1f) == 0x1f) {
      int c;
      do {
        c = readByte(in);
        out.write(c);
      } while ((c & 0x80) != 0);
    }
    ByteArrayOutputStream rawLength = new ByteArrayOutputStream();
    int len = readLength(in, rawLength);
    if (len >= 0) {
      rawLength.writeTo(out);
      out.write(readFully(in, len));
    } else {
      if ((b & 0x20) == 0)
        throw new IOException("indefinite length on a primitive element");
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      for (byte[] e = readElement(in); e[0] != 0 || e.length != 2; e = readElement(in))
        content.write(e);
      writeLength(out, content.size());
      content.writeTo(out);
    }
    return out.toByteArray();
  }

  /** An object that writes exactly these bytes. */
  public static ASN1Object fromBytes(byte[] der)
  {
    return new Raw(der);
  }

  // An element kept as its bytes.
  private static class Raw implements ASN1Object
  {
    private byte[] enc;

    Raw(byte[] enc)
    {
      this.enc = enc;
    }

    public void input(InputStream in) throws IOException
    {
      enc = readElement(in);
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

  static int readByte(InputStream in) throws IOException
  {
    int b = in.read();
    if (b < 0)
      throw new EOFException("unexpected end of ASN.1 data");
    return b;
  }

  static byte[] readFully(InputStream in, int len) throws IOException
  {
    byte[] b = in.readNBytes(len);
    if (b.length != len)
      throw new EOFException("unexpected end of ASN.1 data");
    return b;
  }

  // Reads a length (X.690 8.1.3), copying its bytes to raw when given; -1 stands for indefinite.
  static int readLength(InputStream in, OutputStream raw) throws IOException
  {
    int b = readByte(in);
    if (raw != null)
      raw.write(b);
    if (b < 0x80)
      return b;
    if (b == 0x80)
      return -1;
    int n = b & 0x7f;
    if (n > 4)
      throw new IOException("ASN.1 length too large");
    int len = 0;
    for (int i = 0; i < n; i++) {
      int c = readByte(in);
      if (raw != null)
        raw.write(c);
      len = (len << 8) | c;
    }
    if (len < 0)
      throw new IOException("ASN.1 length too large");
    return len;
  }

  static void writeLength(OutputStream out, int len) throws IOException
  {
    if (len < 0x80) {
      out.write(len);
      return;
    }
    int n = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
    out.write(0x80 | n);
    for (int i = n - 1; i >= 0; i--)
      out.write(len >>> (8 * i));
  }

  /** The size of an encoding with a one-byte tag and content of len bytes. */
  static int encodedLength(int len)
  {
    return 1 + (len < 0x80 ? 1 : 1 + (32 - Integer.numberOfLeadingZeros(len) + 7) / 8) + len;
  }

  static byte[] encode(int tag, byte[] content)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
    out.write(tag);
    try {
      writeLength(out, content.length);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    out.write(content, 0, content.length);
    return out.toByteArray();
  }

  // Where the tag bytes of an encoding end.
  private static int tagEnd(byte[] enc)
  {
    int i = 1;
    if ((enc[0] & 0x1f) == 0x1f)
      while ((enc[i++] & 0x80) != 0);
    return i;
  }

  /** The content bytes of a definite-length encoding. */
  static byte[] content(byte[] enc)
  {
    int i = tagEnd(enc);
    int b = enc[i++] & 0xff;
    if (b > 0x80)
      i += b & 0x7f;
    return Arrays.copyOfRange(enc, i, enc.length);
  }

  /** Reads the next element, which must have the given one-byte tag, and returns its content. */
  static byte[] readContent(InputStream in, int tag, String name) throws IOException
  {
    byte[] enc = readElement(in);
    if ((enc[0] & 0xff) != tag)
      throw badTag(name, enc[0] & 0xff);
    return content(enc);
  }

  static IOException badTag(String name, int tag)
  {
    return new IOException("expected " + name + " but found tag 0x" + Integer.toHexString(tag));
  }

  // The encoding under context tag [n], its constructed bit kept.
  static byte[] retag(byte[] enc, int n)
  {
    int i = tagEnd(enc);
    byte[] out = new byte[enc.length - i + 1];
    out[0] = (byte) (0x80 | (enc[0] & 0x20) | n);
    System.arraycopy(enc, i, out, 1, enc.length - i);
    return out;
  }
}
