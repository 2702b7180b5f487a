// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: CMS enveloped-data (RFC 5652 section 6), RSA key transport and CBC content ciphers through javax.crypto.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.CipherException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

public class CMSEnvelopedDataContentInfo extends CMSContentInfo {
  private static final ASN1ObjectID rsaEncryption = new ASN1ObjectID("1.2.840.113549.1.1.1");

  // OID, JCA key algorithm, key size in bits
  private static final String[][] CIPHERS = {
    { "2.16.840.1.101.3.4.1.2", "AES", "128" },
    { "2.16.840.1.101.3.4.1.22", "AES", "192" },
    { "2.16.840.1.101.3.4.1.42", "AES", "256" },
    { "1.2.840.113549.3.7", "DESede", "168" },
  };

  private int version = 0;
  // every RecipientInfo as written, and the key transport ones known by issuer and serial
  private Vector<ASN1Object> recipientInfos = new Vector<>();
  private Vector<IssuerAndSerialNo> rids = new Vector<>();
  private Vector<byte[]> encryptedKeys = new Vector<>();
  private ASN1ObjectID contentType = CMS.id_data;
  private AlgorithmIdentifier contentEncryptionAlg;
  private byte[] encryptedContent;
  // known only when this object encrypted the content
  private SecretKey contentKey;

  /** Encrypts the data at once under a fresh content key and IV. */
  public CMSEnvelopedDataContentInfo(CMSDataContentInfo data, AlgorithmIdentifier contentEncryption)
      throws AlgorithmIdentifierException, CipherException {
    String[] c = cipherFor(contentEncryption);
    try {
      KeyGenerator kg = KeyGenerator.getInstance(c[1]);
      kg.init(Integer.parseInt(c[2]));
      contentKey = kg.generateKey();
      Cipher cipher = Cipher.getInstance(c[1] + "/CBC/PKCS5Padding");
      byte[] iv = new byte[cipher.getBlockSize()];
      new SecureRandom().nextBytes(iv);
      cipher.init(Cipher.ENCRYPT_MODE, contentKey, new IvParameterSpec(iv));
      encryptedContent = cipher.doFinal(data.getData());
      contentEncryptionAlg = new AlgorithmIdentifier(contentEncryption.getOID(), new ASN1OctetString(iv));
    } catch (GeneralSecurityException e) {
      throw new CipherException(e.toString());
    }
  }

  /** Reads a whole ContentInfo holding EnvelopedData. */
  public CMSEnvelopedDataContentInfo(InputStream in) throws IOException {
    ASN1SequenceInputStream explicit = openContent(in, CMS.id_envelopedData);
    ASN1SequenceInputStream ed = new ASN1SequenceInputStream(explicit);
    version = new ASN1Integer(ed).intValue();
    ASN1SetInputStream ris = new ASN1SetInputStream(ed);
    while (ris.hasMoreData()) {
      byte[] ri = ASN1Utils.readElement(ris);
      recipientInfos.addElement(ASN1Utils.fromBytes(ri));
      if (ri[0] != 0x30)
        continue;
      ASN1SequenceInputStream ktri = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(ri));
      new ASN1Integer(ktri);
      if (ktri.getCurrentTag() != 16)
        continue;
      IssuerAndSerialNo rid = new IssuerAndSerialNo(ktri);
      new AlgorithmIdentifier(ktri);
      rids.addElement(rid);
      encryptedKeys.addElement(ASN1OctetString.inputValue(ktri));
    }
    ris.terminate();
    ASN1SequenceInputStream eci = new ASN1SequenceInputStream(ed);
    contentType = new ASN1ObjectID(eci);
    contentEncryptionAlg = new AlgorithmIdentifier(eci);
    if (eci.hasMoreData()) {
      eci.setCurrentTag(4);
      encryptedContent = ASN1OctetString.inputValue(eci);
    }
    eci.terminate();
    ed.terminate();
    explicit.terminate();
  }

  public ASN1ObjectID getContentType() {
    return CMS.id_envelopedData;
  }

  /** Adds a recipient whose certificate key wraps the content key (RSA PKCS #1 v1.5). */
  public void addRecipient(X509 cert, AlgorithmIdentifier keyEncryption)
      throws AlgorithmIdentifierException, CipherException, InvalidKeyException {
    if (!keyEncryption.getOID().equals(rsaEncryption))
      throw new AlgorithmIdentifierException("unsupported key transport algorithm: " + keyEncryption);
    if (contentKey == null)
      throw new CipherException("content key not known");
    byte[] encryptedKey;
    try {
      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey().getKey());
      encryptedKey = rsa.doFinal(contentKey.getEncoded());
    } catch (java.security.InvalidKeyException e) {
      throw new InvalidKeyException(e.toString());
    } catch (GeneralSecurityException e) {
      throw new CipherException(e.toString());
    }
    IssuerAndSerialNo rid = new IssuerAndSerialNo(cert);
    ASN1Sequence ktri = new ASN1Sequence();
    ktri.addElement(new ASN1Integer(0));
    ktri.addElement(rid);
    ktri.addElement(new AlgorithmIdentifier(rsaEncryption, new ASN1Null()));
    ktri.addElement(new ASN1OctetString(encryptedKey));
    recipientInfos.addElement(ktri);
    rids.addElement(rid);
    encryptedKeys.addElement(encryptedKey);
  }

  /** Unwraps the content key of the recipient named by the certificate and decrypts the content. */
  public CMSContentInfo getEnclosed(PrivateKey key, X509 cert)
      throws AlgorithmIdentifierException, CipherException, InvalidKeyException,
        UnknownRecipientException {
    int i = rids.indexOf(new IssuerAndSerialNo(cert));
    if (i < 0)
      throw new UnknownRecipientException("not a recipient: " + cert.getSubject());
    String[] c = cipherFor(contentEncryptionAlg);
    ASN1Object params = contentEncryptionAlg.getParameters();
    if (params == null)
      throw new AlgorithmIdentifierException("no IV in " + contentEncryptionAlg);
    try {
      byte[] iv = ASN1OctetString.inputValue(new UnsyncByteArrayInputStream(Utils.toBytes(params)));
      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.DECRYPT_MODE, key.getKey());
      SecretKeySpec k = new SecretKeySpec(rsa.doFinal(encryptedKeys.elementAt(i)), c[1]);
      Cipher cipher = Cipher.getInstance(c[1] + "/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
      return new CMSDataContentInfo(cipher.doFinal(encryptedContent));
    } catch (IOException e) {
      throw new AlgorithmIdentifierException("bad IV in " + contentEncryptionAlg);
    } catch (java.security.InvalidKeyException e) {
      throw new InvalidKeyException(e.toString());
    } catch (GeneralSecurityException e) {
      throw new CipherException(e.toString());
    }
  }

  public AlgorithmIdentifier getContentEncryptionAlgID() {
    return contentEncryptionAlg;
  }

  /** The recipients known by issuer and serial number, as IssuerAndSerialNo. */
  public Enumeration recipients() {
    return rids.elements();
  }

  public byte[] getEncryptedContent() {
    return encryptedContent;
  }

  public void output(OutputStream os) throws IOException {
    ASN1Sequence eci = new ASN1Sequence();
    eci.addElement(contentType);
    eci.addElement(contentEncryptionAlg);
    if (encryptedContent != null)
      eci.addElement(new ASN1GenericPrimitive(new ASN1OctetString(encryptedContent), 0));
    ASN1Sequence ed = new ASN1Sequence();
    ed.addElement(new ASN1Integer(version));
    ed.addElement(new ASN1Set(recipientInfos));
    ed.addElement(eci);
    ASN1Sequence ci = new ASN1Sequence();
    ci.addElement(CMS.id_envelopedData);
    ci.addElement(CMSUtils.explicit(ed, 0));
    ci.output(os);
  }

  private static String[] cipherFor(AlgorithmIdentifier alg) throws AlgorithmIdentifierException {
    for (String[] c : CIPHERS)
      if (c[0].equals(alg.getOID().toString()))
        return c;
    throw new AlgorithmIdentifierException("unsupported content encryption algorithm: " + alg);
  }
}
