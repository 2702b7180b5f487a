// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: a set of attributes, such as CMS signed attributes.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;

/** SET OF Attribute; a type is held once, its values joined. Written in DER order. */
public class AttributeSet implements ASN1Object, Cloneable {
  private Vector attributes = new Vector();

  public AttributeSet() {
  }

  /** Adds value to the attribute of this type, which is made when absent. */
  public void addAttribute(ASN1ObjectID type, ASN1Object value) {
    Attribute attr = getAttribute(type);
    if (attr != null) {
      attr.getValues().addElement(value);
    } else {
      Vector values = new Vector();
      values.addElement(value);
      attributes.addElement(new Attribute(type, values));
    }
  }

  /** The attribute of this type, or null. */
  public Attribute getAttribute(ASN1ObjectID type) {
    for (int i = 0; i < attributes.size(); i++) {
      Attribute attr = (Attribute) attributes.elementAt(i);
      if (attr.getType().equals(type))
        return attr;
    }
    return null;
  }

  /** A copy that can be added to without changing this set. */
  public Object clone() {
    AttributeSet copy = new AttributeSet();
    for (int i = 0; i < attributes.size(); i++) {
      Attribute attr = (Attribute) attributes.elementAt(i);
      copy.attributes.addElement(new Attribute(attr.getType(), (Vector) attr.getValues().clone()));
    }
    return copy;
  }

  public void input(InputStream in) throws IOException {
    ASN1SetInputStream is = new ASN1SetInputStream(in);
    attributes = new Vector();
    while (is.hasMoreData())
      attributes.addElement(new Attribute(is));
    is.terminate();
  }

  public void output(OutputStream out) throws IOException {
    new ASN1Set(attributes).output(out);
  }

  public int length() {
    return new ASN1Set(attributes).length();
  }
}
