// Stand-in for the toolkit package oracle.security.crypto.cert, which can't be had here: a PolicyInformation (RFC 5280 4.2.1.4), kept as read.
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * PolicyInformation ::= SEQUENCE { policyIdentifier CertPolicyId,
 *   policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }
 */
public class X509PolicyInformation implements ASN1Object {
  private byte[] encoding;
  private ASN1ObjectID policyIdentifier;
  private byte[] policyQualifiers;

  public X509PolicyInformation(InputStream in) throws IOException {
    input(in);
  }

  public void input(InputStream in) throws IOException {
    encoding = ASN1Utils.readElement(in);
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(encoding));
    policyIdentifier = new ASN1ObjectID(is);
    policyQualifiers = null;
    if (is.hasMoreData()) {
      if (is.getCurrentTag() != 16)
        throw new IOException("PolicyInformation: SEQUENCE of policyQualifiers expected");
      policyQualifiers = ASN1Utils.readElement(is);
    }
    is.terminate();
  }

  public void output(OutputStream out) throws IOException {
    out.write(encoding);
  }

  public int length() {
    return encoding.length;
  }

  public String toString() {
    return "Policy: " + policyIdentifier
      + (policyQualifiers == null ? "" : ", Qualifiers: " + Utils.toHexString(policyQualifiers));
  }
}
