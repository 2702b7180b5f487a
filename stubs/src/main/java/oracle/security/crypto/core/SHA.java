// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: the SHA-1 digest, computed by the JDK.
package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;

public class SHA extends MessageDigest {
  public SHA() {
    super(sha1());
  }

  private static java.security.MessageDigest sha1() {
    try {
      return java.security.MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      // Every JDK must have SHA-1 (see java.security.MessageDigest).
      throw new IllegalStateException(e);
    }
  }
}
