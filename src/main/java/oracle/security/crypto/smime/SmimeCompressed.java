package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.cms.CMSCompressedDataContentInfo;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * The SmimeCompressed class
 * of the Oracle S/MIME API.
 * <p>
 *
 * The SmimeCompressedData class is the implementation and the
 * object representation for a S/MIME Compressed-data which is a
 * <i>compressed-data</i> MIME object or any other MIME
 * object that was compressed and encapsulated into a <i>compressed-data</i>
 * MIME object. The SmimeCompressedData object supports MIME
 * <i>compressed-data</i> objects and methods for manipulating them.
 * <p>
 */
public class SmimeCompressed implements SmimeObject {
	/**
	 * Wrapped CMS compressed-data content; every accessor reads from it.
	 */
	private CMSCompressedDataContentInfo cd;

	/**
	 * Used when the CMS object is already parsed, as by the data-content handler.
	 */
	SmimeCompressed(CMSCompressedDataContentInfo cd) {
		this.cd = cd;
	}

  /**
   * Creates SmimeCompressed object for the given type.
   *
   * @param part the MIME body part which is to be contained in the
   *             compressed-data object.
   * @throws MessagingException message processing error
   * @throws IOException
   */
	public SmimeCompressed(MimeBodyPart part)
	  throws MessagingException, IOException {
	  this(part, Smime.id_alg_zlibCompress);
	}

  /**
   * Creates SmimeCompressed object for the given type.
   *
   * @param part the MIME body part which is to be contained in the
   *             compressed-data object.
	 * @param id the algorithm to be used for
	 *        compression.
   * @throws MessagingException message processing error
   * @throws IOException
   */
	public SmimeCompressed(MimeBodyPart part, AlgorithmIdentifier id)
	  throws MessagingException, IOException {
	  if (part == null) throw (new InvalidInputException("message content is empty"));

	  // Only the zlib algorithm is accepted; any other identifier is rejected before the part is
	  // touched.
	  if (!id.equals(Smime.id_alg_zlibCompress))
	    throw(new InvalidInputException("unsupported compression algorithm: " + id));

	  // Headers must be brought up to date first, or the serialized bytes would carry stale
	  // headers.
	  new BodyPartUpdater(part);
	  byte bytes[] = SmimeUtils.toBytes(part);

		// A part that serializes to nothing is rejected, as is a null part above.
		if ((bytes == null) || (bytes.length < 1))
			throw(new InvalidInputException("message content is empty"));

		try {
			this.cd = new CMSCompressedDataContentInfo(new CMSDataContentInfo(bytes), id);
		} 
		catch (AlgorithmIdentifierException e) {
			// Wraps the algorithm error so callers only see this input error from the constructor.
			throw(new InvalidInputException(e.toString()));
		}

	}

	/**
	 * Parses an encoded compressed-data object; no check on the compression algorithm is done
	 * here.
	 */
	public SmimeCompressed(InputStream in) throws IOException {
		this.cd = new CMSCompressedDataContentInfo(in);
	}

	CMSCompressedDataContentInfo getCD() {
		return cd;
	}

 /**
	* Executes the compressed data object and returns the MIME Body Part
	* contained therein. 
	*
	*
	* @return the body part contained in the compressed-data object.
	* @throws AlgorithmIdentifierException
	* @throws InvalidInputException
	* @throws MessagingException
	*/
	public MimeBodyPart getEnclosedBodyPart()
		throws AlgorithmIdentifierException,
			  InvalidInputException,
			  MessagingException {
		CMSDataContentInfo di;
		try {
			// The enclosed content must be plain data; any other CMS type fails the cast and is
			// reported as bad input.
			di = (CMSDataContentInfo) cd.getEnclosed();
		} catch (ClassCastException e) {
			throw(new InvalidInputException("Content-type 'data' expected"));
		}

		// The decompressed bytes are parsed as a complete MIME body part, headers included.
		return new MimeBodyPart(new UnsyncByteArrayInputStream(di.getData()));
	}

  /**
   * Gets the compression algorithm id from the compressed-data object.
   *
   * @return the AlgorithmIdentifier of the compression algorithm.
   */  
	public AlgorithmIdentifier getContentCompressionAlgID() {
		return cd.getCompressionAlgID();
	}

  /**
   * Constructs an appropriate content-type header based on this
   * object's contents and a given format flag.
	 *
	 * <dl>
	 *   <dt>modern</dt>
	 *   <dd>If <code>true</code>, a content-type header using the
	 *       application/pkcs7-mime type will be produced;
	 *       otherwise, a content-type header using the
	 *       application/x-pkcs7-mime type will be produced.</dd>
	 * </dl>
   *
   * @param modern modern flag
   * @return the content-type header
	 * @see #generateContentType()
   */
	public String generateContentType(boolean modern) {
		// Both forms share the smime-type and file name parameters; only the media type differs.
		if (modern)
	    return ("application/pkcs7-mime; smime-type=" +
		    "compressed-data; name=\"smime.p7m\"");
		else
	    return ("application/x-pkcs7-mime; smime-type=" +
		    "compressed-data; name=\"smime.p7m\"");
		}

	/**
	 * Generates a "modern" content-type header.
	 *
	 * @return A "modern" content-type header (using the application/pkcs7-mime
	 *         type)
	 * @see #generateContentType(boolean)
	 */
	public String generateContentType() {
		return generateContentType(true);
	}

	/**
	 * Write the <code>SmimeCompressed</code> object to an output stream.
	 * the <code>SmimeCompressed</code> object to an output stream for
	 * transport.
	 *
	 * @param os the output stream.
	 * @param encoding ignored.
	 * @throws IOException
	 * @throws MessagingException
	 */
	public void writeTo(OutputStream os, String encoding)
	  throws IOException, MessagingException {
	  // The encoding argument is not used; the CMS encoding is always written as is.
	  cd.output(os);
	}
}
