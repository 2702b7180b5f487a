// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: key identifiers (RFC 5280 4.2.1.2) and CMS reading helpers.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.SHA;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;
import oracle.security.crypto.util.Utils;

public class CMSUtils
{
  private CMSUtils()
  {
  }

  /**
   * SHA-1 of the subjectPublicKey bits of the certificate (RFC 5280 4.2.1.2, method 1).
   */
  public static byte[] generateSPKI160(X509 cert)
  {
    try
    {
      ASN1SequenceInputStream spki = new ASN1SequenceInputStream(
        new UnsyncByteArrayInputStream(cert.getCertificate().getPublicKey().getEncoded()));
      ASN1Utils.readElement(spki);
      // Read the BIT STRING as an OCTET STRING, then drop its unused-bits byte.
      spki.setCurrentTag(4);
      byte[] bits = ASN1OctetString.inputValue(spki);
      byte[] key = new byte[bits.length - 1];
      System.arraycopy(bits, 1, key, 0, key.length);
      return new SHA().computeDigest(key);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("Bad subject public key info: " + e);
    }
  }

  /**
   * The four bits 0100 followed by the low 60 bits of the SHA-1 of the subjectPublicKey bits
   * (RFC 5280 4.2.1.2, method 2).
   */
  public static byte[] generateSPKI64(X509 cert)
  {
    byte[] hash = generateSPKI160(cert);
    byte[] id = new byte[8];
    System.arraycopy(hash, hash.length - 8, id, 0, 8);
    id[0] = (byte) (0x40 | (id[0] & 0x0f));
    return id;
  }

  /**
   * The octets that a signature's message digest covers: the data, or the DER of a receipt.
   */
  static byte[] contentBytes(CMSContentInfo content)
  {
    if (content instanceof ESSReceipt)
      return Utils.toBytes((ESSReceipt) content);
    byte[] data = ((CMSDataContentInfo) content).getData();
    return data == null ? new byte[0] : data;
  }

  /**
   * An EXPLICIT context tag [n] around the object.
   */
  static ASN1Object explicit(ASN1Object o, int n)
  {
    Vector v = new Vector();
    v.addElement(o);
    return new ASN1GenericConstructed(v, n);
  }

  /**
   * Reads one BER element and gives it back with definite lengths, a constructed OCTET STRING
   * joined into one primitive OCTET STRING. DER input comes back unchanged.
   */
  static byte[] readDER(InputStream in) throws IOException
  {
    UnsyncByteArrayOutputStream out = new UnsyncByteArrayOutputStream();
    if (copy(in, out, false) < 0)
      throw new InvalidInputException("Unexpected end-of-contents");
    return out.toByteArray();
  }

  /**
   * Copies one element; with bare set, only its content octets. Returns the number of bytes read,
   * or -1 for an end-of-contents marker.
   */
  private static int copy(InputStream in, OutputStream out, boolean bare) throws IOException
  {
    int tag = next(in);
    int len = next(in);
    int used = 2;
    if (tag == 0 && len == 0)
      return -1;
    if ((tag & 0x1f) == 0x1f)
      throw new InvalidInputException("High tag numbers are not supported");
    if (len == 0x80)
    {
      len = -1;
    }
    else if (len > 0x80)
    {
      int n = len & 0x7f;
      if (n > 4)
        throw new InvalidInputException("Length too large");
      len = 0;
      for (int i = 0; i < n; i++)
        len = (len << 8) | next(in);
      used += n;
      if (len < 0)
        throw new InvalidInputException("Length too large");
    }
    byte[] body;
    if ((tag & 0x20) == 0)
    {
      if (len < 0)
        throw new InvalidInputException("Indefinite length on a primitive element");
      body = in.readNBytes(len);
      if (body.length != len)
        throw new InvalidInputException("Unexpected end of input");
      used += len;
    }
    else
    {
      UnsyncByteArrayOutputStream parts = new UnsyncByteArrayOutputStream();
      int taken = 0;
      while (len < 0 || taken < len)
      {
        int n = copy(in, parts, tag == 0x24);
        if (n < 0)
        {
          if (len >= 0)
            throw new InvalidInputException("Unexpected end-of-contents");
          taken += 2;
          break;
        }
        taken += n;
      }
      if (len >= 0 && taken != len)
        throw new InvalidInputException("Element overruns its length");
      used += taken;
      body = parts.toByteArray();
      if (tag == 0x24)
        tag = 0x04;
    }
    if (!bare)
    {
      out.write(tag);
      writeLength(out, body.length);
    }
    out.write(body);
    return used;
  }

  private static int next(InputStream in) throws IOException
  {
    int b = in.read();
    if (b < 0)
      throw new InvalidInputException("Unexpected end of input");
    return b;
  }

  private static void writeLength(OutputStream out, int len) throws IOException
  {
    if (len < 0x80)
    {
      out.write(len);
      return;
    }
    int n = 0;
    for (int v = len; v != 0; v >>>= 8)
      n++;
    out.write(0x80 | n);
    for (int i = n - 1; i >= 0; i--)
      out.write(len >>> (8 * i));
  }
}
