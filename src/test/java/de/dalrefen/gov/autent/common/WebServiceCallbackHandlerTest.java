/*
 * Checks WebServiceCallbackHandler, which answers the XWSS security callbacks from one server
 * certificate and one client key and certificate. The first test sends every supported callback in
 * a single handle call and checks each answer. The second shows that unsupported request kinds and
 * callbacks of an unknown type throw UnsupportedCallbackException.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.junit.jupiter.api.Test;

import com.sun.xml.wss.impl.callback.CertificateValidationCallback;
import com.sun.xml.wss.impl.callback.SignatureKeyCallback;
import com.sun.xml.wss.impl.callback.SignatureVerificationKeyCallback;

class WebServiceCallbackHandlerTest {

	@Test
	void answersKeyVerificationAndValidationCallbacks() throws Exception {
		KeyPair client = TestKeys.rsa();
		X509Certificate clientCert = TestKeys.certificate(client);
		KeyPair server = TestKeys.rsa();
		X509Certificate serverCert = TestKeys.certificate(server);
		// The server certificate is the one to verify and trust, and the client key and
		// certificate are handed out for signing.
		WebServiceCallbackHandler handler = new WebServiceCallbackHandler(serverCert, client.getPrivate(), clientCert);

		SignatureKeyCallback.DefaultPrivKeyCertRequest keyRequest = new SignatureKeyCallback.DefaultPrivKeyCertRequest();
		SignatureVerificationKeyCallback.X509IssuerSerialBasedRequest issuerSerial =
				new SignatureVerificationKeyCallback.X509IssuerSerialBasedRequest("CN=Test", serverCert.getSerialNumber());
		SignatureVerificationKeyCallback.PublicKeyBasedRequest serverKey = new SignatureVerificationKeyCallback.PublicKeyBasedRequest(server.getPublic());
		SignatureVerificationKeyCallback.PublicKeyBasedRequest otherKey = new SignatureVerificationKeyCallback.PublicKeyBasedRequest(client.getPublic());
		CertificateValidationCallback serverValidation = new CertificateValidationCallback(serverCert);
		CertificateValidationCallback clientValidation = new CertificateValidationCallback(clientCert);
		handler.handle(new Callback[] { new SignatureKeyCallback(keyRequest), new SignatureVerificationKeyCallback(issuerSerial),
				new SignatureVerificationKeyCallback(serverKey), new SignatureVerificationKeyCallback(otherKey), serverValidation, clientValidation });

		assertSame(client.getPrivate(), keyRequest.getPrivateKey());
		assertSame(clientCert, keyRequest.getX509Certificate());
		assertSame(serverCert, issuerSerial.getX509Certificate());
		assertSame(serverCert, serverKey.getX509Certificate());
		// A public key other than the server's gets no certificate rather than an error.
		assertNull(otherKey.getX509Certificate());
		assertTrue(serverValidation.getResult());
		// Only the configured server certificate passes validation, and the client's own
		// certificate is rejected.
		assertFalse(clientValidation.getResult());
	}

	@Test
	void refusesOtherRequestKindsAndHandsOtherCallbacksOn() throws Exception {
		KeyPair server = TestKeys.rsa();
		X509Certificate serverCert = TestKeys.certificate(server);
		WebServiceCallbackHandler handler = new WebServiceCallbackHandler(serverCert, server.getPrivate(), serverCert);
		// A thumbprint request, here with twenty zero bytes, is not supported.
		Callback thumbprint = new SignatureVerificationKeyCallback(new SignatureVerificationKeyCallback.ThumbprintBasedRequest(new byte[20]));
		assertThrows(UnsupportedCallbackException.class, () -> handler.handle(new Callback[] { thumbprint }));
		// An anonymous Callback of no known type is refused as well.
		assertThrows(UnsupportedCallbackException.class, () -> handler.handle(new Callback[] { new Callback() { } }));
	}
}
