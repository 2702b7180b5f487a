// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: an X.500 distinguished name, kept as its DER encoding.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;

/**
 * Name ::= SEQUENCE OF RelativeDistinguishedName, RelativeDistinguishedName ::= SET OF
 * AttributeTypeAndValue, AttributeTypeAndValue ::= SEQUENCE { type OID, value ANY } (RFC 5280).
 */
public class X500Name implements ASN1Object {
  /** PKCS #9 emailAddress */
  private static final ASN1ObjectID EMAIL_ADDRESS = new ASN1ObjectID("1.2.840.113549.1.9.1");

  private byte[] der;

  X500Name(InputStream in) throws IOException {
    input(in);
  }

  /** The first emailAddress attribute of the name, or null when it has none. */
  public String getEmail() {
    try {
      ASN1SequenceInputStream name = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(der));
      while (name.hasMoreData()) {
        ASN1SetInputStream rdn = new ASN1SetInputStream(name);
        while (rdn.hasMoreData()) {
          ASN1SequenceInputStream atv = new ASN1SequenceInputStream(rdn);
          ASN1ObjectID type = new ASN1ObjectID(atv);
          ASN1Object value = ASN1Utils.inputASN1Object(atv);
          atv.terminate();
          if (type.equals(EMAIL_ADDRESS) && value instanceof ASN1String)
            return ((ASN1String) value).getValue();
        }
        rdn.terminate();
      }
      name.terminate();
      return null;
    } catch (IOException e) {
      throw new IllegalStateException("Malformed name: " + e);
    }
  }

  public void input(InputStream in) throws IOException {
    der = ASN1Utils.readElement(in);
    if (der[0] != 0x30)
      throw new IOException("Name: SEQUENCE expected");
  }

  public void output(OutputStream out) throws IOException {
    out.write(der);
  }

  public int length() {
    return der.length;
  }

  public boolean equals(Object o) {
    return o instanceof X500Name && Arrays.equals(der, ((X500Name) o).der);
  }

  public int hashCode() {
    return Arrays.hashCode(der);
  }

  public String toString() {
    return new X500Principal(der).toString();
  }
}
