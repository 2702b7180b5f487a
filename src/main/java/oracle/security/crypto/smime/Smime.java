package oracle.security.crypto.smime;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.core.AlgorithmIdentifier;

/**
 * Object identifiers and algorithm identifiers used by the S/MIME and ESS classes
 * (RFC 2633, RFC 2634, RFC 3274).
 */
public class Smime
{
  /** MD5 digest algorithm. */
  public static final AlgorithmIdentifier md5 =
    new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.2.5"));

  /** SHA-1 digest algorithm. */
  public static final AlgorithmIdentifier sha_1 =
    new AlgorithmIdentifier(new ASN1ObjectID("1.3.14.3.2.26"));

  /** ZLIB compression algorithm (RFC 3274). */
  public static final AlgorithmIdentifier id_alg_zlibCompress =
    new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.1.9.16.3.8"));

  /** S/MIME capabilities signed attribute. */
  public static final ASN1ObjectID smimeCapabilities =
    new ASN1ObjectID("1.2.840.113549.1.9.15");

  /** ESS receipt request signed attribute. */
  public static final ASN1ObjectID id_aa_receiptRequest =
    new ASN1ObjectID("1.2.840.113549.1.9.16.2.1");

  /** ESS security label signed attribute. */
  public static final ASN1ObjectID id_aa_securityLabel =
    new ASN1ObjectID("1.2.840.113549.1.9.16.2.2");

  /** ESS mailing list expansion history signed attribute. */
  public static final ASN1ObjectID id_aa_mlExpandHistory =
    new ASN1ObjectID("1.2.840.113549.1.9.16.2.3");

  /** ESS message signature digest signed attribute (signed receipts). */
  public static final ASN1ObjectID id_aa_msgSigDigest =
    new ASN1ObjectID("1.2.840.113549.1.9.16.2.5");

  /** ESS equivalent labels signed attribute. */
  public static final ASN1ObjectID id_aa_equivalentLabels =
    new ASN1ObjectID("1.2.840.113549.1.9.16.2.9");

  /** ESS signing certificate signed attribute. */
  public static final ASN1ObjectID id_aa_signingCertificate =
    new ASN1ObjectID("1.2.840.113549.1.9.16.2.12");
}
