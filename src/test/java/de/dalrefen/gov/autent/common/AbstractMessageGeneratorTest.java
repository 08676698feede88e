/*
 * Checks AbstractMessageGenerator's encryption and signer settings through its package-visible
 * fields. The helper encrypts an assertion, checks the chosen algorithms and key info, then
 * decrypts it with the receiver's private key, which proves both the data format and the key
 * wrapping. The signer test makes setSigner fail on null arguments and checks that the earlier
 * settings stay in place, which shows that the arguments are checked before any field changes.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.time.Instant;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.encryption.Decrypter;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.encryption.EncryptedKey;
import org.opensaml.xmlsec.encryption.support.EncryptionConstants;
import org.opensaml.xmlsec.encryption.support.InlineEncryptedKeyResolver;
import org.opensaml.xmlsec.keyinfo.impl.StaticKeyInfoCredentialResolver;

import de.dalrefen.gov.autent.common.XMLSignatureHandler.SigEntryType;

class AbstractMessageGeneratorTest {

	@BeforeAll
	static void initializeOpenSaml() throws Exception {
		// XML object builders and marshallers are registered only by this call, so it must run
		// before any test builds an assertion.
		InitializationService.initialize();
	}

	/**
	 * Encrypts an assertion with the generator's encrypter, checks the algorithms and the key info,
	 * and decrypts it with the receiver's private key.
	 */
	private static void encryptAndDecrypt(boolean useCBC, boolean includeCert, String blockCipherUri) throws Exception {
		KeyPair receiver = TestKeys.rsa();
		X509Certificate cert = TestKeys.certificate(receiver);
		AbstractMessageGenerator generator = new AbstractMessageGenerator();
		// False is expected to give AES-128-GCM and true to give AES-128 CBC, as the algorithm
		// check below shows.
		generator.useCBC = useCBC;
		generator.setEncrypter(includeCert, cert);
		Assertion assertion = (Assertion) XMLObjectSupport.buildXMLObject(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_assertion");
		assertion.setIssueInstant(Instant.now());

		EncryptedAssertion encrypted = generator.encrypter.encrypt(assertion);
		assertEquals(blockCipherUri, encrypted.getEncryptedData().getEncryptionMethod().getAlgorithm());
		// The content key travels inline as the first EncryptedKey inside the EncryptedData's key
		// info, and it is expected to be wrapped with RSA-OAEP.
		EncryptedKey key = encrypted.getEncryptedData().getKeyInfo().getEncryptedKeys().get(0);
		assertEquals(EncryptionConstants.ALGO_ID_KEYTRANSPORT_RSAOAEP, key.getEncryptionMethod().getAlgorithm());
		// X509Data appears in that key info exactly when includeCert is true.
		assertEquals(includeCert, key.getKeyInfo() != null && !key.getKeyInfo().getX509Datas().isEmpty());

		// The null data-key resolver leaves only the path through the inline encrypted key, which
		// is unwrapped with the receiver's certificate and private key.
		Decrypter decrypter = new Decrypter(null, new StaticKeyInfoCredentialResolver(new BasicX509Credential(cert, receiver.getPrivate())),
				new InlineEncryptedKeyResolver());
		assertEquals("_assertion", decrypter.decrypt(encrypted).getID());
	}

	@Test
	void encryptsAnAssertionThatTheReceiverDecrypts() throws Exception {
		// Covers both cipher choices, and each one is paired with the opposite certificate
		// setting.
		encryptAndDecrypt(false, false, EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES128_GCM);
		encryptAndDecrypt(true, true, EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES128);
	}

	@Test
	void recordsTheSignerAndKeepsItOnANullArgument() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate cert = TestKeys.certificate(keyPair);
		AbstractMessageGenerator generator = new AbstractMessageGenerator();
		assertEquals(SigEntryType.NONE, generator.sigType);
		// A null key makes setSigner throw and leaves sigType at NONE.
		assertThrows(NullPointerException.class, () -> generator.setSigner(true, null, cert, "SHA-256"));
		assertEquals(SigEntryType.NONE, generator.sigType);

		generator.setSigner(true, keyPair.getPrivate(), cert, "SHA-256", true);
		assertEquals(SigEntryType.CERTIFICATE, generator.sigType);
		// With includeCert false the type switches to ISSUERSERIAL. This four-argument call
		// replaces the key, certificate and digest, and it leaves usePSS false even after the
		// five-argument call above.
		generator.setSigner(false, keyPair.getPrivate(), cert, "SHA-512");
		assertEquals(SigEntryType.ISSUERSERIAL, generator.sigType);
		assertSame(keyPair.getPrivate(), generator.sigKey);
		assertSame(cert, generator.sigCert);
		assertEquals("SHA-512", generator.sigDigestAlg);
		assertFalse(generator.usePSS);

		// A null digest algorithm also throws before any field changes, so the type and digest
		// from the last good call remain.
		assertThrows(NullPointerException.class, () -> generator.setSigner(true, keyPair.getPrivate(), cert, null));
		assertEquals(SigEntryType.ISSUERSERIAL, generator.sigType);
		assertEquals("SHA-512", generator.sigDigestAlg);
	}
}
