/*
 * Checks ParameterSignature on its own. A signature made over the pre-shared key, the session, two
 * URLs and the extra values verifies only when the verifier gets the same data. The constructors
 * and setData refuse unknown algorithms, keys that do not fit the algorithm, and a second call.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class ParameterSignatureTest {

	private static final byte[] PSK = { 1, 2, 3 };

	@Test
	void verifiesTheSignedValuesAndNoChangedOne() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		X509Certificate cert = TestKeys.certificate(keyPair);
		ParameterSignature signer = new ParameterSignature(keyPair.getPrivate(), ParameterSignature.SIGALG_RSA_SHA256);
		signer.setData(PSK, "session", "https://paos", "https://refresh", "extra");
		byte[] signature = signer.sign();

		ParameterSignature verifier = new ParameterSignature(cert, ParameterSignature.SIGALG_RSA_SHA256);
		verifier.setData(PSK, "session", "https://paos", "https://refresh", "extra");
		assertTrue(verifier.verify(signature));

		ParameterSignature changed = new ParameterSignature(cert, ParameterSignature.SIGALG_RSA_SHA256);
		changed.setData(PSK, "session", "https://paos", "https://refresh", "other");
		// Changing only the last extra value makes verification fail.
		assertFalse(changed.verify(signature));
	}

	@Test
	void refusesUnknownAlgorithmsUnfitKeysAndASecondSetData() throws Exception {
		KeyPair rsa = TestKeys.rsa();
		KeyPair ec = TestKeys.ec("secp256r1");
		assertThrows(NoSuchAlgorithmException.class, () -> new ParameterSignature(rsa.getPrivate(), "urn:unknown"));
		// An RSA key is refused for an ECDSA algorithm at construction, before any data is set.
		assertThrows(InvalidKeyException.class, () -> new ParameterSignature(rsa.getPrivate(), ParameterSignature.SIGALG_ECDSA_SHA256));
		// A P-256 certificate is refused for ECDSA with SHA-384, so the key's curve counts and not
		// only its type.
		assertThrows(InvalidKeyException.class, () -> new ParameterSignature(TestKeys.certificate(ec), ParameterSignature.SIGALG_ECDSA_SHA384));

		ParameterSignature signer = new ParameterSignature(ec.getPrivate(), ParameterSignature.SIGALG_ECDSA_SHA256);
		signer.setData(PSK, "session", "https://paos", "https://refresh");
		// setData may be called once per instance, and a second call throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> signer.setData(PSK, "session", "https://paos", "https://refresh"));
	}
}
