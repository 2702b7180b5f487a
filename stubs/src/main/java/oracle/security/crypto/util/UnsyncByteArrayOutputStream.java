// Stand-in for the toolkit package oracle.security.crypto.util, which can't be had here: an output stream into
// a growing byte array (the JDK's ByteArrayOutputStream does the work).
package oracle.security.crypto.util;

import java.io.ByteArrayOutputStream;

public class UnsyncByteArrayOutputStream extends ByteArrayOutputStream
{
  public UnsyncByteArrayOutputStream()
  {
  }

  public UnsyncByteArrayOutputStream(int size)
  {
    super(size);
  }
}
