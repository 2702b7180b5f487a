// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: CMS compressed-data (RFC 3274), zlib through java.util.zip.
package oracle.security.crypto.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

public class CMSCompressedDataContentInfo extends CMSContentInfo {
  private static final ASN1ObjectID id_alg_zlibCompress = new ASN1ObjectID("1.2.840.113549.1.9.16.3.8");

  private AlgorithmIdentifier compressionAlg;
  private ASN1ObjectID contentType = CMS.id_data;
  private byte[] compressed;

  public CMSCompressedDataContentInfo(CMSDataContentInfo data, AlgorithmIdentifier alg)
      throws AlgorithmIdentifierException {
    checkAlg(alg);
    compressionAlg = new AlgorithmIdentifier(id_alg_zlibCompress);
    Deflater deflater = new Deflater();
    deflater.setInput(data.getData());
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!deflater.finished())
      out.write(buf, 0, deflater.deflate(buf));
    deflater.end();
    compressed = out.toByteArray();
  }

  /** Reads a whole ContentInfo holding CompressedData. */
  public CMSCompressedDataContentInfo(InputStream in) throws IOException {
    ASN1SequenceInputStream explicit = openContent(in, CMS.id_ct_compressedData);
    ASN1SequenceInputStream cd = new ASN1SequenceInputStream(explicit);
    new ASN1Integer(cd);
    compressionAlg = new AlgorithmIdentifier(cd);
    ASN1SequenceInputStream eci = new ASN1SequenceInputStream(cd);
    contentType = new ASN1ObjectID(eci);
    if (eci.hasMoreData()) {
      eci.setCurrentTag(16);
      ASN1SequenceInputStream content = new ASN1SequenceInputStream(eci);
      compressed = ASN1OctetString.inputValue(content);
      content.terminate();
    }
    eci.terminate();
    cd.terminate();
    explicit.terminate();
  }

  public ASN1ObjectID getContentType() {
    return CMS.id_ct_compressedData;
  }

  public AlgorithmIdentifier getCompressionAlgID() {
    return compressionAlg;
  }

  /** Inflates the content and returns it as data. */
  public CMSContentInfo getEnclosed() throws AlgorithmIdentifierException, InvalidInputException {
    checkAlg(compressionAlg);
    if (compressed == null)
      return new CMSDataContentInfo();
    try {
      return new CMSDataContentInfo(
          new InflaterInputStream(new UnsyncByteArrayInputStream(compressed)).readAllBytes());
    } catch (IOException e) {
      throw new InvalidInputException(e);
    }
  }

  public void output(OutputStream os) throws IOException {
    ASN1Sequence eci = new ASN1Sequence();
    eci.addElement(contentType);
    if (compressed != null)
      eci.addElement(CMSUtils.explicit(new ASN1OctetString(compressed), 0));
    ASN1Sequence cd = new ASN1Sequence();
    cd.addElement(new ASN1Integer(0));
    cd.addElement(compressionAlg);
    cd.addElement(eci);
    ASN1Sequence ci = new ASN1Sequence();
    ci.addElement(CMS.id_ct_compressedData);
    ci.addElement(CMSUtils.explicit(cd, 0));
    ci.output(os);
  }

  private static void checkAlg(AlgorithmIdentifier alg) throws AlgorithmIdentifierException {
    if (!alg.getOID().equals(id_alg_zlibCompress))
      throw new AlgorithmIdentifierException("unsupported compression algorithm: " + alg);
  }
}
