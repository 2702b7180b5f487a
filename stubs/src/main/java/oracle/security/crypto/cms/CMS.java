// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: CMS object identifiers (RFC 5652, 2634, 3274).
package oracle.security.crypto.cms;

import oracle.security.crypto.asn1.ASN1ObjectID;

public class CMS
{
  public static final ASN1ObjectID id_data = new ASN1ObjectID("1.2.840.113549.1.7.1");
  public static final ASN1ObjectID id_signedData = new ASN1ObjectID("1.2.840.113549.1.7.2");
  public static final ASN1ObjectID id_envelopedData = new ASN1ObjectID("1.2.840.113549.1.7.3");
  public static final ASN1ObjectID id_ct_compressedData = new ASN1ObjectID("1.2.840.113549.1.9.16.1.9");
  public static final ASN1ObjectID id_ct_receipt = new ASN1ObjectID("1.2.840.113549.1.9.16.1.1");
  public static final ASN1ObjectID id_contentType = new ASN1ObjectID("1.2.840.113549.1.9.3");
  public static final ASN1ObjectID id_messageDigest = new ASN1ObjectID("1.2.840.113549.1.9.4");
  public static final ASN1ObjectID id_signingTime = new ASN1ObjectID("1.2.840.113549.1.9.5");

  private CMS()
  {
  }
}
