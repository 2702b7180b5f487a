// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: one GeneralName (RFC 5280 4.2.1.6), compared by its encoding.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.Utils;

/**
 * rfc822Name is [1] IA5String and directoryName [4] EXPLICIT Name; any other form read in is kept
 * as it was encoded.
 */
public class GeneralName {
  /** The name forms that can be made from a string. */
  public enum Type {
    RFC822_NAME(1);

    private final int tag;

    Type(int tag) {
      this.tag = tag;
    }
  }

  private static final int IA5_STRING = 22;

  private String rfc822Name;
  private X500Name directoryName;
  private byte[] encoding;

  public GeneralName(X500Name name) {
    Vector v = new Vector();
    v.addElement(name);
    directoryName = name;
    encoding = Utils.toBytes(new ASN1GenericConstructed(v, 4));
  }

  public GeneralName(Type type, String name) {
    rfc822Name = name;
    encoding = Utils.toBytes(new ASN1GenericPrimitive(new ASN1String(name, IA5_STRING), type.tag));
  }

  private GeneralName(byte[] encoding) {
    this.encoding = encoding;
  }

  /** Reads the next GeneralName from a stream positioned on it (inside a GeneralNames). */
  static GeneralName input(ASN1SequenceInputStream is) throws IOException {
    switch (is.getCurrentTag()) {
      case 1:
        is.setCurrentTag(IA5_STRING);
        return new GeneralName(Type.RFC822_NAME, ASN1String.inputValue(is));
      case 4:
        is.setCurrentTag(16);
        ASN1SequenceInputStream explicit = new ASN1SequenceInputStream(is);
        GeneralName gn = new GeneralName(new X500Name(explicit));
        explicit.terminate();
        return gn;
      default:
        return new GeneralName(ASN1Utils.readElement(is));
    }
  }

  /** The rfc822Name, or null for another form. */
  String getRFC822Name() {
    return rfc822Name;
  }

  byte[] getEncoding() {
    return encoding;
  }

  public boolean equals(Object o) {
    return o instanceof GeneralName && Arrays.equals(encoding, ((GeneralName) o).encoding);
  }

  public int hashCode() {
    return Arrays.hashCode(encoding);
  }

  public String toString() {
    if (rfc822Name != null)
      return "rfc822Name: " + rfc822Name;
    if (directoryName != null)
      return "directoryName: " + directoryName;
    return "[" + (encoding[0] & 31) + "]: " + Utils.toHexString(encoding);
  }
}
