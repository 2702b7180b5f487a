// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a UTCTime or
// GeneralizedTime (X.690 11.7, 11.8), written in UTC to the second.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class ASN1Date implements ASN1Object
{
  private static final DateTimeFormatter UTC_TIME =
    DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);
  private static final DateTimeFormatter GENERALIZED_TIME =
    DateTimeFormatter.ofPattern("yyyyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);

  private Date value;
  private boolean generalized;
  // The text of the encoding, as read or as made.
  private String text;

  /** The date as a UTCTime. */
  public ASN1Date(Date value)
  {
    this(value, false);
  }

  /** The date as a GeneralizedTime when generalized is true, else as a UTCTime. */
  public ASN1Date(Date value, boolean generalized)
  {
    this.value = value;
    this.generalized = generalized;
    this.text = (generalized ? GENERALIZED_TIME : UTC_TIME).format(value.toInstant());
  }

  public ASN1Date(InputStream in) throws IOException
  {
    input(in);
  }

  public Date getValue()
  {
    return value;
  }

  public void input(InputStream in) throws IOException
  {
    byte[] enc = ASN1Utils.readElement(in);
    if (enc[0] != 0x17 && enc[0] != 0x18)
      throw ASN1Utils.badTag("UTCTime or GeneralizedTime", enc[0] & 0xff);
    generalized = enc[0] == 0x18;
    text = new String(ASN1Utils.content(enc), StandardCharsets.US_ASCII);
    value = parse(text, generalized);
  }

  // YY (UTCTime, 50..99 being 19xx) or YYYY, then MMDDHHMM, optional seconds, a fraction
  // (GeneralizedTime only), and Z, an offset +hhmm / -hhmm, or nothing (taken as UTC).
  private static Date parse(String s, boolean generalized) throws IOException
  {
    try {
      int i = generalized ? 4 : 2;
      int year = Integer.parseInt(s.substring(0, i));
      if (!generalized)
        year += year < 50 ? 2000 : 1900;
      int[] f = new int[5];
      f[0] = year;
      for (int k = 1; k < 5; k++, i += 2)
        f[k] = Integer.parseInt(s.substring(i, i + 2));
      int second = 0;
      int nanos = 0;
      if (i < s.length() && Character.isDigit(s.charAt(i))) {
        second = Integer.parseInt(s.substring(i, i + 2));
        i += 2;
      }
      if (generalized && i < s.length() && (s.charAt(i) == '.' || s.charAt(i) == ',')) {
        int j = ++i;
        while (j < s.length() && Character.isDigit(s.charAt(j)))
          j++;
        nanos = Integer.parseInt((s.substring(i, j) + "000000000").substring(0, 9));
        i = j;
      }
      ZoneOffset offset = i < s.length() ? ZoneOffset.of(s.substring(i)) : ZoneOffset.UTC;
      return Date.from(LocalDateTime.of(f[0], f[1], f[2], f[3], f[4], second, nanos).toInstant(offset));
    } catch (RuntimeException e) {
      throw new IOException("bad time value: " + s);
    }
  }

  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(generalized ? 0x18 : 0x17, text.getBytes(StandardCharsets.US_ASCII)));
  }

  public int length()
  {
    return ASN1Utils.encodedLength(text.length());
  }
}
