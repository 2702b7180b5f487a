/*
 * Test helpers that load keys and certificates from classpath PKCS #12 files, build addresses and
 * text parts, and pass content through a real JavaMail write and re-parse. Every keystore is
 * opened with the same password, and the entry's alias is the file name. The trust policy accepts
 * only signers whose certificate is both in the message and in the given list.
 */
package oracle.security.crypto.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import oracle.security.crypto.cert.CertificateTrustPolicy;
import oracle.security.crypto.cert.CertificateVerifier;
import oracle.security.crypto.cert.IssuerAndSerialNo;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.PrivateKey;

/**
 * Keys, certificates and the JavaMail round trip that the tests share. The keys are PKCS #12 files
 * made once with keytool (password "changeit"); each certificate's subject carries NAME@example.com.
 */
class TestSupport
{
  static final Session SESSION = Session.getInstance(new Properties());

  /**
   * Each call reloads the file. An absent resource makes load start an empty store rather than
   * fail, so the error shows up later in key or cert.
   */
  static KeyStore store(String name) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = TestSupport.class.getResourceAsStream("/" + name + ".p12")) {
      ks.load(in, "changeit".toCharArray());
    }
    return ks;
  }

  /**
   * The key password is the store password, and the alias equals the file name.
   */
  static PrivateKey key(String name) throws Exception
  {
    return new PrivateKey((java.security.PrivateKey) store(name).getKey(name, "changeit".toCharArray()));
  }

  static X509 cert(String name) throws Exception
  {
    // Re-parses the JDK certificate's DER encoding into the toolkit's X509 type.
    return new X509(new ByteArrayInputStream(store(name).getCertificate(name).getEncoded()));
  }

  static Address[] addresses(String... addresses) throws Exception
  {
    Address[] result = new Address[addresses.length];
    for (int i = 0; i < addresses.length; i++)
      result[i] = new InternetAddress(addresses[i]);
    return result;
  }

  static MimeBodyPart text(String text) throws Exception
  {
    MimeBodyPart part = new MimeBodyPart();
    part.setText(text);
    return part;
  }

  /** Sends obj as a message's content the JavaMail way, writes the message and reads it back. */
  static MimeMessage roundTrip(Object obj, String contentType) throws Exception
  {
    MimeMessage message = new MimeMessage(SESSION);
    message.setFrom(new InternetAddress("alice@example.com"));
    message.setContent(obj, contentType);
    // Settles headers such as Content-Type before the message is written.
    message.saveChanges();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo(out);
    // Re-parsing means callers see only what survived serialization, as a receiver would.
    return new MimeMessage(SESSION, new ByteArrayInputStream(out.toByteArray()));
  }

  static Object roundTrip(SmimeObject obj) throws Exception
  {
    return roundTrip(obj, obj.generateContentType()).getContent();
  }

  /** A trust policy that accepts the message's certificates that are among the given ones. */
  static CertificateTrustPolicy trusting(final X509... trusted)
  {
    return new CertificateTrustPolicy() {
      public CertificateVerifier makeCertificateVerifier(final Vector certs, Vector crls)
      {
        return new CertificateVerifier() {
          public X509 getValidCertificate(IssuerAndSerialNo signer) throws AuthenticationException
          {
            // Needs both conditions. For example, with trusting(cert("bob")), a signer matching
            // bob's issuer and serial is rejected if the message did not carry bob's certificate.
            // An empty list rejects every signer, and CRLs are ignored.
            for (X509 t : trusted)
              if (certs.contains(t) && new IssuerAndSerialNo(t).equals(signer))
                return t;
            throw new AuthenticationException("untrusted signer " + signer);
          }
        };
      }
    };
  }
}
