package de.dalrefen.gov.autent.common;

import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.opensaml.core.config.ConfigurationService;
import org.opensaml.saml.saml2.encryption.Encrypter;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.credential.CredentialSupport;
import org.opensaml.xmlsec.EncryptionConfiguration;
import org.opensaml.xmlsec.EncryptionParameters;
import org.opensaml.xmlsec.algorithm.AlgorithmSupport;
import org.opensaml.xmlsec.encryption.support.DataEncryptionParameters;
import org.opensaml.xmlsec.encryption.support.EncryptionConstants;
import org.opensaml.xmlsec.encryption.support.KeyEncryptionParameters;
import org.opensaml.xmlsec.keyinfo.KeyInfoGeneratorFactory;

import de.dalrefen.gov.autent.common.XMLSignatureHandler.SigEntryType;

/**
 * generic SAML message generator, especially encryption and signing
 */
public class AbstractMessageGenerator {

	protected PrivateKey sigKey;
	protected X509Certificate sigCert;
	protected String sigDigestAlg;
	protected boolean usePSS;
	/**
	 * Stays NONE until setSigner succeeds, so a generator that never had a signer set keeps NONE.
	 */
	protected SigEntryType sigType = SigEntryType.NONE;

	protected Encrypter encrypter;
	protected EncryptionParameters encParams;
	protected KeyEncryptionParameters kek;
	protected boolean useCBC;

	/**
	 * creates an encrypter to be used to encrypt the samlAssertion.
	 *
	 * @param includeCert if true, then the decrypting party can determine the key by regarding the embedded X509 Certificate
	 * @param cert the x509 certificate of the public key to encrypt with
	 * @throws KeyException if no key can be generated
	 * @throws NoSuchAlgorithmException if the algorithm is not available
	 */
	public void setEncrypter(boolean includeCert, X509Certificate cert, String blockCipherUri, String keyTransportUri) throws NoSuchAlgorithmException, KeyException {
		Credential receiverCredential = CredentialSupport.getSimpleCredential(cert, null);
		// A new symmetric data key is generated on every call, so calling this method again
		// replaces both the key and the encrypter.
		Credential symmetricCredential = AlgorithmSupport.generateSymmetricKeyAndCredential(blockCipherUri);


		encParams = new EncryptionParameters();
		encParams.setDataEncryptionAlgorithm(blockCipherUri);
		encParams.setDataEncryptionCredential(symmetricCredential);

		kek = new KeyEncryptionParameters();
		kek.setAlgorithm(keyTransportUri);
		kek.setEncryptionCredential(receiverCredential);

		// Only with includeCert does the encrypted key carry key info built from the receiver
		// credential. Otherwise the receiver must pick its decryption key by other means.
		if (includeCert) {
			EncryptionConfiguration encConfig = ConfigurationService.get(EncryptionConfiguration.class);
			KeyInfoGeneratorFactory kigf = encConfig.getKeyTransportKeyInfoGeneratorManager().getDefaultManager().getFactory(receiverCredential);
			kek.setKeyInfoGenerator(kigf.newInstance());
		}

		DataEncryptionParameters dataEncParams = new DataEncryptionParameters(encParams);

		encrypter = new Encrypter(dataEncParams, kek);
		// INLINE places the encrypted key inside the KeyInfo of the encrypted data rather than
		// beside it.
		encrypter.setKeyPlacement(Encrypter.KeyPlacement.INLINE);
	}

	/**
	 * sets the encrypter for the identity assertion, using the pre-configured block ciper and key transport parameters
	 */
	public void setEncrypter(boolean includeCert, X509Certificate cert) throws NoSuchAlgorithmException, KeyException {
		String blockCiperUri;
		// useCBC selects AES-128-CBC, otherwise AES-128-GCM. Key transport is always RSA-OAEP
		// here.
		if (useCBC)
			blockCiperUri = EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES128;
		else
			blockCiperUri = EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES128_GCM;
		setEncrypter(includeCert, cert, blockCiperUri, EncryptionConstants.ALGO_ID_KEYTRANSPORT_RSAOAEP);
	}

	public void setEncrypter(X509Certificate cert) throws NoSuchAlgorithmException, KeyException {
		// The receiver certificate is not embedded.
		setEncrypter(false, cert);
	}

	/**
	 * sets a signer for this saml message
	 * @param includeCert if true, the certificate of the signer is included in the signature
	 * @param key the private key to use
	 * @param cert the certificate of the signer, its public key directly related to the private key
	 * @param digestAlg specify the digest algorithm
	 */
	public void setSigner(boolean includeCert, PrivateKey key, X509Certificate cert, String digestAlg, boolean pss) {
		// This check runs before any field is assigned, so a rejected call leaves the previous
		// signer settings untouched.
		if (key == null || cert == null || digestAlg == null)
			throw new NullPointerException("must specify all arguments when setting a signer");
		// true embeds the signer certificate; false refers to it by issuer and serial number.
		sigType = includeCert ? SigEntryType.CERTIFICATE : SigEntryType.ISSUERSERIAL;
		sigKey = key;
		sigCert = cert;
		sigDigestAlg = digestAlg;
		usePSS = pss;
	}

	public void setSigner(boolean includeCert, PrivateKey key, X509Certificate cert, String digestAlg) {
		// PSS is off unless the five-argument overload is used.
		setSigner(includeCert, key, cert, digestAlg, false);
	}
}
