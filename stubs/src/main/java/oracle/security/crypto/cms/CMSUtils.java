// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: key identifiers (RFC 5280 4.2.1.2) and CMS reading helpers.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.SHA;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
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
}
