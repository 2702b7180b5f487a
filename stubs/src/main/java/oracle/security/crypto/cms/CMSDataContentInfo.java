// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: CMS data content (RFC 5652 section 4).
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

public class CMSDataContentInfo extends CMSContentInfo
{
  /** The octets; null when degenerate (no content). */
  private byte[] data;

  /**
   * A degenerate data content, with no octets.
   */
  public CMSDataContentInfo()
  {
  }

  public CMSDataContentInfo(byte[] data)
  {
    this.data = data;
  }

  /**
   * Reads a ContentInfo of type data.
   */
  public CMSDataContentInfo(InputStream in) throws IOException
  {
    ASN1SequenceInputStream ci =
      new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(ASN1Utils.readElement(in)));
    ASN1ObjectID type = new ASN1ObjectID(ci);
    if (!type.equals(CMS.id_data))
      throw new InvalidInputException("Expected data content, got " + type);
    if (ci.hasMoreData())
    {
      ci.setCurrentTag(16);
      ASN1SequenceInputStream wrapper = new ASN1SequenceInputStream(ci);
      data = ASN1OctetString.inputValue(wrapper);
      wrapper.terminate();
    }
    ci.terminate();
  }

  public byte[] getData()
  {
    return data;
  }

  public boolean isDegenerate()
  {
    return data == null;
  }

  public ASN1ObjectID getContentType()
  {
    return CMS.id_data;
  }

  /**
   * Writes the ContentInfo.
   */
  public void output(OutputStream os) throws IOException
  {
    ASN1Sequence ci = new ASN1Sequence();
    ci.addElement(CMS.id_data);
    if (data != null)
      ci.addElement(CMSUtils.explicit(new ASN1OctetString(data), 0));
    ci.output(os);
  }
}
