import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Date;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeEnveloped;
import oracle.security.crypto.smime.SmimeSigned;

/**
 * Signs a line of text, encrypts it to the key's own certificate and writes the message to
 * message.eml; then reads that file back, decrypts it, checks the signature and the sender's
 * address, and prints the text and the verified address.
 *
 * Usage: java -cp "target/classes:target/dependency/*" example/SmimeExample.java KEY.p12 PASSWORD TEXT
 */
public class SmimeExample {
  public static void main(String[] args) throws Exception {
    if (args.length != 3) {
      System.err.println("usage: SmimeExample KEY.p12 PASSWORD TEXT");
      System.exit(2);
    }
    char[] password = args[1].toCharArray();
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(args[0])) {
      store.load(in, password);
    }
    String alias = store.aliases().nextElement();
    PrivateKey key = new PrivateKey((java.security.PrivateKey) store.getKey(alias, password));
    X509 cert;
    try (InputStream in = new java.io.ByteArrayInputStream(store.getCertificate(alias).getEncoded())) {
      cert = new X509(in);
    }
    String address = cert.getSubject().getEmail();
    Session session = Session.getInstance(new Properties());

    // Sign the text part, signing time included.
    MimeBodyPart text = new MimeBodyPart();
    text.setText(args[2]);
    SmimeSigned signed = new SmimeSigned(text);
    signed.addCertificate(cert);
    signed.addSignature(key, cert, Smime.sha_1, new Date());
    MimeBodyPart signedPart = new MimeBodyPart();
    signedPart.setContent(signed, signed.generateContentType());

    // Encrypt the signed part to the same certificate (AES-128-CBC) and send it as a message.
    SmimeEnveloped enveloped = new SmimeEnveloped(signedPart,
        new AlgorithmIdentifier(new ASN1ObjectID("2.16.840.1.101.3.4.1.2")));
    enveloped.addRecipient(cert);
    MimeMessage message = new MimeMessage(session);
    message.setFrom(new InternetAddress(address));
    message.setSubject("S/MIME example");
    message.setContent(enveloped, enveloped.generateContentType());
    message.saveChanges();
    try (OutputStream out = new FileOutputStream("message.eml")) {
      message.writeTo(out);
    }

    // Read it back: decrypt, verify the signature with the address check, print.
    MimeMessage received;
    try (InputStream in = new FileInputStream("message.eml")) {
      received = new MimeMessage(session, in);
    }
    SmimeEnveloped receivedEnveloped = (SmimeEnveloped) received.getContent();
    MimeBodyPart decrypted = receivedEnveloped.getEnclosedBodyPart(key, cert);
    SmimeSigned receivedSigned = (SmimeSigned) decrypted.getContent();
    receivedSigned.verifySignature(cert, received.getFrom());
    System.out.println("text: " + receivedSigned.getEnclosedBodyPart().getContent());
    System.out.println("signed by: " + address);
  }
}
