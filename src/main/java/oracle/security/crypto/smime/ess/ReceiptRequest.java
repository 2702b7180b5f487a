package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1GenericPrimitive;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.GeneralNames;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * Build messages and interpret contents of a
 * <tt>Receipt Request</tt> Attribute, carried as a signed
 * attribute of a <tt>SignerInfo</tt>.
 */
public class ReceiptRequest implements ASN1Object
{
/**
 * As defined by ESS. ub-receiptsTo == 16
 */
public static final int UB_RECEIPTS_TO = 16;

/**
 * Used in place of a list of <tt>GeneralNames</tt>
 * in the receiptsFrom field of the <tt>ReceiptRequest</tt>.
 * Allowable values are 0 ("ALL") or 1 ("First Tier"). ESS
 * defines these values as INTEGER constants -- <tt>0, 1</tt>.
 *
 */
public static class AllOrFirstTier
    {
    /** defined by ESS */
    public static final AllOrFirstTier ALL_RECIPIENTS
        = new AllOrFirstTier(0);
    /** defined by ESS */
    public static final AllOrFirstTier FIRST_TIER_RECIPIENTS
        = new AllOrFirstTier(1);

    private int value;

    /**
     * Package-private constructor
     */
    AllOrFirstTier(int v)
        {
        value = v;
        }

    /**
     * Return the INTEGER value
     */
    public int getValue()
        {
        return value;
        }
    
    /**
     * Uses the value so that equal instances hash alike.
     */
    public int hashCode()
        {
        return value;
        }

    /**
     * Compare for equality.
     */
    public boolean equals(Object obj)
        {
        // Equality is by value, not identity, so an instance built from a parsed 0 equals
        // ALL_RECIPIENTS.
        if(!(obj instanceof AllOrFirstTier))
            return(false);
        return(value == ((AllOrFirstTier)obj).getValue());
        }
    }

//***   Instance Fields   ***

private byte[] signedContentIdentifier; /* OCTET STRING */

private AllOrFirstTier allOrFirstTier;  /* INTEGER(0..1) */

private Vector receiptList;             /* GeneralNames */

private Vector receiptsTo;              /* GeneralNames */

private ASN1Sequence contents;

//******   Constructors   ******

/**
 * Construct a request for receipts from all recipients, sent
 * to the supplied names.
 *
 * @param signedContentIdentifier used to match with contentHints
 * @param names where the receipts are to be sent
 */
public ReceiptRequest(byte[] signedContentIdentifier,
        GeneralNames names)
    {
    this(signedContentIdentifier, AllOrFirstTier.ALL_RECIPIENTS,
        names);
    }

/**
 * Construct a request for receipts from all or first tier
 * recipients, sent to the supplied names.
 *
 * @param sci an octet string containing the same value as that in the contentHints
 * @param aoft whether all or only first tier recipients return receipts
 * @param names where the receipts are to be sent
 */
public ReceiptRequest(byte[] sci, AllOrFirstTier aoft, GeneralNames names)
    {
    signedContentIdentifier = sci;
    allOrFirstTier = aoft;
    // A null receiptList marks AllOrFirstTier mode, in which every addReceiptsFrom call throws.
    receiptList = null;
    receiptsTo = new Vector();
    receiptsTo.addElement(names);
    contents = null;
    }

/**
 * Specifies that Receipts should be sent to the specified
 * recipients.
 *
 * @param id signedContentIdentifier that should match with that in contentHints
 * @param rt AllOrFirstTier.ALL_RECIPIENTS || AllOrFirstTier.FIRST_TIER_RECIPIENTS
 * @param rec Vector of <tt>GeneralNames</tt> the receipts are sent to
 */
public ReceiptRequest(byte[] id, AllOrFirstTier rt, Vector rec)
    throws InvalidInputException
    {
    signedContentIdentifier = id;
    allOrFirstTier = rt;
    receiptList = null;
    receiptsTo = new Vector();
    // Both bounds are checked before copying, so the list ends up with 1 to 16 entries. Each
    // element must be a GeneralNames or the cast throws.
    if(rec.size() < 1)
        throw new InvalidInputException(
            "ReceiptsTo list MUST not be empty");
    if(rec.size() > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To list MUST not exceed " + UB_RECEIPTS_TO);
    int count = rec.size();
    for(int i = 0; i < count; i++)
        receiptsTo.addElement((GeneralNames)rec.elementAt(i));
    contents = null;
    }

/**
 * Specifies that receipts should be sent from the listed
 * recipients to the other listed names.
 *
 * @param scid signedContentIdentifier
 * @param rfrom Recipients from
 * @param rto Recipients to
 */
public ReceiptRequest(byte[] scid, GeneralNames rfrom, GeneralNames rto)
    throws InvalidInputException
    {
    signedContentIdentifier = scid;
    allOrFirstTier = null;
    // receiptList must exist before addReceiptsFrom runs, because that method throws when the list
    // is null. allOrFirstTier stays null, so the list is what gets encoded.
    receiptList = new Vector();
    addReceiptsFrom(rfrom);
    receiptsTo = new Vector();
    addReceiptsTo(rto);
    contents = null;
    }

/**
 * Specifies that receipts should be sent from any of those
 * in the specified list to any of those in the other list.
 *
 * @param id signedContentIdentifier
 * @param rf Recipients from vector
 * @param rt Recipients to vector
 */
public ReceiptRequest(byte[] id, Vector rf, Vector rt)
    throws InvalidInputException
    {
    signedContentIdentifier = id;
    allOrFirstTier = null;
    receiptList = new Vector();
    addReceiptsFrom(rf);
    receiptsTo = new Vector();
    addReceiptsTo(rt);
    contents = null;
    }

/**
 * Constructs a <tt>ReceiptRequest</tt> from an ASN1 Input Stream.
 *
 * @param in an ASN1 Input Stream
 */
public ReceiptRequest(InputStream in) throws IOException
    {
    input(in);
    contents = null;
    }

/**
 * Constructs a <tt>ReceiptRequest</tt> from the single valued
 * receiptRequest signed attribute of a <tt>SignerInfo</tt>.
 *
 * @param si SignerInfo
 */
public ReceiptRequest(CMSSignerInfo si)
    throws InvalidInputException
    {
    if(si == null)
        throw new InvalidInputException("No SignerInfo Present");
    Attribute attr =
        si.getSignedAttributes().getAttribute(Smime.id_aa_receiptRequest);
    if(attr == null)
        throw new InvalidInputException("ReceiptRequest Values is NULL");
    // The attribute must carry exactly one value. That value is re-encoded to bytes and parsed
    // through input().
    if(attr.getValues().size() != 1)
        throw new InvalidInputException("ReceiptRequest Must Be Single Valued");
    try
        {
        input(new UnsyncByteArrayInputStream(
            Utils.toBytes((ASN1Sequence)attr.getValues().elementAt(0))));
        }catch(IOException ioe)
        {
        // Parse failures surface as InvalidInputException carrying the IOException text.
        throw new InvalidInputException(ioe.toString());
        }
    contents = null;
    }

//******   Modifiers   ******

//*** ReceiptsTo ***

/**
 * Adds a recipient to this Receipt Request.
 * <p>Each time a field is modified, the cached contents
 * are reset to <tt>null</tt> and rebuilt by
 * <tt>toASN1Sequence()</tt> when next needed.</p>
 *
 * @param nm a recipient
 */
public void addReceiptsTo(X500Name nm)
    throws InvalidInputException
    {
    // The bound is checked before the add, so this method never grows receiptsTo past 16 entries.
    if(receiptsTo.size()+1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To WILL exceed the maximum size allowed - "
                + UB_RECEIPTS_TO);
    receiptsTo.addElement(new GeneralNames(nm));
    contents = null;
    }

/**
 * Adds a recipient to this Receipt Request.
 *
 * @param s recipient identified by email address
 */
public void addReceiptsTo(String s)
    throws InvalidInputException
    {
    if(receiptsTo.size()+1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To WILL exceed the maximum size allowed - "
                + UB_RECEIPTS_TO);
    receiptsTo.addElement(new GeneralNames(s));
    contents = null;
    }

/**
 * Adds a recipient to this Receipt Request.
 *
 * @param nm recipient identified by distinguished name
 * @param s recipient identified by email address
 */
public void addReceiptsTo(X500Name nm, String s)
    throws InvalidInputException
    {
    if(receiptsTo.size()+1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To WILL exceed the maximum size allowed - "
                + UB_RECEIPTS_TO);
    receiptsTo.addElement(new GeneralNames(nm, s));
    contents = null;
    }

/**
 * Adds a recipient to this Receipt Request
 *
 * @param gn recipient as <tt>GeneralName</tt>
 */
public void addReceiptsTo(GeneralName gn)
    throws InvalidInputException
    {
    if(receiptsTo.size()+1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To WILL exceed the maximum size allowed - "
                + UB_RECEIPTS_TO);
    receiptsTo.addElement(new GeneralNames(gn));
    contents = null;
    }

/**
 * Adds a recipient to this Receipt Request
 *
 * @param gns recipient(s) as <tt>GeneralNames</tt>
 */
public void addReceiptsTo(GeneralNames gns)
    throws InvalidInputException
    {
    if(receiptsTo.size()+1 > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To WILL exceed the maximum size allowed - "
                + UB_RECEIPTS_TO);
    receiptsTo.addElement(gns);
    contents = null;
    }

/**
 * Adds a list of recipient to this Receipt Request
 *
 * @param rlist recipient(s) as <tt>GeneralNames</tt>
 */
public void addReceiptsTo(Vector rlist)
    throws InvalidInputException
    {
    // The combined size is checked before anything is added, so a rejected list leaves receiptsTo
    // unchanged. For example, 10 present plus 7 offered gives 17, which exceeds 16, and none are
    // added.
    if(receiptsTo.size()+rlist.size() > UB_RECEIPTS_TO)
        throw new InvalidInputException(
            "Receipts To WILL exceed the maximum size allowed - "
                + UB_RECEIPTS_TO);
    int count = rlist.size();
    for(int i = 0; i < count; i++)
        receiptsTo.addElement((GeneralNames)rlist.elementAt(i));
    contents = null;
    }


//*** ReceiptsFrom ***

/**
 * Adds a recipient from whom a receipt is requested.
 * <p>Each time a field is modified, the cached contents
 * are reset to <tt>null</tt> and rebuilt by
 * <tt>toASN1Sequence()</tt> when next needed.</p>
 *
 * @param nm a recipient
 */
public void addReceiptsFrom(X500Name nm)
    throws InvalidInputException
    {
    if(receiptList == null) 
        throw new InvalidInputException(
            "AllOrFirstTier is being used for receipts from");
    else
        receiptList.addElement(new GeneralNames(nm));
    contents = null;
    }

/**
 * Adds a recipient who's signature shall appear in the
 * receipt associated with this <tt>ReceiptRequest</tt>
 *
 * @param s recipient specified by email address
 */
public void addReceiptsFrom(String s)
    throws InvalidInputException
    {
    if(receiptList == null) 
        throw new InvalidInputException(
            "AllOrFirstTier is being used for receipts from");
    else
        receiptList.addElement(new GeneralNames(s));
    contents = null;
    }

/**
 * Adds a recipient who's signature shall appear in the
 * receipt associated with this <tt>ReceiptRequest</tt>
 *
 * @param nm recipient specified by <tt>X500Name</tt>
 * @param s recipient specified by email address
 */
public void addReceiptsFrom(X500Name nm, String s)
    throws InvalidInputException
    {
    if(receiptList == null) 
        throw new InvalidInputException(
            "AllOrFirstTier is being used for receipts from");
    else
        receiptList.addElement(new GeneralNames(nm, s));
    contents = null;
    }

/**
 * Adds a recipient who's signature shall appear in the
 * receipt associated with this <tt>ReceiptRequest</tt>
 *
 * @param gn recipient as <tt>GeneralName</tt>
 */
public void addReceiptsFrom(GeneralName gn)
    throws InvalidInputException
    {
    if(receiptList == null) 
        throw new InvalidInputException(
            "AllOrFirstTier is being used for receipts from");
    else
        receiptList.addElement(new GeneralNames(gn));
    contents = null;
    }

/**
 * Adds a recipient who's signature shall appear in the
 * receipt associated with this <tt>ReceiptRequest</tt>
 *
 * @param gns recipient as <tt>GeneralNames</tt>
 */
public void addReceiptsFrom(GeneralNames gns)
    throws InvalidInputException
    {
    if(receiptList == null) 
        throw new InvalidInputException(
            "AllOrFirstTier is being used for receipts from");
    else
        receiptList.addElement(gns);
    contents = null;
    }

/**
 * Adds a list of recipient who's signature shall appear in the receipt
 *
 * @param rlist recipient(s) specified as <tt>GeneralNames</tt>
 */
public void addReceiptsFrom(Vector rlist)
    throws InvalidInputException
    {
    if(receiptList == null) 
        throw new InvalidInputException(
            "AllOrFirstTier is being used for receipts from");
    // No upper bound applies to receiptsFrom. Each element is cast to GeneralNames, and a wrong
    // type throws ClassCastException after the earlier elements have already been added.
    int count = rlist.size();
    for(int i = 0; i < count; i++)
        receiptList.addElement((GeneralNames)rlist.elementAt(i));
    contents = null;
    }

/**
 * Specifies that the receipt be returned by all recipients
 * or only by those in the first tier.
 *
 * @param aoft AllOrFirstTier.ALL_RECIPIENTS || AllOrFirstTier.FIRST_TIER_RECIPIENTS
 */
public void setAllOrFirstTierReceiptsFrom(AllOrFirstTier aoft) 
    throws InvalidInputException
    {
    // Only a null argument is rejected, and receiptList is left in place. Because a non-null
    // allOrFirstTier is preferred, the list is no longer encoded or consulted by
    // checkReceiptsFrom.
    if(aoft == null)
        throw new InvalidInputException(
            "ReceiptList is being used for receipts from");
    allOrFirstTier = aoft;
    contents = null;
    }

//******   Accessors   ******/

/**
 * Return the setting for AllOrFirstTier
 * @return the allOrFirstTier setting for the ReceiptRequest
 */
public AllOrFirstTier getAllOrFirstTier()
    {
    return allOrFirstTier;
    }

/**
 * Returns an <tt>Enumeration</tt> of the Receipts To
 * @return Enumeration over Receipts To
 */
public Enumeration receiptsTo()
    {
    return receiptsTo.elements();
    }

/**
 * Returns a <tt>Vector</tt> of the Receipts To.
 * @return a Vector of Receipts To <tt>GeneralNames</tt>
 */
public Vector getReceiptsTo()
    {
    // Returns the internal Vector itself. Changes made through it skip the bound check and do not
    // reset the cached encoding.
    return receiptsTo;
    }

/**
 * Returns an <tt>Enumeration</tt> of the Receipts From
 *
 * @return the Receipts From Enumeration; null if there is no receipt list or it is empty
 */
public Enumeration receiptsFrom()
    {
    // A missing receipt list and an empty one both give null rather than an empty Enumeration.
    if(receiptList == null || receiptList.size() < 1)
        return null;
    return receiptList.elements();
    }

/**
 * Returns the receiptsFrom as a <tt>Vector</tt>
 *
 * @return receiptsFrom as a Vector; may be null
 */
public Vector getReceiptList()
    {
    return receiptList;
    }

/**
 * Return the signedContentIdentifier associated with this
 * instance of a <tt>ReceiptRequest</tt>.
 *
 * @return signedContentIdentifier
 */
public byte[] getSignedContentIdentifier()
    {
    return signedContentIdentifier;
    }

public boolean checkReceiptsFrom(X500Name nm)
    {
    return checkReceiptsFrom(new GeneralName(nm));
    }

public boolean checkReceiptsFrom(String e)
    {
    return checkReceiptsFrom(
        new GeneralName(GeneralName.Type.RFC822_NAME, e));
    }

public boolean checkReceiptsFrom(GeneralName gn)
    {
    // With allOrFirstTier set, any name passes. Otherwise the name must appear in one of the
    // receiptList GeneralNames entries.
    if(allOrFirstTier != null) return true;
    Vector gnames = null;
    int count = receiptList.size();
    for(int i = 0; i < count; i++)
        {
        gnames = (((GeneralNames)receiptList.elementAt(i)).getGeneralNames());
        if(gnames.contains(gn)) return true;
        }
    return false;
    }

//******   Methods for Object   ******

/**
 * Compares the DER encodings of both requests.
 */
public boolean equals(Object o)
    {
    if(!(o instanceof ReceiptRequest))
        return false;
    // Two requests are equal exactly when their DER encodings match byte for byte, so the order of
    // entries within the lists matters.
    return Utils.areEqual(
        Utils.toBytes(this), 
        Utils.toBytes((ReceiptRequest)o));
    }

/**
 * Return the hashcode.
 */
public int hashCode()
    {
    // Built from the same DER bytes that equals compares, so equal requests hash alike.
    return (new String(Utils.toBytes(this))).hashCode();
    }

//******   toString   ******

/**
 * Generate a string representation.
 */
public String toString()
    {
    StringBuffer sb = new StringBuffer("Signed Content ID: ");
        sb.append(Utils.toHexString(signedContentIdentifier));

    // Mirrors the encoding choice: receiptList is printed only when allOrFirstTier is null.
    if(allOrFirstTier != null)
        {
        sb.append("\n ALLOrFirstTier: ");
        sb.append(allOrFirstTier.getValue());
        }else
        {
        sb.append("\n ReceiptList: ");
        int count = receiptList.size();
        for(int i = 0; i < count; i++)
            sb.append(receiptList.elementAt(i));
        }

    sb.append("\n ReceiptsTo: ");
    int count = receiptsTo.size();
    for(int i = 0; i < count; i++)
        sb.append(receiptsTo.elementAt(i));
    return(sb.toString());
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
    signedContentIdentifier = ASN1OctetString.inputValue(is);
    // Tag 0 selects allOrFirstTier and tag 1 selects an explicit receiptList. Exactly one of the
    // two is set by the branches below, and any other tag is rejected.
    if(is.getCurrentTag() == 0)
        {
        receiptList = null;
        // The [0] alternative arrives with a context tag. Resetting the current tag to 2, the
        // universal INTEGER tag, lets ASN1Integer read it as a plain INTEGER.
        is.setCurrentTag(2);
        allOrFirstTier =
            new AllOrFirstTier(
                (new ASN1Integer(is)).intValue());
        }else if(is.getCurrentTag() == 1)
        {
        allOrFirstTier = null;
        // The [1] alternative is likewise retagged as 16, the universal SEQUENCE tag, so the
        // nested sequence stream accepts it.
        is.setCurrentTag(16);
        ASN1SequenceInputStream sequenceInstream =
            new ASN1SequenceInputStream(is);            
        // An empty receiptList sequence gives an empty list, as the constructors do for an empty
        // Vector; receiptsFrom() returns null for it.
        receiptList = new Vector();
        while(sequenceInstream.hasMoreData())
            receiptList.addElement(new GeneralNames(sequenceInstream));
        sequenceInstream.terminate();
        }else
        {
        throw new IOException(
            "Unknown/Unsupported receiptsFrom tag: " + is.getCurrentTag());
        }   

    if(is.hasMoreData())
        {
        ASN1SequenceInputStream sequenceInstream =
            new ASN1SequenceInputStream(is);            
        receiptsTo = new Vector();
        while(sequenceInstream.hasMoreData())
            receiptsTo.addElement(new GeneralNames(sequenceInstream));
        sequenceInstream.terminate();
        // At least one receiptsTo entry is required.
        if(receiptsTo.size() < 1)
            throw new IOException(
                "receiptsTo MUST NOT be empty");
        // At most UB_RECEIPTS_TO entries, as the constructors and addReceiptsTo allow.
        if(receiptsTo.size() > UB_RECEIPTS_TO)
            throw new IOException(
                "receiptsTo Exceeds Maximum allowed size");
        }else
        {
        throw new IOException(
            "Unexpected end of stream while reading receiptsTo");
        }

    is.terminate();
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
 * @return this <tt>ReceiptRequest</tt> as an <tt>ASN1Sequence</tt>
 */
private ASN1Sequence toASN1Sequence()
    {
    // The encoding is cached in contents. Every modifier sets it back to null, so the next call
    // rebuilds it from the current fields.
    if(contents == null)
        {
        contents = new ASN1Sequence();

        contents.addElement(new ASN1OctetString(signedContentIdentifier));
        // A non-null allOrFirstTier always wins and is encoded as an INTEGER under implicit tag
        // [0]. receiptList is encoded as constructed [1] only when allOrFirstTier is null, and it
        // must then be non-null.
        if(allOrFirstTier != null)
            contents.addElement(
                new ASN1GenericPrimitive(
                    new ASN1Integer(allOrFirstTier.getValue()), 0));
        else
            contents.addElement(
                new ASN1GenericConstructed(receiptList, 1));
        // receiptsTo is always the last element. This matches the order input() reads: identifier,
        // receiptsFrom choice, then receiptsTo.
        contents.addElement(
            new ASN1Sequence(receiptsTo));
        }
    return contents;
    }

}
