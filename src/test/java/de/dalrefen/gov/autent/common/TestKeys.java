/*
 * Generates fresh key material on each call, so every test works with its own random keys. The
 * certificate helper signs each certificate with the same key pair whose public key it holds,
 * which makes the certificate self-signed.
 */
package de.dalrefen.gov.autent.common;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Key material for the tests: RSA and EC key pairs and self-signed certificates.
 */
final class TestKeys {

	private TestKeys() {
		// nothing to do
	}

	static KeyPair rsa() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	static KeyPair ec(String curve) throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		// The curve is a named curve, given as the tests pass it, such as secp256r1 or secp521r1.
		generator.initialize(new ECGenParameterSpec(curve));
		return generator.generateKeyPair();
	}

	static X509Certificate certificate(KeyPair keyPair) throws GeneralSecurityException, OperatorCreationException {
		X500Name name = new X500Name("CN=Test");
		long now = System.currentTimeMillis();
		// Issuer and subject are both CN=Test, which WebServiceCallbackHandlerTest relies on for
		// its issuer and serial request. The serial number is the current time in milliseconds,
		// and validity runs from 60000 ms (one minute) before that time to 86400000 ms (one day)
		// after it.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 86400000), name, keyPair.getPublic());
		// EC keys report an algorithm name that starts with EC, so they sign with SHA256withECDSA,
		// and every other key signs with SHA256withRSA.
		String algorithm = keyPair.getPrivate().getAlgorithm().startsWith("EC") ? "SHA256withECDSA" : "SHA256withRSA";
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).build(keyPair.getPrivate())));
	}
}
