// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: the ESS Receipt content (RFC 2634 section 2.7).
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * Receipt ::= SEQUENCE { version INTEGER (1), contentType ContentType,
 *   signedContentIdentifier OCTET STRING, originatorSignatureValue OCTET STRING }
 */
public class ESSReceipt extends CMSContentInfo implements ASN1Object
{
  private ASN1ObjectID contentType;
  private byte[] signedContentIdentifier;
  private byte[] originatorSignatureValue;

  public ESSReceipt(ASN1ObjectID contentType, byte[] signedContentIdentifier,
                    byte[] originatorSignatureValue)
  {
    this.contentType = contentType;
    this.signedContentIdentifier = signedContentIdentifier;
    this.originatorSignatureValue = originatorSignatureValue;
  }

  /**
   * Reads the DER of a Receipt, as carried in a SignedData's eContent.
   */
  ESSReceipt(byte[] der) throws IOException
  {
    input(new UnsyncByteArrayInputStream(der));
  }

  public ASN1ObjectID getReceiptContentType()
  {
    return contentType;
  }

  public byte[] getSignedContentIdentifier()
  {
    return signedContentIdentifier;
  }

  public byte[] getOriginatorSignatureValue()
  {
    return originatorSignatureValue;
  }

  public ASN1ObjectID getContentType()
  {
    return CMS.id_ct_receipt;
  }

  public void input(InputStream in) throws IOException
  {
    ASN1SequenceInputStream s = new ASN1SequenceInputStream(in);
    int version = new ASN1Integer(s).intValue();
    if (version != 1)
      throw new InvalidInputException("Unsupported receipt version " + version);
    contentType = new ASN1ObjectID(s);
    signedContentIdentifier = ASN1OctetString.inputValue(s);
    originatorSignatureValue = ASN1OctetString.inputValue(s);
    s.terminate();
  }

  public void output(OutputStream os) throws IOException
  {
    toASN1Sequence().output(os);
  }

  public int length()
  {
    return toASN1Sequence().length();
  }

  private ASN1Sequence toASN1Sequence()
  {
    ASN1Sequence s = new ASN1Sequence();
    s.addElement(new ASN1Integer(1));
    s.addElement(contentType);
    s.addElement(new ASN1OctetString(signedContentIdentifier));
    s.addElement(new ASN1OctetString(originatorSignatureValue));
    return s;
  }
}
