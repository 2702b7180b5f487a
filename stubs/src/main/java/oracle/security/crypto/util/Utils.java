// Stand-in for the toolkit package oracle.security.crypto.util, which can't be had here: DER bytes of a value,
// byte array comparison, hex and Base64 (through java.util.Base64).
package oracle.security.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import oracle.security.crypto.asn1.ASN1Object;

public class Utils
{
  private Utils()
  {
  }

  /** The DER encoding of the object. */
  public static byte[] toBytes(ASN1Object obj)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      obj.output(out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteArray();
  }

  /** True when both arrays hold the same bytes, or both are null. */
  public static boolean areEqual(byte[] a, byte[] b)
  {
    return Arrays.equals(a, b);
  }

  public static String toHexString(byte[] b)
  {
    return HexFormat.of().formatHex(b);
  }

  /** Base64 on one line, or in MIME lines ended by CRLF when multiline. */
  public static String toBase64(byte[] b, boolean multiline)
  {
    return multiline ? toBase64(b, "\r\n") : Base64.getEncoder().encodeToString(b);
  }

  /** Base64 in lines of 76 characters, each of them, the last too, ended by sep. */
  public static String toBase64(byte[] b, String sep)
  {
    String s = Base64.getMimeEncoder(76, sep.getBytes(StandardCharsets.US_ASCII)).encodeToString(b);
    return s.isEmpty() ? s : s + sep;
  }
}
