// Stand-in for the toolkit package oracle.security.crypto.asn1, which can't be had here: a UTCTime or
// GeneralizedTime (X.690 11.7, 11.8), written in UTC to the second.
package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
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

  /** The date as a UTCTime, or as a GeneralizedTime outside 1950 to 2049 (RFC 5652 11.3). */
  public ASN1Date(Date value)
  {
    this(value, value.toInstant().atZone(ZoneOffset.UTC).getYear() < 1950
                || value.toInstant().atZone(ZoneOffset.UTC).getYear() > 2049);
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

  // YYMMDDHHMMSSZ (UTCTime, 50..99 being 19xx) or YYYYMMDDHHMMSSZ, as DER writes them.
  private static Date parse(String s, boolean generalized) throws IOException
  {
    try {
      String full = generalized ? s : (Integer.parseInt(s.substring(0, 2)) < 50 ? "20" : "19") + s;
      return Date.from(Instant.from(GENERALIZED_TIME.parse(full)));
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
