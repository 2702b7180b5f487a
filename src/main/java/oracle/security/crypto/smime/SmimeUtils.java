package oracle.security.crypto.smime;

import java.io.File;
import java.io.IOException;

import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.util.UnsyncByteArrayOutputStream;

/**
 * Static helpers for preparing MIME parts for signing and for matching signer certificates against
 * mail addresses.
 */
public class SmimeUtils
{

  /**
   * Fixes up the headers of a mime body part.
   * This method calls BodyPartUpdater() to do the work.
   */
  public static void updateHeaders( MimeBodyPart b ) 
    throws MessagingException
  {
    // Allocate a BodyPartUpdater to do the work
    new BodyPartUpdater(b);
  }

  /**
   * Canonicalize and gather up data from a MimeBodyParts
   */
  public static byte[] toBytes( MimeBodyPart b )
    throws MessagingException, IOException
  {
    // Canonicalize first so the written bytes carry CRLF line endings; this mutates b.
    canonicalize(b);  // fix up the line endings in the raw data
    // Setting the canonical text drops the content headers of the parts; write them anew.
    updateHeaders(b);
    UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream();
    b.writeTo(os);
    return os.toByteArray();
  }

  /**
   * Canonicalize and gather up data from a MimeBodyParts
   */
  public static byte[] toBytes( MimeBodyPart b, int bufferSize )
    throws MessagingException, IOException
  {
    canonicalize(b);  // fix up the line endings in the raw data
    updateHeaders(b);
    // bufferSize only sets the initial capacity; the bytes produced are the same as from
    // toBytes(b).
    UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream(bufferSize);
    
    b.writeTo(os);
    return os.toByteArray();
  }

  public static FileDataSource createFileDataSource(File file, String contentType)
  {
    if (contentType == null)
    {
      return new MultipartFileDataSource(file);
    } else {
      return new MultipartFileDataSource(file, contentType);
    }
  }

  public static FileDataSource createFileDataSource(String fileName, String contentType)
  {
    if (contentType == null)
    {
      return new MultipartFileDataSource(fileName);
    } else {
      return new MultipartFileDataSource(fileName, contentType);
    }
  }

  /**
   * Converts the line endings of the text content of a MIME part to CRLF,
   * descending into multipart and message content.
   * @param mimePart the MIME part to canonicalize.
   * @throws MessagingException if there is a problem reading/writing from the <code>mimePart</code>.
   */
  public static void canonicalize(MimePart mimePart)
    throws MessagingException
  {
    String ct = mimePart.getContentType();

    if ( ct == null )
    {
      return;
    }
    // Lower-cased so that type matching is case-insensitive; the lower-cased type is also what
    // setContent writes back for text parts.
    ct = ct.toLowerCase();

    try
    {
      if (ct.startsWith("text/")) 
      {
        mimePart.setContent(canonicalizeText((String) mimePart.getContent()), ct);
      } else if (ct.startsWith("multipart/")) {
        // Recurses into each MIME child; children that are not MimePart instances are left
        // unchanged.
        MimeMultipart mm = (MimeMultipart) mimePart.getContent();
    
        int count = mm.getCount();
        for (int i = 0; i < count; i++)
        {
          BodyPart bp = mm.getBodyPart(i);
          if (bp instanceof MimePart)
          {
            canonicalize((MimePart)bp);
          }
        }
      } else if (ct.startsWith("message/")) {
        // Only embedded content that is itself a MimePart is canonicalized; other message content
        // is left as is.
        Object obj = mimePart.getContent();
        if (obj instanceof MimePart)
        {
          canonicalize((MimePart) obj);
        }
      }
    } catch (IOException e) {
      // I/O failures while reading or replacing content are rethrown as MessagingException, the
      // only declared exception.
      throw new MessagingException(e.toString());
    }
    
  }

  /**
   * Rewrites every line break as CRLF. A lone CR, a lone LF and a CR LF pair each become exactly
   * one CRLF. For example "a\nb\r\nc\rd" (8 chars) becomes "a\r\nb\r\nc\r\nd" (10 chars). Other
   * characters are copied unchanged.
   */
  private static String canonicalizeText(String input)
  {
    boolean crThisChar = false;
    boolean prevCR = false;
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < input.length(); i++)
    {
      char thisChar = input.charAt(i);
      if (thisChar == '\r')
      {
        prevCR = true;
        crThisChar = true;
        // always append CRLF in place of a CR
        sb.append("\r\n");
      } else if (thisChar == '\n') {
        // an LF right after a CR is already covered by the CRLF appended for it
        if (prevCR)
        {
          prevCR = false;
        } else {
          sb.append("\r\n");
        }
      } else {
        sb.append(thisChar);
      }

      // clear CR when CRLF detected
      if (prevCR)
      {
        if (crThisChar)
        {
          crThisChar = false;
        } else {
          prevCR = false;   
        }
      }
    }

    return sb.toString();
  }
  
  static void checkEmailAddress(X509 signer, Address[] addresses)
    throws AuthenticationException
   {
     // The address comes from the certificate subject. Without one, no match is possible and
     // verification fails.
     String address = signer.getSubject().getEmail();
 
     if ( address == null )
     {
       throw new AuthenticationException("Certificate does not contain an email address.");
     }

     boolean found = false;

     for ( int i = 0; i < addresses.length; i++ )
     {
       String currentAddress = null;

       // for an InternetAddress compare only the mailbox address
       if ( addresses[i] instanceof InternetAddress )
       {
         // Only the mailbox part of an InternetAddress is compared, so a personal name in the
         // header does not prevent a match.
         currentAddress = ((InternetAddress)addresses[i]).getAddress();
       } else {
         currentAddress = addresses[i].toString();
       }

       // The match is an exact, case-sensitive string comparison, and the first match ends the
       // search.
       if ( address.equals(currentAddress) )
       {
         found = true;
         break;
       }
     }

     if ( ! found )
     {
       throw new AuthenticationException("E-mail address on certificate is not correct");
     }
   }
}
