/*
 * Checks reading a private key and its certificate from PEM text through Utils.readPemKeyPair. The
 * pem helper uses Bouncy Castle to write the certificate and then the key in the traditional
 * OpenSSL format, encrypting the key with AES-128-CBC when a password is given. The tests read
 * plain and encrypted keys back, and they show when the key comes back null while the certificate
 * is still returned.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.jupiter.api.Test;

class PemReaderTest {

	private static String pem(X509Certificate cert, PrivateKey key, String password) throws IOException {
		StringWriter out = new StringWriter();
		try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
			writer.writeObject(cert);
			// With a password the key gets the Proc-Type: 4,ENCRYPTED header, and without one it
			// is written as BEGIN RSA PRIVATE KEY.
			writer.writeObject(password == null ? new JcaMiscPEMGenerator(key)
					: new JcaMiscPEMGenerator(key, new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(new BouncyCastleProvider()).build(password.toCharArray())));
		}
		return out.toString();
	}

	private static Utils.X509KeyPair read(String pem, String password) throws Exception {
		return Utils.readPemKeyPair(new ByteArrayInputStream(pem.getBytes(Utils.ENCODING)), password == null ? null : password.toCharArray());
	}

	@Test
	void readsTraditionalKeysWithTheirCertificate() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate cert = TestKeys.certificate(keyPair);
		String encrypted = pem(cert, keyPair.getPrivate(), "secret");
		assertTrue(encrypted.contains("Proc-Type: 4,ENCRYPTED"));
		Utils.X509KeyPair read = read(encrypted, "secret");
		// Keys are compared by their encoded bytes because the reader returns a new key object.
		assertArrayEquals(keyPair.getPrivate().getEncoded(), read.getKey().getEncoded());
		assertEquals(cert, read.getChain()[0]);

		String plain = pem(cert, keyPair.getPrivate(), null);
		assertTrue(plain.contains("BEGIN RSA PRIVATE KEY"));
		read = read(plain, null);
		assertArrayEquals(keyPair.getPrivate().getEncoded(), read.getKey().getEncoded());
		assertEquals(cert, read.getChain()[0]);
	}

	@Test
	void skipsOrRefusesKeysItCannotUse() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate cert = TestKeys.certificate(keyPair);
		String encrypted = pem(cert, keyPair.getPrivate(), "secret");
		// Without a password an encrypted key is skipped, not refused, so the key is null and the
		// certificate is still read.
		Utils.X509KeyPair read = read(encrypted, null);
		assertNull(read.getKey());
		assertEquals(cert, read.getChain()[0]);
		// A wrong password, by contrast, throws IOException.
		assertThrows(IOException.class, () -> read(encrypted, "wrong"));

		// A key that does not belong to the certificate is dropped as well, which leaves a null
		// key.
		Utils.X509KeyPair mismatch = read(pem(cert, TestKeys.rsa().getPrivate(), null), null);
		assertNull(mismatch.getKey());
		assertEquals(cert, mismatch.getChain()[0]);
	}
}
