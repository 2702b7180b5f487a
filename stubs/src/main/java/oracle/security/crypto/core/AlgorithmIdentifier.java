// Stand-in for the toolkit package oracle.security.crypto.core, which can't be had here: an X.509 AlgorithmIdentifier (OID, optional parameters).
package oracle.security.crypto.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * Two identifiers are equal when their OIDs are.
 */
public class AlgorithmIdentifier implements ASN1Object {
  private ASN1ObjectID oid;
  private ASN1Object params;

  public AlgorithmIdentifier(ASN1ObjectID oid) {
    this(oid, null);
  }

  public AlgorithmIdentifier(ASN1ObjectID oid, ASN1Object params) {
    this.oid = oid;
    this.params = params;
  }

  public AlgorithmIdentifier(InputStream in) throws IOException {
    input(in);
  }

  public ASN1ObjectID getOID() {
    return oid;
  }

  /** The parameters, or null when absent. */
  public ASN1Object getParameters() {
    return params;
  }

  public void input(InputStream in) throws IOException {
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(in);
    oid = new ASN1ObjectID(is);
    params = is.hasMoreData() ? ASN1Utils.inputASN1Object(is) : null;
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
    seq.addElement(oid);
    if (params != null)
      seq.addElement(params);
    return seq;
  }

  public boolean equals(Object o) {
    return o instanceof AlgorithmIdentifier && oid.equals(((AlgorithmIdentifier) o).oid);
  }

  public int hashCode() {
    return oid.hashCode();
  }

  public String toString() {
    return oid.toString();
  }
}
