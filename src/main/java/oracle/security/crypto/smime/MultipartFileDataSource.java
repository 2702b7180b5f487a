/*
 * Wraps a file as a data source whose reported content type is replaced by a fixed header whenever
 * the file's own type starts with "multipart"; all other types pass through unchanged. The
 * two-argument constructors take the replacement header, and the one-argument ones use a default
 * multipart/signed header.
 */
package oracle.security.crypto.smime;

import java.io.File;

import javax.activation.FileDataSource;

/**
 * This class makes a multipart file look like a multipart/signed
 * by replacing its multipart content-type with the given header.
 */
class MultipartFileDataSource extends FileDataSource
{
  private final String contentTypeHeader;

  private static final String DEFAULT_CONTENT_TYPE_HEADER =
  "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"SMS:FZUGIiu8BpSU1eqjxkVdZeLSFJk=\"";

  public MultipartFileDataSource(File file) {
    this(file, DEFAULT_CONTENT_TYPE_HEADER);
  }

  public MultipartFileDataSource(File file, String contentTypeHeader) {
    super(file);
    this.contentTypeHeader = contentTypeHeader;
  }

  public MultipartFileDataSource(String filename) {
    this(filename, DEFAULT_CONTENT_TYPE_HEADER);
  }

  public MultipartFileDataSource(String filename, String contentTypeHeader) {
    super(filename);
    this.contentTypeHeader = contentTypeHeader;
  }

  public String getContentType() {
    String superContentType = super.getContentType();
    // The check is case-sensitive, so a type reported as "Multipart/mixed" is returned unchanged.
    if (superContentType.startsWith("multipart")) 
      return contentTypeHeader;
    else
      return superContentType;
  }
}
