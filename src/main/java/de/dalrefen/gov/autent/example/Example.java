/*
 * Runs the package's signing and encryption steps end to end and prints each result: the client
 * parameter map, whether its signature verifies, and the encrypted assertion as XML. The key pair
 * read from the PEM file feeds both halves. The private key signs the parameters, and the
 * certificate serves both to verify them and as the receiver of the encryption. OpenSAML must be
 * initialized before any XML object is built, and the pre-shared key must be the same in both
 * parameter calls.
 */
package de.dalrefen.gov.autent.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.xmlsec.encryption.support.EncryptionException;

import de.dalrefen.gov.autent.common.AbstractMessageGenerator;
import de.dalrefen.gov.autent.common.AttributeNameNPA;
import de.dalrefen.gov.autent.common.NPAClientParameters;
import de.dalrefen.gov.autent.common.ParameterSignature;
import de.dalrefen.gov.autent.common.Utils;

/**
 * Reads a key and certificate from a PEM file, signs eID client parameters with the key, verifies
 * them against the certificate and encrypts a SAML assertion for the certificate.
 * Arguments: the PEM file and the password of its key.
 */
public final class Example {

	private static final String SESSION_ID = "example-session";
	private static final String PAOS_URL = "https://eid.example.org/paos";
	private static final String REFRESH_URL = "https://service.example.org/refresh";

	private Example() {
		// nothing to do
	}

	/**
	 * A message generator that encrypts assertions with the encrypter it was given.
	 */
	private static class AssertionEncrypter extends AbstractMessageGenerator {
		/**
		 * Reaches the encrypter inherited from AbstractMessageGenerator, which setEncrypter must
		 * have set before this is called.
		 */
		EncryptedAssertion encrypt(Assertion assertion) throws EncryptionException {
			return encrypter.encrypt(assertion);
		}
	}

	public static void main(String[] args) throws Exception {
		InitializationService.initialize();
		Utils.X509KeyPair keyPair;
		try (InputStream ins = new FileInputStream(args[0])) {
			keyPair = Utils.readPemKeyPair(ins, args[1].toCharArray());
		}
		// The PEM file must hold a certificate, and its first chain entry is used both for
		// verification and as the encryption receiver.
		X509Certificate cert = keyPair.getChain()[0];

		byte[] psk = "example pre-shared key".getBytes(Utils.ENCODING);
		NPAClientParameters parameters = new NPAClientParameters(SESSION_ID, PAOS_URL, REFRESH_URL, false);
		// The same psk goes to setSignatureKey next, because a differing psk makes either call
		// throw IllegalArgumentException.
		parameters.setECardSessionAttributes(psk, null);
		parameters.setSignatureKey(keyPair.getKey(), psk);
		parameters.addRequestedAttribute(AttributeNameNPA.AgeVerification.toString(), true);
		parameters.addClientParameter("lang", "de");
		Map<String, String> values = parameters.getValues();
		System.out.println(values);

		ParameterSignature verifier = new ParameterSignature(cert, values.get("SigAlg"));
		// The verifier needs the signer's data in the same order: psk, session, PAOS and refresh
		// URLs, then the client parameter values, here only lang. The requested attribute is not
		// part of it.
		verifier.setData(psk, SESSION_ID, PAOS_URL, REFRESH_URL, "de");
		// The Signature value is Base64 text in the map, so it is decoded before verify, and true
		// is printed when it matches.
		System.out.println(verifier.verify(DatatypeConverter.parseBase64Binary(values.get("Signature"))));

		Assertion assertion = (Assertion) XMLObjectSupport.buildXMLObject(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + SESSION_ID);
		assertion.setIssueInstant(Instant.now());
		Issuer issuer = (Issuer) XMLObjectSupport.buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(REFRESH_URL);
		assertion.setIssuer(issuer);
		AssertionEncrypter generator = new AssertionEncrypter();
		// Passing true puts the certificate into the encrypted key's key info, as
		// AbstractMessageGeneratorTest checks.
		generator.setEncrypter(true, cert);
		EncryptedAssertion encrypted = generator.encrypt(assertion);
		System.out.println(SerializeSupport.prettyPrintXML(XMLObjectSupport.marshall(encrypted)));
	}
}
