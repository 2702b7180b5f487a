// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: a CMS SignerInfo (RFC 5652 section 5.3), signed and checked through java.security.Signature.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.List;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

public class CMSSignerInfo
{
  /** The last arc of rsaEncryption and of the hash-with-RSA identifiers (PKCS #1, 1.2.840.113549.1.1.x). */
  private static final List<String> RSA_ARCS = List.of("1", "4", "5", "11", "12", "13", "14");

  private X500Name issuer;
  private BigInteger serialNo;
  private AlgorithmIdentifier digestAlgID;
  private AlgorithmIdentifier digestEncryptionAlgID;
  private AttributeSet signedAttributes;
  /** The DER SET of the signed attributes that the signature covers; null when there are none. */
  private byte[] signedBytes;
  private byte[] encryptedDigest;
  /** The whole SignerInfo encoding, as written out. */
  private byte[] encoding;

  /**
   * Signs the content. The signed attributes are the given ones plus contentType and
   * messageDigest, and the signature covers their DER SET.
   */
  public CMSSignerInfo(CMSContentInfo content, AttributeSet signed, PrivateKey key, X509 cert,
                       AlgorithmIdentifier digest, AlgorithmIdentifier digestEncryption,
                       AttributeSet unsigned)
    throws AlgorithmIdentifierException, InvalidKeyException, SignatureException
  {
    issuer = cert.getIssuer();
    serialNo = cert.getSerialNo();
    digestAlgID = digest;
    digestEncryptionAlgID = digestEncryption;
    signedAttributes = (signed == null) ? new AttributeSet() : (AttributeSet) signed.clone();
    signedAttributes.addAttribute(CMS.id_contentType, content.getContentType());
    signedAttributes.addAttribute(CMS.id_messageDigest, new ASN1OctetString(
      MessageDigest.getInstance(digest).computeDigest(CMSUtils.contentBytes(content))));
    signedBytes = Utils.toBytes(signedAttributes);
    try
    {
      // Held as a receiver reads them, so the attribute values come back typed (ASN1Sequence...).
      signedAttributes = new AttributeSet();
      signedAttributes.input(new UnsyncByteArrayInputStream(signedBytes));
      java.security.Signature s =
        java.security.Signature.getInstance(signatureName(digest, digestEncryption));
      s.initSign(key.getKey());
      s.update(signedBytes);
      encryptedDigest = s.sign();
    }
    catch (java.security.InvalidKeyException e)
    {
      throw new InvalidKeyException(e.toString());
    }
    catch (GeneralSecurityException | IOException e)
    {
      throw new SignatureException(e.toString());
    }

    ASN1Sequence si = new ASN1Sequence();
    si.addElement(new ASN1Integer(1));
    si.addElement(new IssuerAndSerialNo(cert));
    si.addElement(digest);
    si.addElement(ASN1Utils.fromBytes(retag(signedBytes, 0xa0)));
    si.addElement(digestEncryption);
    si.addElement(new ASN1OctetString(encryptedDigest));
    if (unsigned != null)
      si.addElement(ASN1Utils.addImplicitTag(unsigned, 1));
    encoding = Utils.toBytes(si);
  }

  /**
   * Reads a SignerInfo encoding; it is written back as read.
   */
  CMSSignerInfo(byte[] der) throws IOException
  {
    encoding = der;
    ASN1SequenceInputStream s = new ASN1SequenceInputStream(new UnsyncByteArrayInputStream(der));
    new ASN1Integer(s);
    if (s.getCurrentTag() != 16)
      throw new InvalidInputException("Only issuerAndSerialNumber signer identifiers are supported");
    IssuerAndSerialNo sid = new IssuerAndSerialNo(s);
    issuer = sid.getIssuer();
    serialNo = sid.getSerialNo();
    digestAlgID = new AlgorithmIdentifier(s);
    signedAttributes = new AttributeSet();
    if (s.getCurrentTag() == 0)
    {
      // Kept as received: the signature covers these bytes under the SET tag.
      signedBytes = retag(ASN1Utils.readElement(s), 0x31);
      signedAttributes.input(new UnsyncByteArrayInputStream(signedBytes));
    }
    digestEncryptionAlgID = new AlgorithmIdentifier(s);
    encryptedDigest = ASN1OctetString.inputValue(s);
    while (s.hasMoreData())
      ASN1Utils.readElement(s);
    s.terminate();
  }

  /**
   * The signed attributes; empty when a received SignerInfo had none.
   */
  public AttributeSet getSignedAttributes()
  {
    return signedAttributes;
  }

  public byte[] getEncryptedDigest()
  {
    return encryptedDigest;
  }

  public AlgorithmIdentifier getDigestAlgID()
  {
    return digestAlgID;
  }

  public X500Name getIssuer()
  {
    return issuer;
  }

  public BigInteger getSerialNo()
  {
    return serialNo;
  }

  /**
   * Checks the content's digest against the messageDigest attribute and the signature with the
   * key.
   */
  public void verifySignature(CMSContentInfo content, PublicKey key)
    throws AuthenticationException
  {
    try
    {
      byte[] octets = CMSUtils.contentBytes(content);
      byte[] signedOver = octets;
      if (signedBytes != null)
      {
        byte[] digest = MessageDigest.getInstance(digestAlgID).computeDigest(octets);
        Attribute md = signedAttributes.getAttribute(CMS.id_messageDigest);
        if (md == null || md.getValues().size() != 1
            || !Utils.areEqual(digest, ((ASN1OctetString) md.getValues().elementAt(0)).getValue()))
          throw new AuthenticationException("Message digest does not match the content");
        Attribute ct = signedAttributes.getAttribute(CMS.id_contentType);
        if (ct == null || !content.getContentType().equals(ct.getValues().elementAt(0)))
          throw new AuthenticationException("Content type attribute does not match the content");
        signedOver = signedBytes;
      }
      java.security.Signature s =
        java.security.Signature.getInstance(signatureName(digestAlgID, digestEncryptionAlgID));
      s.initVerify(key.getKey());
      s.update(signedOver);
      if (!s.verify(encryptedDigest))
        throw new AuthenticationException("Signature does not verify");
    }
    catch (AlgorithmIdentifierException | GeneralSecurityException | ClassCastException e)
    {
      throw new AuthenticationException(e.toString());
    }
  }

  byte[] getEncoding()
  {
    return encoding;
  }

  /**
   * The JCA signature name for the digest and an RSA signature algorithm: rsaEncryption or one of
   * the hash-with-RSA identifiers (PKCS #1).
   */
  private static String signatureName(AlgorithmIdentifier digest, AlgorithmIdentifier sig)
    throws AlgorithmIdentifierException
  {
    String oid = sig.getOID().toString();
    String prefix = "1.2.840.113549.1.1.";
    if (!oid.startsWith(prefix) || !RSA_ARCS.contains(oid.substring(prefix.length())))
      throw new AlgorithmIdentifierException("Unsupported signature algorithm " + oid);
    return MessageDigest.getInstance(digest).getJCAName().replace("-", "") + "withRSA";
  }

  private static byte[] retag(byte[] der, int tag)
  {
    byte[] b = der.clone();
    b[0] = (byte) tag;
    return b;
  }
}
