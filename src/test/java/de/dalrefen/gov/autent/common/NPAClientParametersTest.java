/*
 * Checks how NPAClientParameters builds the map of eID client values and signs it. The helpers
 * build parameters with a fixed session, fixed URLs and a fixed pre-shared key. They then check
 * the map's Signature with a ParameterSignature fed the same fixed data plus the client parameter
 * values. The tests cover the map entries, the choice of signature algorithm by key type and size,
 * and the rule that the pre-shared keys given for the session and for signing must agree.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.junit.jupiter.api.Test;

class NPAClientParametersTest {

	/**
	 * The Base64 form of these four bytes is AQIDBA==, which is the psk value expected below.
	 */
	private static final byte[] PSK = { 1, 2, 3, 4 };

	private static NPAClientParameters parameters(KeyPair keyPair) {
		NPAClientParameters parameters = new NPAClientParameters("session", "https://eid/paos", "https://sp/refresh", false);
		// The request hash {9} appears in the map as CQ==.
		parameters.setECardSessionAttributes(PSK, new byte[] { 9 });
		parameters.setSignatureKey(keyPair.getPrivate(), PSK);
		return parameters;
	}

	private static boolean verifies(KeyPair keyPair, Map<String, String> values, String... clientValues) throws Exception {
		ParameterSignature verifier = new ParameterSignature(TestKeys.certificate(keyPair), values.get("SigAlg"));
		// The four fixed values come first, followed by any client parameter values in the order
		// given.
		verifier.setData(PSK, "session", "https://eid/paos", "https://sp/refresh", clientValues);
		return verifier.verify(DatatypeConverter.parseBase64Binary(values.get("Signature")));
	}

	@Test
	void buildsAndSignsTheClientParameters() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		NPAClientParameters parameters = parameters(keyPair);
		parameters.setStartBuergerClientUrl("https://sp/start");
		parameters.addRequestedAttribute(AttributeNameNPA.AgeVerification.toString(), true);
		parameters.addRequestedAttribute(AttributeNameNPA.PlaceVerification.toString(), false);
		parameters.setCommunityIdPattern("0276");
		parameters.addClientParameter("zeta", "last");
		parameters.addClientParameter("alpha", "first");

		Map<String, String> values = parameters.getValues();
		assertEquals("session", values.get("requestID"));
		assertEquals("https://eid/paos", values.get("receiverUrl"));
		assertEquals("https://sp/refresh", values.get("idProviderUrl"));
		assertEquals("AQIDBA==", values.get("psk"));
		assertEquals("CQ==", values.get("requestHash"));
		assertEquals("https://sp/start", values.get("startBuergerClientUrl"));
		assertEquals("true", values.get("AgeVerification"));
		// Requesting age verification also adds requiredAge with the value 18.
		assertEquals("18", values.get("requiredAge"));
		assertEquals("false", values.get("PlaceVerification"));
		assertEquals("0276", values.get("communityIDPattern"));
		assertEquals("first", values.get("alpha"));
		assertEquals(ParameterSignature.SIGALG_RSA_SHA256, values.get("SigAlg"));
		// The signed client values are alpha's 'first' followed by zeta's 'last', which is the
		// reverse of the order in which they were added, and the other order fails.
		assertTrue(verifies(keyPair, values, "first", "last"));
		assertFalse(verifies(keyPair, values, "last", "first"));
	}

	@Test
	void picksTheEcdsaAlgorithmByFieldSize() throws Exception {
		KeyPair keyPair = TestKeys.ec("secp256r1");
		Map<String, String> values = parameters(keyPair).getValues();
		// A P-256 key yields the ECDSA-SHA256 algorithm.
		assertEquals(ParameterSignature.SIGALG_ECDSA_SHA256, values.get("SigAlg"));
		assertTrue(verifies(keyPair, values));

		values = parameters(TestKeys.ec("secp521r1")).getValues();
		// For a P-521 key getValues does not throw, and the map carries errorMessage and no
		// Signature.
		assertTrue(values.containsKey("errorMessage"));
		assertFalse(values.containsKey("Signature"));
	}

	@Test
	void refusesAPskThatDiffersFromTheSetOrSignedOne() throws Exception {
		KeyPair keyPair = TestKeys.rsa();
		NPAClientParameters parameters = new NPAClientParameters("session", "https://eid/paos", "https://sp/refresh", false);
		// Signing is refused when no psk has been set and none is given.
		assertThrows(IllegalArgumentException.class, () -> parameters.setSignatureKey(keyPair.getPrivate(), null));
		parameters.setSignatureKey(keyPair.getPrivate(), PSK);
		// Once a psk has been signed, setting a different session psk is refused, and the reverse
		// order below is refused as well.
		assertThrows(IllegalArgumentException.class, () -> parameters.setECardSessionAttributes(new byte[] { 5 }, null));

		NPAClientParameters other = new NPAClientParameters("session", "https://eid/paos", "https://sp/refresh", false);
		other.setECardSessionAttributes(PSK, null);
		assertThrows(IllegalArgumentException.class, () -> other.setSignatureKey(keyPair.getPrivate(), new byte[] { 5 }));
	}
}
