/*
 * Models an ESS security label as an ASN.1 SET. It holds a policy object identifier, an optional
 * classification integer, an optional privacy mark written as either a PrintableString or a
 * UTF8String, and an optional set of security categories that maps object identifiers to ASN.1
 * values. A label can be built from fields, parsed from a stream, or taken from the security label
 * signed attribute of a CMSSignerInfo. The setters enforce the ASN.1 bounds and clear the cached
 * encoding in contents, and toASN1Set rebuilds that encoding on demand. input walks the SET
 * element by element and chooses the handling by tag, since SET members need not come in a fixed
 * order.
 */
package oracle.security.crypto.smime.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Set;
import oracle.security.crypto.asn1.ASN1SetInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.Attribute;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 *
 * ASN.1 DEF:
 *
 * <pre>
 *
 *  ESSSecurityLabel ::= SET {
 *    security-policy-identifier SecurityPolicyIdentifier,
 *    security-classification SecurityClassification OPTIONAL,
 *    privacy-mark PrivacyMark OPTIONAL,
 *    security-categories SecurityCategories OPTIONAL }
 *
 *  SecurityPolicyIdentifier ::= OBJECT IDENTIFIER
 *
 *  SecurityClassification ::= INTEGER {
 *    unmarked (0),
 *    unclassified (1),
 *    restricted (2),
 *    confidential (3),
 *    secret (4),
 *    top-secret (5) } (0..ub-integer-options)
 *
 *  ub-integer-options INTEGER ::= 256
 *
 *
 *  PrivacyMark ::= PrintableString (SIZE(1..ub-privacy-mark-length)) |
 *                  UTF8String (SIZE(1..MAX))
 *
 *  ub-privacy-mark-length INTEGER ::= 128
 *
 *  SecurityCategories ::= SET SIZE (1..ub-security-categories) OF SecurityCategory
 *
 *  ub-security-categories INTEGER ::= 64
 *
 *  SecurityCategory ::= SEQUENCE {
 *    type [0] ObjectIdentifier,
 *    value [1] ANY DEFINED BY type}
 *
 * </pre>
 *
 **/

public class ESSSecurityLabel implements ASN1Object
{
    private ASN1ObjectID securityPolicyID;
    private ASN1Integer securityClassification;
    private String privacyMark;
    /**
     * Chooses the tag the privacy mark is written with: true gives UTF8String (12), false gives
     * PrintableString (19).
     */
    boolean useUTF8privMark;
    /**
     * Maps each category object identifier to its ASN1Object value; a second value under the same
     * identifier replaces the first. It stays null when no categories were added or parsed.
     */
    private Hashtable securityCategories;
    /**
     * Cached encoded SET; null means toASN1Set must rebuild it.
     */
    private ASN1Set contents;

    /**
     * Named values of SecurityClassification; any integer from 0 to UB_INTEGER_OPTIONS is
     * accepted, not only these.
     */
    public static final int UNMARKED        = 0;
    public static final int UNCLASSIFIED    = 1;
    public static final int RESTRICTED      = 2;
    public static final int CONFIDENTIAL    = 3;
    public static final int SECRET          = 4;
    public static final int TOP_SECRET      = 5;

    /**
     * Upper bounds from the ASN.1 definition, checked by the setters and again by input.
     */
    public static final int UB_INTEGER_OPTIONS    = 256;
    public static final int UB_PRIVACY_MARK_LENGTH   = 128;
    public static final int UB_SECURITY_CATEGORIES   = 64;


    public ESSSecurityLabel(InputStream in)
        throws IOException
    {
        input(in);
        this.contents = null;
    }

    /* This constructor takes a CMSSignerInfo and it looks for an ESS Security
     * Label attribute and uses it to create the ESSSecurityLabel.
     * If an attribute can not be found an InvalidInputException is thrown.
     */

    public ESSSecurityLabel(CMSSignerInfo signerInfo)
        throws InvalidInputException
    {
        Attribute secAttrib;
        try{
            //look for the attribute

            if(signerInfo == null)
                throw new InvalidInputException("No SignerInfo Present");

            // Looks up the security label attribute among the signer's signed attributes; a
            // missing attribute is reported as an InvalidInputException rather than a null result.
            secAttrib = signerInfo.getSignedAttributes().getAttribute(
                Smime.id_aa_securityLabel);

            if(secAttrib == null)
                throw new InvalidInputException("SecurityLabel Values is NULL");

            //only insert the first element

            if(secAttrib.getValues().size() == 1){
                // The single value must be an ASN1Set; it is re-encoded and parsed by input, and
                // any other type raises a ClassCastException that is converted below.
                try{
                    //input
                    this.input( new UnsyncByteArrayInputStream(Utils.toBytes(
                                (ASN1Set)(secAttrib.getValues().elementAt(0)))));
                }
                catch(IOException e){throw new InvalidInputException(e.toString());}
            }
            else{
              // Both zero values and several values end up here.
              throw new InvalidInputException("SecurityLabel Must Be Single Valued");
            }

            //set flags for encoding
            this.contents = null;
        }
        catch(ClassCastException e){
            // Runtime failures from a malformed attribute are wrapped so callers only have to
            // handle InvalidInputException.
            throw new InvalidInputException(e.toString());
        }
        catch(ArrayIndexOutOfBoundsException e){
            throw new InvalidInputException(e.toString());
        }


    }


    /**
     * Only the policy is set; it is not checked for null until output.
     */
    public ESSSecurityLabel(ASN1ObjectID securityPolicyIdentifier)
    {
        this.securityPolicyID = securityPolicyIdentifier;
        this.securityClassification = null;
        this.privacyMark = null;
        this.securityCategories = null;
        this.contents = null;
    }

    public ESSSecurityLabel(ASN1ObjectID securityPolicyIdentifier,
                            int securityClassification)
    throws InvalidInputException
    {
        this.securityPolicyID = securityPolicyIdentifier;
        setSecurityClassification(securityClassification);
        this.privacyMark = null;
        this.securityCategories = null;
        this.contents = null;
    }

    public ESSSecurityLabel(ASN1ObjectID securityPolicyIdentifier,
                            int securityClassification,
                            String privacyMark,
                            boolean useUTF8)
    throws InvalidInputException
    {
        this.securityPolicyID = securityPolicyIdentifier;
        setSecurityClassification(securityClassification);
        setPrivacyMark(privacyMark, useUTF8);
        this.securityCategories = null;
        this.contents = null;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ESSSecurityLabel)) {
          return false;
        }
        byte[] thisContents = Utils.toBytes(this);
        byte[] oContents = Utils.toBytes(((ESSSecurityLabel)o));
        return Utils.areEqual(thisContents, oContents);
    }

    public int hashCode() {
        String thisContents = new String(Utils.toBytes(this));
        return thisContents.hashCode();
    }
    /**
     * The accepted range is 0 through 256 inclusive: for example 256 is stored, while 257 or -1
     * are refused and leave the previous value in place.
     */
    public void setSecurityClassification(int securityClassification)
        throws InvalidInputException
    {

        //optional attribute

        if(securityClassification < 0)
          throw new InvalidInputException(
              "The value of securityClassification is less the minimum allowed: "
               + 0);
        if(securityClassification > UB_INTEGER_OPTIONS)
          throw new InvalidInputException(
               "The value of securityClassification exceeds the maximum allowed:"
               + UB_INTEGER_OPTIONS);

        this.securityClassification = new ASN1Integer(securityClassification);
        this.contents = null;
    }

    public void setPrivacyMark(String privacyMark, boolean useUTF8privMark)
                 throws InvalidInputException
    {
        // Null or empty marks are refused; the 128-character limit applies only to
        // PrintableString, counted in Java chars, so a 200-character mark passes only with
        // useUTF8privMark true.
        if(privacyMark != null && privacyMark.length() >= 1){
          if(!useUTF8privMark){
            if(privacyMark.length() > UB_PRIVACY_MARK_LENGTH)
                throw new InvalidInputException(
                      "The length of the privacyMark exceed the maximum allowed: "
                      + UB_PRIVACY_MARK_LENGTH);
          }
          this.privacyMark = privacyMark;
          this.useUTF8privMark = useUTF8privMark;
          this.contents = null;
        }
        else{
          throw new InvalidInputException("Null or Zero length privacyMark not allowed");
        }
    }



    /* Add a ASN1Object to the ESSSecurityLabel
     * stored in a hashtable each object is indexed under
     * a ASN1ObjectID.
     */

    public void addSecurityCategory(ASN1ObjectID securityCategoryID, ASN1Object securityCategoryValue)
        throws InvalidInputException
    {
        if(this.securityCategories == null)
            this.securityCategories = new Hashtable();

        // The limit is checked before put, so once 64 entries are held every call fails, even one
        // that would only replace the value of an existing identifier.
        if(this.securityCategories.size() + 1 > UB_SECURITY_CATEGORIES)
          throw new InvalidInputException("Operation failed. The maximum number of " +
                                          "securityCategories has been reached.");
        this.securityCategories.put(securityCategoryID, securityCategoryValue);

        this.contents = null;
    }


    public ASN1ObjectID getSecurityPolicyIdentifier()
    {
        return this.securityPolicyID;
    }

    /**
     * Returns -1 when no classification is present, a value outside the valid 0 to 256 range, so
     * callers can tell the two cases apart.
     */
    public int getSecurityClassification()
    {
        if(this.securityClassification != null){
           return this.securityClassification.intValue();
        }
        return -1;//invalid securityClassification
    }

    public String getPrivacyMark()
    {
        return this.privacyMark;
    }

    public boolean isUTF8StringPrivacyMark()
    {
        return this.useUTF8privMark;
    }

    /**
     * Returns the table held by this label, or null when it has no categories.
     */
    public Hashtable getSecurityCategories()
    {
        return this.securityCategories;
    }

    public String toString()
    {
        StringBuffer h = new StringBuffer();
        h.append("ESS Security Label\n");
        h.append("Security Policy Identifier: " + securityPolicyID + "\n");
        if(this.securityClassification != null)
          h.append("Security Classification: " + this.securityClassification.intValue()+"\n");
        else
          h.append("Security Classification: Not Present\n");
        if(this.privacyMark != null)
          h.append("Privacy Mark: " + this.privacyMark +"\n");
        else
          h.append("Privacy Mark: Not Present\n");
        if(this.securityCategories != null){
          h.append("Security Policies:");
          // Only the category identifiers are listed, in whatever order the Hashtable enumerates
          // its keys.
          Enumeration e = this.securityCategories.keys();
          while( (e != null) && (e.hasMoreElements()) ){
            h.append(e.nextElement().toString()+" ; ");
          }
        }
        else
          h.append("Security Policies: Not Present\n");

        return h.toString();
    }

    public void input(InputStream in)
        throws IOException
    {
        // Fields and the cached encoding are reset first so that elements absent from this encoding
        // do not keep values from an earlier parse.
        contents = null;
        securityPolicyID = null;
        securityClassification = null;
        privacyMark = null;
        securityCategories = null;
        int tag;
        // sis reads the outer SET; sis2 reads the categories SET, sis3 one category SEQUENCE, and
        // sis4 the explicit wrapper around a category value.
        ASN1SetInputStream sis = new ASN1SetInputStream(in), sis2;
        ASN1SequenceInputStream sis3, sis4;
        // Tags are handled as follows: 6 is the policy OID, 2 the classification, 19 and 12 the
        // two privacy mark forms, and 17 the categories SET; any other tag is rejected. A repeated
        // element overwrites the earlier one.
        while(sis.hasMoreData()){
            tag = sis.getCurrentTag();
            if(tag == 6){
              //parse ObjectID
              securityPolicyID = new ASN1ObjectID(sis);
            }
            else{
                if(tag == 2){
                //parse Integer
                securityClassification = new ASN1Integer(sis);

                // The same 0 to 256 range as setSecurityClassification, so a parsed label could
                // also have been built through the setter.
                if(securityClassification.intValue() < 0)
                    throw new InvalidInputException("The value of securityClassification is lesser than the minimum allowed");
                if(securityClassification.intValue() > UB_INTEGER_OPTIONS)
                    throw new InvalidInputException("The value of securityClassification is bigger than the maximum allowed");
                }
                else{
                    if(tag == 19){//parse PrintableString
                        privacyMark =  new ASN1String(sis).getValue();
                        useUTF8privMark = false;
                        if(privacyMark == null || (privacyMark != null
                           && privacyMark.length() < 1))
                          throw new InvalidInputException("Null or Zero length privacyMark is not allowed");
                        // The 128 limit applies only to the PrintableString form, as in
                        // setPrivacyMark.
                        if( privacyMark.length() > UB_PRIVACY_MARK_LENGTH)
                           throw new InvalidInputException("The length of privacyMark is bigger than the maximum allowed");
                    }
                    else{
                        if(tag == 12){//parse UTF8String
                            privacyMark = new ASN1String(sis).getValue();
                            if(privacyMark == null ||
                               (privacyMark != null && privacyMark.length() < 1))
                             throw new InvalidInputException("Null or Zero length privacyMark is not allowed");
                            // No upper length is checked for the UTF8String form.
                            useUTF8privMark = true;
                        }
                        else{
                            // An empty categories SET leaves securityCategories null, so the label
                            // re-encodes without a categories element.
                            if(tag == 17){//SET
                                //constuct the inputstream
                                sis2 = new ASN1SetInputStream(sis);
                                //step through the innerloop
                                if(sis2.hasMoreData()){
                                    this.securityCategories =  new Hashtable();
                                    // Each category is a SEQUENCE whose type carries implicit tag
                                    // [0]. That tag is rewritten to 6 so the type parses as an
                                    // OBJECT IDENTIFIER. The value is under explicit [1], rewritten
                                    // to 16 so it opens as a SEQUENCE around the value.
                                    while(sis2.hasMoreData()){
                                        //sequence
                                        sis3 = new ASN1SequenceInputStream(sis2);
                                        //get first element
                                        if(sis3.getCurrentTag() !=  0)
                                            throw new IOException("Expected Implicit [0] in Security Category");
                                        //set the tag so it parses correctly
                                        sis3.setCurrentTag(6);
                                        //parse the ObjectID
                                        ASN1ObjectID categoryID = new ASN1ObjectID(sis3);
                                        //hash
                                        if(sis3.hasMoreData()){
                                            // Rewriting the tag to 16 lets the explicit [1]
                                            // wrapper be opened as a sequence stream, whose single
                                            // element is the category value.
                                            sis3.setCurrentTag(16);
                                            sis4 = new ASN1SequenceInputStream(sis3);
                                            // A category without a value element is read but never
                                            // stored.
                                            this.securityCategories.put(categoryID, ASN1Utils.inputASN1Object(sis4));
                                            sis4.terminate();
                                        }
                                        sis3.terminate();
                                    }
                                    // The table can be empty here only when every category lacked
                                    // a value. Duplicate identifiers collapse into one entry
                                    // before the upper bound is compared.
                                    if(this.securityCategories.size() < 1)
                                        throw new InvalidInputException("Expected securityCategories");
                                    if( this.securityCategories.size() > UB_SECURITY_CATEGORIES)
                                       throw new InvalidInputException("The length of securityCategories is bigger than the maximum allowed");
                                }

                                // Closes the categories SET so the outer loop continues with the
                                // next element of the label.
                                sis2.terminate();
                            }
                            else{
                                throw new InvalidInputException("Unrecognized element in ESSSecurityLabel");
                            }
                        }
                    }
                }
            }
        }//end while
        sis.terminate();
    }

    public void output(OutputStream out)
        throws IOException
    {
        // Only output requires the policy; length and equals still encode a label that has none.
        if (this.securityPolicyID == null) {
            throw new IOException("Security Policy Identifier MUST be specified");
        }
        toASN1Set().output(out);
    }

    public int length()
    {
        return toASN1Set().length();
    }

    private ASN1Set toASN1Set()
    {
        // Reuses the cached SET until a setter or input clears it.
        if (this.contents != null) {
            return this.contents;
        }

        ASN1Set as = new ASN1Set();
        // Elements are added as policy, classification, privacy mark, then categories; absent
        // optional parts are skipped.
        as.addElement(this.securityPolicyID);

        if(this.securityClassification != null)
          as.addElement(this.securityClassification);

        if(this.privacyMark != null){
           // The stored flag picks the string tag, so a parsed mark is written back in the form it
           // was read in.
           if(this.useUTF8privMark)
             as.addElement(
               new ASN1String( this.privacyMark, 12));
           else
             as.addElement(
               new ASN1String( this.privacyMark, 19));
        }

        if(this.securityCategories != null){
          // The categories SET is written only when the table exists; each entry becomes one
          // SEQUENCE inside it.
          ASN1Set as2 = new ASN1Set();
          Enumeration e = this.securityCategories.keys();
          while(e.hasMoreElements()){
            Object o = e.nextElement();
            ASN1Sequence as3 = new ASN1Sequence();
            // Each category is written as a SEQUENCE of the type with implicit [0] and the value
            // with explicit [1], since the value is an open type; this matches what input expects.
            as3.addElement(ASN1Utils.addImplicitTag(((ASN1ObjectID)o), 0));
            // ASN1GenericConstructed takes a Vector of elements, so the single value is wrapped in
            // one to form the explicit [1] tag.
            Vector value = new Vector();
            value.addElement(this.securityCategories.get(o));
            as3.addElement(new ASN1GenericConstructed(value, 1));
            as2.addElement(as3);
          }
          as.addElement(as2);
        }

        this.contents = as;
        return this.contents;
    }

}
