// Stand-in for the toolkit package oracle.security.crypto.util, which can't be had here: input that can't be
// read or is not allowed.
package oracle.security.crypto.util;

import java.io.IOException;

public class InvalidInputException extends IOException
{
  public InvalidInputException(String message)
  {
    super(message);
  }

  public InvalidInputException(Throwable cause)
  {
    super(cause);
  }
}
