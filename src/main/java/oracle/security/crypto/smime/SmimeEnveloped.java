package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSEnvelopedDataContentInfo;
import oracle.security.crypto.cms.UnknownRecipientException;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.CipherException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * The SmimeEnveloped class
 * of the Oracle S/MIME API.
 * <p>
 *
 * The SmimeEnveloped class is the implementation and the
 * object representation for a S/MIME Enveloped-data which is a
 * <i>enveloped-data</i> MIME object or any other MIME
 * object that was encrypted and encapsulated into a <i>enveloped-data</i>
 * MIME object. The SmimeEnvelopedData object supports MIME
 * <i>enveloped-data</i> objects and methods for manipulating them.
 * <p>
 */
public class SmimeEnveloped implements SmimeObject {
	/**
	 * Wrapped CMS enveloped-data content; every accessor reads from it.
	 */
	private CMSEnvelopedDataContentInfo ed;

	/**
	 * Used when the CMS object is already parsed, as by the data-content handler.
	 */
	SmimeEnveloped(CMSEnvelopedDataContentInfo ed) {
		this.ed = ed;
	}

  /**
   * Creates SmimeEnveloped object for the given type.
   *
   * @param part the MIME body part which is to be contained in the
   *             enveloped-data object.
   * @param id the encryption algorithm to be used for
   *        the encryption.
   * @throws MessagingException message processing error
   * @throws IOException
   */
	public SmimeEnveloped(MimeBodyPart part, AlgorithmIdentifier id)
	  throws MessagingException, IOException {
	  // A null part is rejected here; an empty serialization is rejected after conversion.
	  if (part == null) throw (new InvalidInputException("message content is empty"));

	  // Headers must be made current before serialization, or the encrypted bytes would carry
	  // stale headers.
	  new BodyPartUpdater(part);
	  byte bytes[] = SmimeUtils.toBytes(part);

		if ((bytes == null) || (bytes.length < 1))
			throw(new InvalidInputException("message content is empty"));

		try {
			// Encrypts the serialized part with the given content algorithm; recipients are added
			// separately through addRecipient.
			this.ed = new CMSEnvelopedDataContentInfo(new CMSDataContentInfo(bytes), id);
		} 
		catch (AlgorithmIdentifierException e) {
			// Both algorithm and cipher failures surface to the caller as an input error with the
			// original message text.
			throw(new InvalidInputException(e.toString()));
		} 
		catch (CipherException e) {
			throw(new InvalidInputException(e.toString()));
		}

	}

	/**
	 * Parses an encoded enveloped-data object as received.
	 */
	public SmimeEnveloped(InputStream in) throws IOException {
		this.ed = new CMSEnvelopedDataContentInfo(in);
	}

	CMSEnvelopedDataContentInfo getED() {
		return ed;
	}

	public MimeBodyPart getEnclosedBodyPart(PrivateKey pk,
		     X509 cert)
		throws AlgorithmIdentifierException,
			InvalidKeyException,
			CipherException,
			UnknownRecipientException,
			InvalidInputException,
			MessagingException {
		CMSDataContentInfo di;
		try {
			// The key and certificate select the recipient entry; decrypted content that is not
			// plain data is reported as bad input.
			di = (CMSDataContentInfo) ed.getEnclosed(pk, cert);
		} catch (ClassCastException e) {
			throw(new InvalidInputException("Content-type 'data' expected"));
		}

		// The decrypted bytes are parsed as a complete MIME body part, headers included.
		return new MimeBodyPart(new UnsyncByteArrayInputStream(di.getData()));
	}

	public AlgorithmIdentifier getContentEncryptionAlgID() {
		return ed.getContentEncryptionAlgID();
	}

  public Enumeration recipients() {
    // Returns null rather than failing when no enveloped data is held.
    if (ed == null)
      return null;
    return ed.recipients();
  }

  public byte[] getEncryptedContent() {
    return ed.getEncryptedContent();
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
		    "enveloped-data; name=\"smime.p7m\"");
		else
	    return ("application/x-pkcs7-mime; smime-type=" +
		    "enveloped-data; name=\"smime.p7m\"");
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

	public void addRecipient(X509 recipient)
	  throws AlgorithmIdentifierException,CipherException,InvalidKeyException {
	  // The key transport algorithm is taken from the recipient certificate's own public key.
	  ed.addRecipient(recipient, recipient.getPublicKey().getAlgID());
	}

	public void addRecipient(X509 recipient, AlgorithmIdentifier algId)
	  throws AlgorithmIdentifierException,CipherException,InvalidKeyException {
	  ed.addRecipient(recipient, algId);
	}
  
	
	/**
	 * Write the <code>SmimeEnveloped</code> object to an output stream.
	 * the <code>SmimeEnveloped</code> object to an output stream for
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
	  ed.output(os);
	}

}
