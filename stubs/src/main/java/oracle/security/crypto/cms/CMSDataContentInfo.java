// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: CMS data content (RFC 5652 section 4).
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;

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
    ASN1SequenceInputStream wrapper = openContent(in, CMS.id_data);
    if (wrapper != null)
    {
      data = ASN1OctetString.inputValue(wrapper);
      wrapper.terminate();
    }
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
}
