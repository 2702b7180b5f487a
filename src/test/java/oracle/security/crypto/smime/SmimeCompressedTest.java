/*
 * Compresses a text part, carries it through roundTrip and checks that the algorithm read back is
 * ZLIB when none was given. It also checks that the text comes back with CRLF line endings, and
 * that an algorithm other than a compression algorithm is refused.
 */
package oracle.security.crypto.smime;

import static oracle.security.crypto.smime.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SmimeCompressedTest
{
  @Test
  public void compressesAndDecompressesAndRefusesAnotherAlgorithm() throws Exception
  {
    // Text repeated several times, which gives the compressor something to shrink.
    String text = "again and again and again and again and again\n";
    SmimeCompressed compressed = new SmimeCompressed(text(text));
    SmimeCompressed received = (SmimeCompressed) roundTrip(compressed);
    assertEquals(Smime.id_alg_zlibCompress, received.getContentCompressionAlgID());
    // Each "\n" in the original text comes back as "\r\n".
    assertEquals(text.replace("\n", "\r\n"), received.getEnclosedBodyPart().getContent());
    try {
      // SHA-1 is a digest identifier, so the constructor refuses it with InvalidInputException.
      new SmimeCompressed(text(text), Smime.sha_1);
      fail("SHA-1 is no compression");
    } catch (oracle.security.crypto.util.InvalidInputException expected) {}
  }
}
