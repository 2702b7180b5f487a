// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: an attribute, a type with a set of values (RFC 5652 5.3).
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1Utils;

/** Attribute ::= SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF AttributeValue } */
public class Attribute implements ASN1Object {
  private ASN1ObjectID type;
  private Vector values;

  /** values: a Vector of ASN1Object, kept (not copied). */
  Attribute(ASN1ObjectID type, Vector values) {
    this.type = type;
    this.values = values;
  }

  Attribute(InputStream in) throws IOException {
    input(in);
  }

  ASN1ObjectID getType() {
    return type;
  }

  /** The values, a Vector of ASN1Object. */
  public Vector getValues() {
    return values;
  }

  public void input(InputStream in) throws IOException {
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(in);
    type = new ASN1ObjectID(is);
    ASN1SetInputStream vs = new ASN1SetInputStream(is);
    values = new Vector();
    while (vs.hasMoreData())
      values.addElement(ASN1Utils.inputASN1Object(vs));
    vs.terminate();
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
    seq.addElement(type);
    seq.addElement(new ASN1Set(values));
    return seq;
  }
}
