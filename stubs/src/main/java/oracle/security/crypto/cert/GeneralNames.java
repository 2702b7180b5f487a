// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: GeneralNames ::= SEQUENCE OF GeneralName (RFC 5280 4.2.1.6).
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;

public class GeneralNames implements ASN1Object {
  private Vector names = new Vector();

  public GeneralNames(InputStream in) throws IOException {
    input(in);
  }

  public GeneralNames(GeneralName name) {
    names.addElement(name);
  }

  public GeneralNames(String rfc822Name) {
    this(new GeneralName(GeneralName.Type.RFC822_NAME, rfc822Name));
  }

  public GeneralNames(X500Name name) {
    this(new GeneralName(name));
  }

  /** The directoryName followed by the rfc822Name. */
  public GeneralNames(X500Name name, String rfc822Name) {
    this(name);
    names.addElement(new GeneralName(GeneralName.Type.RFC822_NAME, rfc822Name));
  }

  /** A Vector of GeneralName. */
  public Vector getGeneralNames() {
    return names;
  }

  /** A Vector of String, the rfc822Names among the names. */
  public Vector getRFC822Names() {
    Vector v = new Vector();
    for (int i = 0; i < names.size(); i++) {
      String s = ((GeneralName) names.elementAt(i)).getRFC822Name();
      if (s != null)
        v.addElement(s);
    }
    return v;
  }

  public void input(InputStream in) throws IOException {
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(in);
    names = new Vector();
    while (is.hasMoreData())
      names.addElement(GeneralName.input(is));
    is.terminate();
  }

  public void output(OutputStream out) throws IOException {
    toASN1Sequence().output(out);
  }

  public int length() {
    return toASN1Sequence().length();
  }

  private ASN1Sequence toASN1Sequence() {
    ASN1Sequence seq = new ASN1Sequence();
    for (int i = 0; i < names.size(); i++)
      seq.addElement(ASN1Utils.fromBytes(((GeneralName) names.elementAt(i)).getEncoding()));
    return seq;
  }

  public boolean equals(Object o) {
    return o instanceof GeneralNames && names.equals(((GeneralNames) o).names);
  }

  public int hashCode() {
    return names.hashCode();
  }

  public String toString() {
    return names.toString();
  }
}
