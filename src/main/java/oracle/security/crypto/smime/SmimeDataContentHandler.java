package oracle.security.crypto.smime;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.mail.MessagingException;

import oracle.security.crypto.cert.CertificateRequest;
import oracle.security.crypto.cms.CMSCompressedDataContentInfo;
import oracle.security.crypto.cms.CMSContentInfo;
import oracle.security.crypto.cms.CMSEnvelopedDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.util.InvalidInputException;

/**
 * DataContentHandler for <code>x-pkcs7-mime</code> content-types.
 * <p>
 *
 * The MailCap file should include the following line:
 * <br>
 * <code>
 * application/x-pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler
 * </code>
 * <br>
 * or the following line:<br>
 * <code>
 *    application/pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler
 * </code>
 * <br>
 * or the following line:<br>
 * <code>
 * application/pkcs10;;x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler
 * </code>
 * <br>
 * or all three lines.
 * <p>
 *
 * The data-content handler produces the objects:
 *
 * <ul>
 *   <li> The SmimeSignedReceipt for SignedData CMS objects with smime-type "signed-receipt".</li>
 *   <li> The SmimeSigned for other SignedData CMS objects.</li>
 *   <li> The SmimeEnveloped for EnvelopedData CMS objects.</li>
 *   <li> The SmimeCompressed for CompressedData CMS objects.</li>
 *   <li> The CertificateRequest object for application/pkcs10 content types.</li>
 * </ul>
 */
public class SmimeDataContentHandler implements DataContentHandler {

  /**
   * No flavors are offered, so getTransferData below always fails.
   */
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[0];
  }
  
  public Object getTransferData(DataFlavor flavor, 
				DataSource ds)
    throws UnsupportedFlavorException 
  {
    throw new UnsupportedFlavorException(flavor);
  }
  
  public Object getContent(DataSource ds)
    throws IOException 
  {    
    try {
      MimeType mimeType = new MimeType(ds.getContentType());
      
      // Both media types go through the same parser; the CMS content type, not the MIME type,
      // picks the result class.
      if (mimeType.match("application/pkcs7-mime") ||
	  mimeType.match("application/x-pkcs7-mime")) 
      {
	// May be null; then signed data is never treated as a receipt.
	String smimeType = mimeType.getParameter("smime-type");


	CMSContentInfo cms = CMSContentInfo.inputInstance(ds.getInputStream());
	if (cms instanceof CMSSignedDataContentInfo) {
	  // Only the exact parameter value "signed-receipt" yields a receipt; any other signed data
	  // becomes SmimeSigned.
	  if (smimeType != null && smimeType.equals("signed-receipt"))
	    return new SmimeSignedReceipt((CMSSignedDataContentInfo) cms);
	  return new SmimeSigned((CMSSignedDataContentInfo) cms);
	}
	else if (cms instanceof CMSEnvelopedDataContentInfo)
	  return new SmimeEnveloped((CMSEnvelopedDataContentInfo) cms);
	else if (cms instanceof CMSCompressedDataContentInfo)
	  return new SmimeCompressed((CMSCompressedDataContentInfo) cms);
	else
	  throw(new InvalidInputException("Illegal CMS content type in S/MIME."));
      }
      else if (mimeType.match("application/pkcs7-signature") ||
	       mimeType.match("application/x-pkcs7-signature")) 
      {
	// A detached signature part is read straight as signed data, with no smime-type check.
	return new SmimeSigned(new CMSSignedDataContentInfo(ds.getInputStream()));
      }
      else if (mimeType.match("application/pkcs10") ||
	       mimeType.match("application/x-pkcs10")) 
      {
	return new CertificateRequest(ds.getInputStream());
      }
      else if (mimeType.match("multipart/signed")) 
      {
	// The whole data source is handed over, since the signed content and signature are separate
	// parts within it.
	return new SmimeMultipartSigned(ds);
      }

      // Reached only when no branch above matched the media type.
      throw(new InvalidInputException("Unrecognized MIME content type (" + mimeType + ").")); 
    } 
    catch (MimeTypeParseException e) {
      // Parse and mail errors are both rewrapped so the method only throws what it declares.
      throw(new InvalidInputException(e));
    } 
    catch (MessagingException e) 
    {
      throw(new InvalidInputException(e));
    } 
  }

  /**
   * Only S/MIME objects and certificate requests can be written; anything else is refused.
   */
  public void writeTo(Object obj, 
		      String mimeType, 
		      OutputStream os) 
    throws IOException 
  {
    // The MIME type string is passed on as the encoding argument of writeTo.
    if (obj instanceof SmimeObject) {
      try {
	((SmimeObject) obj).writeTo(os, mimeType);
      } 
      catch (MessagingException e) 
      {
	throw(new IOException(e.toString()));
      } 
    } 
    else if (obj instanceof CertificateRequest) 
    {
      ((CertificateRequest) obj).output(os);
    } 
    else
    {
      throw(new IOException("Object not supported by data content handler."));
    }
  }
}
