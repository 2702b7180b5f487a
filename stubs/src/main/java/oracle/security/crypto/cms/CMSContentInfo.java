// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: a CMS content, read by its ContentInfo type.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

public abstract class CMSContentInfo
{
  /**
   * Reads one ContentInfo and builds the class that its content type names.
   */
  public static CMSContentInfo inputInstance(InputStream in) throws IOException
  {
    byte[] der = ASN1Utils.readElement(in);
    ASN1ObjectID type = new ASN1ObjectID(new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(der)));
    if (type.equals(CMS.id_signedData))
      return new CMSSignedDataContentInfo(new UnsyncByteArrayInputStream(der));
    if (type.equals(CMS.id_envelopedData))
      return new CMSEnvelopedDataContentInfo(new UnsyncByteArrayInputStream(der));
    if (type.equals(CMS.id_ct_compressedData))
      return new CMSCompressedDataContentInfo(new UnsyncByteArrayInputStream(der));
    if (type.equals(CMS.id_data))
      return new CMSDataContentInfo(new UnsyncByteArrayInputStream(der));
    throw new InvalidInputException("Unsupported CMS content type " + type);
  }

  public abstract ASN1ObjectID getContentType();

  /**
   * Reads a ContentInfo of the given type and returns a reader of its [0] EXPLICIT content, or
   * null when data has none.
   */
  static ASN1SequenceInputStream openContent(InputStream in, ASN1ObjectID type) throws IOException
  {
    ASN1SequenceInputStream ci =
      new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(ASN1Utils.readElement(in)));
    ASN1ObjectID found = new ASN1ObjectID(ci);
    if (!found.equals(type))
      throw new InvalidInputException("Expected content type " + type + ", got " + found);
    if (!ci.hasMoreData())
    {
      if (type.equals(CMS.id_data))
        return null;
      throw new InvalidInputException("No content in " + type);
    }
    ci.setCurrentTag(16);
    return new ASN1SequenceInputStream(ci);
  }
}
