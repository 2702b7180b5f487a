// Stand-in for the toolkit package oracle.security.crypto.util, which can't be had here: an input stream over
// a byte array (the JDK's ByteArrayInputStream does the work).
package oracle.security.crypto.util;

import java.io.ByteArrayInputStream;

public class UnsyncByteArrayInputStream extends ByteArrayInputStream
{
  public UnsyncByteArrayInputStream(byte[] buf)
  {
    super(buf);
  }
}
