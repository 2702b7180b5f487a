package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cert.X509PolicyInformation;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.ESSCertID;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * Build messages and interpret contents of a
 * <tt>Signing Certificate</tt> Attribute.
 * This Attribute must be associated with the
 * <tt>SignerInfo</tt>.
 * It is used as a check to insure that the
 * Certificate used to verify the Signature is
 * the Certificate used to generate the signature.
 */
public class SigningCertificate implements ASN1Object
{
//***   Instance Fields   ***/
private Vector certIDs;             /* ESSCertID */
private Vector policies;            /* X509PolicyInformation */
private ASN1Sequence contents;      /* ASN1Sequence */

//******   Constructors   ******/

/**
 * Constructs a Signing Certificate from the specified X509 Certificate.
 * The x509 Certificate is expected to be the Digital Signature Certificate
 * used to generate the signature.
 *
 * @param cert signing certificate
 */
public SigningCertificate(X509 cert)
    throws AlgorithmIdentifierException
    {
    this(cert, (Vector)null);
    }

/**
 * Constructs a Signing Certificate from the specified X509 Certificate.
 * The x509 Certificate is expected to be the Digital Signature Certificate
 * used to generate the signature.
 *
 * @param cert signing certificate
 * @param policy Vector of X509PolicyInformation
 */
public SigningCertificate(X509 cert, Vector policy)
    throws AlgorithmIdentifierException
    {
    if(cert == null)
        throw new IllegalArgumentException("Null Signing Certificate");
    ESSCertID cid = new ESSCertID(cert);
    certIDs = new Vector();
    certIDs.addElement(cid);
    if(policy == null) 
        policies = null;
    else
        {
        policies = new Vector();
        // The caller's elements are copied into a new Vector, so later changes to the caller's
        // Vector do not affect this attribute. Each element must be an X509PolicyInformation or
        // the cast throws.
        int count = policy.size();
        for(int i = 0; i < count; i++)
            policies.addElement((X509PolicyInformation)policy.elementAt(i));
        }
    contents = null;
    }

/**
 * Constructs a Signing Certificate from the specified X509 Certificate
 * used to generate the signature and its issuer.
 *
 * @param x509 signing certificate
 * @param xissuer issuer certificate
 * @param chain passed on to the <tt>ESSCertID</tt>
 */
public SigningCertificate(X509 x509, X509 xissuer, boolean chain)
    throws AlgorithmIdentifierException
    {
    this(x509, xissuer, chain, (Vector)null);
    }

/**
 * Constructs a Signing Certificate from the specified X509 Certificate
 * used to generate the signature and its issuer.
 *
 * @param x509 signing certificate
 * @param xissuer issuer certificate
 * @param chain passed on to the <tt>ESSCertID</tt>
 * @param policy Vector of X509PolicyInformation
 */
public SigningCertificate(
    X509 x509, X509 xissuer, boolean chain, Vector policy)
    throws AlgorithmIdentifierException
    {
    if(x509 == null)
        throw new IllegalArgumentException("Null Signing Certificate");
    ESSCertID cid =  new ESSCertID(x509, xissuer, chain);
    certIDs = new Vector();
    certIDs.addElement(cid);
    if(policy == null)
        policies = null;
    else
        {
        policies = new Vector();
        int count = policy.size();
        for(int i = 0; i < count; i++)
            policies.addElement((X509PolicyInformation)policy.elementAt(i));
        }
    contents = null;
    }

/**
 * Constructs a Signing Certificate from an <tt>InputStream</tt>.
 *
 * @param in ASN 1 Stream
 */
public SigningCertificate(InputStream in)
    throws IOException
    {
    input(in);
    contents = null;
    }

/**
 * Constructs a Signing Certificate from an <tt>CMSSignerInfo</tt>.
 *
 * @param si <tt>SignerInfo</tt>
 */
public SigningCertificate(CMSSignerInfo si)
    throws InvalidInputException
    {
    try
        {
        if(si == null)
            throw new InvalidInputException("CMSSignerInfo Not Present");

        Attribute attr = 
            si.getSignedAttributes().getAttribute(Smime.id_aa_signingCertificate);
        if(attr == null)
            throw new InvalidInputException(
                "SigningCertificateAttribute is NOT present");
        // The attribute must carry exactly one value. That value is re-encoded and parsed through
        // input().
        if(attr.getValues().size() != 1)
            throw new InvalidInputException(
                "SigningCertificateAttibute is NOT Single Valued");
        try
            {
            input(new UnsyncByteArrayInputStream(
                Utils.toBytes((ASN1Sequence)attr.getValues().elementAt(0))));
            }catch(IOException ioe)
            {
            throw new InvalidInputException(ioe.toString());
            }
        contents = null;
        }catch(ClassCastException cce)
        {
        throw new InvalidInputException(cce.toString());
        }
    }

//******   Modifiers   ******

/**
 * Adds an authorization certificate to the SigningCertificate.
 *
 * @param cert Authorization Certificate
 */
public void addCertificate(X509 cert)
    throws AlgorithmIdentifierException
    {
    if(cert == null)
        throw new IllegalArgumentException("Null Authorization Certificate");
    // Appended after the signer entry, so authorization certificates occupy index 1 onward, which
    // is where verifyAuthorizationCertificate looks.
    certIDs.addElement(new ESSCertID(cert));
    contents = null;
    }

/**
 * Adds an authorization certificate and its issuer to the
 * SigningCertificate.
 *
 * @param x509 Authorization Certificate
 * @param xissuer issuer certificate
 * @param chain passed on to the <tt>ESSCertID</tt>
 */
public void addCertificate(X509 x509, X509 xissuer, boolean chain)
    throws AlgorithmIdentifierException
    {
    if(x509 == null)
        throw new IllegalArgumentException("Null Authorization Certificate");
    certIDs.addElement(new ESSCertID(x509, xissuer, chain));
    contents = null;
    }

/**
 * Adds an additional <tt>X509PolicyInformation</tt> to this
 * <tt>SigningCertificate</tt>
 *
 * @param policy X509PolicyInformation
 */ 
public void addPolicy(X509PolicyInformation policy)
    {
    // The Vector is created even for a null argument, which adds an empty policies SEQUENCE to the
    // encoding.
    if(policies == null)
        policies = new Vector();
    if(policy != null)
        policies.addElement(policy);
    contents = null;
    }

//******   Accessors   ******

/**
 * Returns an Enumeration of the ESSCertID's contained.
 * @return an enumeration of the ESSCertID's
 */
public Enumeration certIDs()
    {
    return certIDs.elements(); 
    }

/**
 * Return an enumeration of the X509PolicyInformation
 * @return an enumeration of the X509PolicyInformation's
 */
public Enumeration policies()
    {
    // Returns null, not an empty Enumeration, when no policies are present.
    if(policies != null)
        return policies.elements();
    return null;
    }

//******   toString   ******

/**
 * Generate a string representation.
 */
public String toString()
    {
    StringBuffer sb = new StringBuffer();
    sb.append("ESS Cert IDs:\n");
    int count = certIDs.size();
    for(int i = 0; i < count; i++)
        sb.append((i+1) + ". " +
            certIDs.elementAt(i).toString() + " \n");
    sb.append("Policy Information:\n");
    for(int i = 0; policies != null && i < policies.size(); i++)
        sb.append((i+1) + ". " + 
            policies.elementAt(i).toString() + " \n");
    return sb.toString();
    }

//******   equals   ******

/**
 * Compares the DER encodings of both attributes.
 */
public boolean equals(Object o)
    {
    if(!(o instanceof SigningCertificate))
        return false;
    return Utils.areEqual(
        Utils.toBytes(this), 
        Utils.toBytes((SigningCertificate)o));
    }

/**
 * Return the hashcode.
 */
public int hashCode()
    {
    // Built from the same DER bytes that equals compares, so equal attributes hash alike.
    return (new String(Utils.toBytes(this))).hashCode();
    }

//******   Validation   ******/
                                                         
/**Checks that the certificate matches the first ESSCertID;
 * throws if it does not.
 *
 * @param cert X509 Certificate to compare
 */
public void verifySignerCertificate(X509 cert)
    throws AuthenticationException
    {
    try
        {
        // Index 0 always holds the signer's ESSCertID, because constructors add it first and
        // input() rejects an empty list.
        if(!((ESSCertID)certIDs.elementAt(0)).compareTo(cert))
            throw new AuthenticationException(
                "The certificate used to verify the signature is not identical to the one used to create the signature");
        }catch(AlgorithmIdentifierException aie)
        {
        throw new AuthenticationException(aie.toString());
        }   
    }

/**Checks that the certificates match the first ESSCertID;
 * throws if they do not.
 *
 * @param cert X509 Certificate to compare
 * @param xissuer issuer certificate
 */
public void verifySignerCertificate(X509 cert, X509 xissuer)
    throws AuthenticationException
    {
    try
        {
        if(!((ESSCertID)certIDs.elementAt(0)).compareTo(cert, xissuer))
            throw new AuthenticationException(
                "The certificate used to verify the signature is not identical to the one used to create the signature");
        }catch(AlgorithmIdentifierException aie)
        {
        // Comparison failures from ESSCertID are rethrown as AuthenticationException, so callers
        // handle a single exception type.
        throw new AuthenticationException(aie.toString());
        }catch(IOException ioe)
        {
        throw new AuthenticationException(ioe.toString());
        }
    }

/**Checks that the certificate matches one of the authorization
 * ESSCertIDs; throws if none matches.
 *
 * @param cert X509 Certificate to compare
 */
public void verifyAuthorizationCertificate(X509 cert)
    throws AuthenticationException
    {
    try
        {
        boolean found = false;
        // Fewer than two entries means only the signer entry exists, so there is nothing to match
        // against.
        if(certIDs.size() < 2)
            throw new AuthenticationException(
                "No authorization certificates are present in the SigningCertificateAttribute");
       
        //start at 1 because 0 is used for verifying signature cert
        int count = certIDs.size();
        // The search stops at the first matching authorization entry.
        for(int i = 1; i < count && !found; i++)
            if(((ESSCertID)certIDs.elementAt(i)).compareTo(cert))
                found = true;
        if(!found)
            throw new AuthenticationException(
                "The hash from the certificate is different from the one in the SigningCertificateAttribute");
        }catch(AlgorithmIdentifierException aie)
        {
        throw new AuthenticationException(aie.toString());
        }catch(ClassCastException cce)
        {
        throw new AuthenticationException(cce.toString());
        }
    }

/**Checks that the certificates match one of the authorization
 * ESSCertIDs; throws if none matches.
 *
 * @param cert X509 Certificate to compare
 * @param xissuer issuer certificate
 */
public void verifyAuthorizationCertificate(X509 cert, X509 xissuer)
    throws AuthenticationException
    {
    try
        {
        boolean found = false;
        if(certIDs.size() < 2)
            throw new AuthenticationException(
                "No authorization certificates are present in the SigningCertificateAttribute");

        //start at 1 because 0 is used for verifying signature cert
        int count = certIDs.size();
        for(int i = 1; i < count && !found; i++)
            if(((ESSCertID)certIDs.elementAt(i)).compareTo(cert, xissuer))
                found = true;
        if(!found)
            throw new AuthenticationException(
                "The hash from the certificate is different from the one in the SigningCertificateAttribute");
        }catch(AlgorithmIdentifierException aie)
        {
        throw new AuthenticationException(aie.toString());
        }catch(ClassCastException cce)
        {
        throw new AuthenticationException(cce.toString());
        }catch(IOException ioe)
        {
        throw new AuthenticationException(ioe.toString());
        }
    }

//******   Methods for ASN1Object   ******

/**
 * Reads the values of this instance from the supplied InputStream.
 *
 * @param sis ASN1 Stream from which values are to be input
 */
public void input(InputStream sis)
    throws IOException
    {
    ASN1SequenceInputStream is = new ASN1SequenceInputStream(sis);
    if(is.hasMoreData())
        {
        ASN1SequenceInputStream issi = new ASN1SequenceInputStream(is);
        // An empty certIDs sequence is rejected, since at least the signer's entry is required.
        if(issi.hasMoreData())
            {
            certIDs = new Vector();
            while(issi.hasMoreData())
                certIDs.addElement(new ESSCertID(issi));
            if(certIDs.size() < 1)
                throw new IOException(
                    "Expected non-empty list of CertID's");
            issi.terminate();
            }else 
            {
            throw new IOException(
                "Expected non-empty list of CertID's");
            }

        // The policies sequence is optional, and policies becomes null when it is absent.
        if(is.hasMoreData())
            {
            ASN1SequenceInputStream pis = new ASN1SequenceInputStream(is);
            if(pis.hasMoreData())
                {
                policies = new Vector();
                while(pis.hasMoreData())
                    {
                    policies.addElement(
                        new X509PolicyInformation(pis));
                    }
                // An empty policies SEQUENCE is read as null and is therefore omitted when
                // re-encoded. For example, {certIDs, {}} is written back as {certIDs}, and equals
                // compares those re-encoded bytes.
                if(policies.size() < 1)
                    policies = null;
                }else
                policies = null;
            pis.terminate();
            }else
            policies = null;
        is.terminate();
        }else
        {
        throw new InvalidInputException("unexpected end of stream");
        }
    contents = null;
    }

/**
 * Outputs instance as an ASN1 Sequence to specified output stream.
 *
 * @param os output stream
 */
public void output(OutputStream os)
    throws IOException
    {
    (toASN1Sequence()).output(os);
    }

/**
 * Determines the length of the instance.
 *
 * @return instance length in bytes
 */
public int length()
    {
    return (toASN1Sequence()).length();
    }

/**
 * Converts this class instance to a <tt>ASN1Sequence</tt>.
 *
 * @return this <tt>SigningCertificate</tt> as an <tt>ASN1Sequence</tt>
 */
private ASN1Sequence toASN1Sequence()
    {
    // The encoding is cached. Every modifier and input() set contents to null, so it is rebuilt
    // here when next needed.
    if(contents == null)
        {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(new ASN1Sequence(certIDs));
        // policies is written only when non-null. addPolicy(null) still creates an empty Vector,
        // which then encodes as an empty SEQUENCE.
        if(policies != null)
            seq.addElement(new ASN1Sequence(policies));
        contents = seq;
        }
    return contents;
    }
}
