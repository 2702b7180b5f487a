/*
 * Holds a list of S/MIME capabilities, each an object identifier with optional parameters, and
 * encodes it as an ASN.1 sequence of sequences. Every add method and input append to the list and
 * then clear the cached encoding. toASN1Sequence rebuilds that encoding on the next output or
 * length call, so both calls see the same bytes while nothing is added between them. Input appends
 * decoded entries to any already present rather than replacing them.
 */
package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;

/**
 * The SmimeCapabilities class
 * of the Oracle S/MIME API.
 * <p>
 *
 * The SmimeCapabilities class is the implementation and the
 * object representation for an S/MIME Capabilities object.
 * The S/MIME Capabilities object is defined as follows:
 * <p>
 * 
 * <code>
 * SMIMECapabilities ::= SEQUENCE OF SMIMECapability
 * SMIMECapability  ::= SEQUENCE {
 *        capabilityID OBJECT IDENTIFIER,
 *        parameters ANY DEFINED BY capabilityID OPTIONAL }
 * </code>
 * <p>
 */
public class SmimeCapabilities implements ASN1Object {
  /**
   * Cached encoding of the capability list; null means it is stale and must be rebuilt by
   * toASN1Sequence.
   */
  private ASN1Sequence contents;
  private Vector capabilities = new Vector();


  public SmimeCapabilities() {
  }

  public void addCapability(ASN1ObjectID oid) {
    capabilities.addElement(new Capability(oid));
    update();
  }
  
  public void addCapability(ASN1ObjectID oid,
			    ASN1Object    parameters) {
    capabilities.addElement(new Capability(oid, parameters));
    update();
  }

  public void addCapability(AlgorithmIdentifier algId) {
    capabilities.addElement(new Capability(algId.getOID()));
    update();
  }

  public void addCapability(AlgorithmIdentifier algId,
			    int keyBits) {
    // The key size becomes the capability's ASN.1 integer parameter, so 128 bits encodes as the
    // OID followed by the integer 128.
    capabilities.addElement(new Capability(algId.getOID(), new ASN1Integer(keyBits)));
    update();
  }
  

  public void input(InputStream in) throws IOException {
    ASN1SequenceInputStream asin = new ASN1SequenceInputStream(in);
    while(asin.hasMoreData()) {
      ASN1SequenceInputStream seq = new ASN1SequenceInputStream(asin);
      ASN1ObjectID oid = new ASN1ObjectID(seq);
      ASN1Object parameters = null;
      // Parameters are read only if bytes remain in the inner sequence, so an entry holding just
      // an OID keeps null parameters.
      if (seq.hasMoreData()) 
         parameters = ASN1Utils.inputASN1Object(seq);
      // Ends the inner sequence so the outer loop's next read starts at the following capability.
      seq.terminate();

      if (parameters == null)
	capabilities.addElement(new Capability(oid));
      else 
	capabilities.addElement(new Capability(oid, parameters));
    }
    asin.terminate();
    update();    
  }

  public void output(OutputStream out) throws IOException {
    toASN1Sequence().output(out);
  }
  
  public int length() {
    return toASN1Sequence().length();
  }

  private void update() {
    contents = null;
  }

  private ASN1Sequence toASN1Sequence() {
    if (contents == null) {
      ASN1Sequence seq = new ASN1Sequence();
      int numCapabilities = capabilities.size();
      for (int i=0; i<numCapabilities; i++) {
	Capability c = (Capability) capabilities.elementAt(i);
	ASN1Sequence capability = new ASN1Sequence();
	capability.addElement(c.capabilityID);
	// Null parameters are left out, giving a one-element sequence with only the OID, which input
	// reads back as a capability without parameters.
	if (c.parameters != null) 
	  capability.addElement(c.parameters);
	seq.addElement(capability);
      }
      contents = seq;
    }
    return(contents);
  }


  private static class Capability {
    ASN1ObjectID capabilityID;
    ASN1Object parameters;
    Capability(ASN1ObjectID oid) {
      this(oid, null);
    }

    Capability(ASN1ObjectID oid, ASN1Object params) {
      this.capabilityID = oid;
      this.parameters = params;
    }
  }

}
