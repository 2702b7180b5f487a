// Stand-in for the toolkit package oracle.security.crypto.cms, which can't be had here: CMS SignedData (RFC 5652 section 5) in its ContentInfo.
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.CertificateVerifier;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.SignatureException;

public class CMSSignedDataContentInfo extends CMSContentInfo implements ASN1Object
{
  /** The encapsulated content: a CMSDataContentInfo (degenerate when detached) or an ESSReceipt. */
  private CMSContentInfo content;
  private ASN1ObjectID eContentType;
  private Vector digestAlgorithms = new Vector();
  private Vector certificates = new Vector();
  private Vector crls = new Vector();
  private Vector signerInfos = new Vector();

  /**
   * A SignedData without signers around the given data or receipt.
   */
  public CMSSignedDataContentInfo(CMSContentInfo content)
  {
    this.content = content;
    this.eContentType = content.getContentType();
  }

  /**
   * Reads a ContentInfo of type signedData.
   */
  public CMSSignedDataContentInfo(InputStream in) throws IOException
  {
    input(in);
  }

  public ASN1ObjectID getContentType()
  {
    return CMS.id_signedData;
  }

  public void addCertificate(X509 cert)
  {
    if (!certificates.contains(cert))
      certificates.addElement(cert);
  }

  public void addCRL(CRL crl)
  {
    crls.addElement(crl);
  }

  public Vector getCertificates()
  {
    return certificates;
  }

  public Vector getCRLs()
  {
    return crls;
  }

  /**
   * Signs the enclosed content and adds the signer, its certificate and its digest algorithm.
   */
  public void addSignature(AttributeSet signedAttributes, PrivateKey key, X509 cert,
                           AlgorithmIdentifier digest, AlgorithmIdentifier digestEncryption,
                           AttributeSet unsignedAttributes)
    throws AlgorithmIdentifierException, InvalidKeyException, SignatureException
  {
    addSignerInfo(cert, new CMSSignerInfo(content, signedAttributes, key, cert, digest,
                                          digestEncryption, unsignedAttributes));
  }

  /**
   * Adds a signer made elsewhere (as over detached content), its certificate and its digest
   * algorithm.
   */
  public void addSignerInfo(X509 cert, CMSSignerInfo signerInfo)
  {
    signerInfos.addElement(signerInfo);
    if (!digestAlgorithms.contains(signerInfo.getDigestAlgID()))
      digestAlgorithms.addElement(signerInfo.getDigestAlgID());
    addCertificate(cert);
  }

  public Enumeration signers()
  {
    return signerInfos.elements();
  }

  /**
   * The signer with the certificate's issuer and serial number.
   */
  public CMSSignerInfo getSignerInfo(X509 cert) throws UnknownSignerException
  {
    for (int i = 0; i < signerInfos.size(); i++)
    {
      CMSSignerInfo si = (CMSSignerInfo) signerInfos.elementAt(i);
      if (si.getIssuer().equals(cert.getIssuer()) && si.getSerialNo().equals(cert.getSerialNo()))
        return si;
    }
    throw new UnknownSignerException("No signer for certificate " + cert.getSubject());
  }

  public CMSContentInfo getEnclosed()
  {
    return content;
  }

  public ASN1ObjectID getEnclosedContentType()
  {
    return eContentType;
  }

  /**
   * Checks the signature of the certificate's signer over the enclosed content.
   */
  public void verifySignature(X509 cert)
    throws AuthenticationException, UnknownSignerException, AlgorithmIdentifierException
  {
    getSignerInfo(cert).verifySignature(content, cert.getPublicKey());
  }

  /**
   * Checks the signature of the certificate's signer over detached content.
   */
  public void verifySignature(X509 cert, CMSDataContentInfo detached)
    throws AuthenticationException, UnknownSignerException, AlgorithmIdentifierException
  {
    getSignerInfo(cert).verifySignature(detached, cert.getPublicKey());
  }

  /**
   * Checks every signature over the enclosed content, each with the certificate that the
   * policy's verifier gives for its signer.
   */
  public void verify(CertificateTrustPolicy policy) throws AuthenticationException
  {
    verify(policy, content);
  }

  /**
   * Checks every signature over detached content, as verify(CertificateTrustPolicy).
   */
  public void verify(CertificateTrustPolicy policy, CMSDataContentInfo detached)
    throws AuthenticationException
  {
    verify(policy, (CMSContentInfo) detached);
  }

  private void verify(CertificateTrustPolicy policy, CMSContentInfo signed)
    throws AuthenticationException
  {
    if (signerInfos.isEmpty())
      throw new AuthenticationException("No signers");
    CertificateVerifier verifier = policy.makeCertificateVerifier(certificates, crls);
    for (int i = 0; i < signerInfos.size(); i++)
    {
      CMSSignerInfo si = (CMSSignerInfo) signerInfos.elementAt(i);
      X509 cert = verifier.getValidCertificate(new IssuerAndSerialNo(si.getIssuer(), si.getSerialNo()));
      if (cert == null)
        throw new AuthenticationException("No valid certificate for signer " + si.getIssuer()
                                          + ", " + si.getSerialNo());
      si.verifySignature(signed, cert.getPublicKey());
    }
  }

  public void input(InputStream in) throws IOException
  {
    ASN1SequenceInputStream wrapper = openContent(in, CMS.id_signedData);
    ASN1SequenceInputStream sd = new ASN1SequenceInputStream(wrapper);
    new ASN1Integer(sd);

    digestAlgorithms = new Vector();
    ASN1SetInputStream algs = new ASN1SetInputStream(sd);
    while (algs.hasMoreData())
      digestAlgorithms.addElement(new AlgorithmIdentifier(algs));
    algs.terminate();

    ASN1SequenceInputStream eci = new ASN1SequenceInputStream(sd);
    eContentType = new ASN1ObjectID(eci);
    byte[] octets = null;
    if (eci.hasMoreData())
    {
      eci.setCurrentTag(16);
      ASN1SequenceInputStream econtent = new ASN1SequenceInputStream(eci);
      octets = ASN1OctetString.inputValue(econtent);
      econtent.terminate();
    }
    eci.terminate();
    if (eContentType.equals(CMS.id_ct_receipt) && octets != null)
      content = new ESSReceipt(octets);
    else
      content = (octets == null) ? new CMSDataContentInfo() : new CMSDataContentInfo(octets);

    certificates = new Vector();
    crls = new Vector();
    signerInfos = new Vector();
    while (sd.hasMoreData())
    {
      int tag = sd.getCurrentTag();
      if (tag == 0 || tag == 1)
      {
        // [0] IMPLICIT CertificateSet, [1] IMPLICIT RevocationInfoChoices: read as SETs, keeping
        // only the plain certificates and CRLs.
        sd.setCurrentTag(17);
        ASN1SetInputStream set = new ASN1SetInputStream(sd);
        while (set.hasMoreData())
        {
          boolean plain = set.getCurrentTag() == 16;
          byte[] der = ASN1Utils.readElement(set);
          if (plain && tag == 0)
            certificates.addElement(new X509(der));
          else if (plain)
            crls.addElement(new CRL(der));
        }
        set.terminate();
      }
      else
      {
        ASN1SetInputStream set = new ASN1SetInputStream(sd);
        while (set.hasMoreData())
          signerInfos.addElement(new CMSSignerInfo(ASN1Utils.readElement(set)));
        set.terminate();
      }
    }
    sd.terminate();
    wrapper.terminate();
  }

  /**
   * Writes the ContentInfo holding the SignedData.
   */
  public void output(OutputStream os) throws IOException
  {
    toASN1Sequence().output(os);
  }

  public int length()
  {
    return toASN1Sequence().length();
  }

  private ASN1Sequence toASN1Sequence()
  {
    ASN1Sequence sd = new ASN1Sequence();
    // Version 1 for data, 3 for any other encapsulated type (RFC 5652 section 5.1).
    sd.addElement(new ASN1Integer(eContentType.equals(CMS.id_data) ? 1 : 3));
    sd.addElement(new ASN1Set(digestAlgorithms));

    ASN1Sequence eci = new ASN1Sequence();
    eci.addElement(eContentType);
    if (content instanceof ESSReceipt || ((CMSDataContentInfo) content).getData() != null)
      eci.addElement(CMSUtils.explicit(new ASN1OctetString(CMSUtils.contentBytes(content)), 0));
    sd.addElement(eci);

    if (!certificates.isEmpty())
    {
      Vector v = new Vector();
      for (int i = 0; i < certificates.size(); i++)
        v.addElement(ASN1Utils.fromBytes(((X509) certificates.elementAt(i)).getEncoded()));
      sd.addElement(new ASN1GenericConstructed(v, 0));
    }
    if (!crls.isEmpty())
    {
      Vector v = new Vector();
      for (int i = 0; i < crls.size(); i++)
        v.addElement(ASN1Utils.fromBytes(((CRL) crls.elementAt(i)).getEncoded()));
      sd.addElement(new ASN1GenericConstructed(v, 1));
    }
    ASN1Set signers = new ASN1Set();
    for (int i = 0; i < signerInfos.size(); i++)
      signers.addElement(ASN1Utils.fromBytes(((CMSSignerInfo) signerInfos.elementAt(i)).getEncoding()));
    sd.addElement(signers);

    ASN1Sequence ci = new ASN1Sequence();
    ci.addElement(CMS.id_signedData);
    ci.addElement(CMSUtils.explicit(sd, 0));
    return ci;
  }
}
