// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: a message digest chosen by OID, computed by the JDK.
package oracle.security.crypto.core;

import java.security.NoSuchAlgorithmException;

public class MessageDigest {
  private java.security.MessageDigest md;

  MessageDigest(java.security.MessageDigest md) {
    this.md = md;
  }

  /** MD5, SHA-1 and SHA-224/256/384/512, told apart by the identifier's OID. */
  public static MessageDigest getInstance(AlgorithmIdentifier algID)
    throws AlgorithmIdentifierException
  {
    String name;
    switch (algID.getOID().toString()) {
      case "1.2.840.113549.2.5":      name = "MD5"; break;
      case "1.3.14.3.2.26":           name = "SHA-1"; break;
      case "2.16.840.1.101.3.4.2.4":  name = "SHA-224"; break;
      case "2.16.840.1.101.3.4.2.1":  name = "SHA-256"; break;
      case "2.16.840.1.101.3.4.2.2":  name = "SHA-384"; break;
      case "2.16.840.1.101.3.4.2.3":  name = "SHA-512"; break;
      default:
        throw new AlgorithmIdentifierException("Unknown digest algorithm: " + algID);
    }
    try {
      return new MessageDigest(java.security.MessageDigest.getInstance(name));
    } catch (NoSuchAlgorithmException e) {
      throw new AlgorithmIdentifierException(e.toString());
    }
  }

  public byte[] computeDigest(byte[] data) {
    return md.digest(data);
  }

  /** The JDK name of the algorithm, such as "SHA-256". */
  public String getJCAName() {
    return md.getAlgorithm();
  }
}
