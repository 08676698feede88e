/*
 * Reads a PEM stream with Bouncy Castle and returns the first certificate and private key that
 * belong together as a Utils.X509KeyPair. readPemKeyPair wraps the stream and closes it whatever
 * happens. extractKeyPair walks the PEM objects, decrypts encrypted keys with the given password
 * and converts holders to JCA types. It skips a key or certificate whose public key contradicts
 * one already found. The static block registers the BC provider if absent, since every converter
 * here names it.
 */
package de.dalrefen.gov.autent.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.PasswordException;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;

class PemReader {
	static {
	    if (Security.getProvider("BC") == null) {
	        Security.addProvider(new BouncyCastleProvider());
	    }
	}

    // no instantiation
    private PemReader() {}

	static Utils.X509KeyPair readPemKeyPair(InputStream ins, char[] keyPassword) throws IOException, CertificateException {
		// Text is decoded with Utils.ENCODING; closing the reader in finally also closes ins, even
		// when parsing throws.
		Reader reader = new InputStreamReader(ins, Utils.ENCODING);
		PEMParser r = null;
		try {
			r = new PEMParser(reader);
			return extractKeyPair(r, keyPassword);
		} finally {
			if (r != null) {
				r.close();
			}
			reader.close();
		}
	}

	private static Utils.X509KeyPair extractKeyPair(PEMParser r, char[] keyPassword) throws IOException, CertificateException {
		X509Certificate certificate = null;
		KeyPair privateKeyPair = null;
		Object readObject;
		// The loop stops once both parts are found or the stream runs out, so the result may carry
		// a null key or a null certificate.
		do {
		    readObject = r.readObject();
		    if (readObject instanceof PEMKeyPair) {
		        // An unencrypted traditional key comes as PEMKeyPair; converted, the KeyPair branch takes it.
		        readObject = new JcaPEMKeyConverter().setProvider("BC").getKeyPair((PEMKeyPair) readObject);
		    }
			if (readObject == null) {
				break;
			} else if (readObject instanceof PEMEncryptedKeyPair) {
                try {
                    PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(keyPassword);
                    JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
                    privateKeyPair = converter.getKeyPair(((PEMEncryptedKeyPair) readObject).decryptKeyPair(decProv));
                } catch (PasswordException e) {
                    // A wrong password is rethrown. With a null password the encrypted key is
                    // skipped and reading goes on.
                    if (keyPassword != null) throw e;
                }
			} else if (readObject instanceof X509CertificateHolder) {
				certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate((X509CertificateHolder) readObject);
            } else if (readObject instanceof KeyPair) {
            	final KeyPair readKeyPair = (KeyPair) readObject;
            	// A key pair is kept only if it fits the certificate read so far; a mismatching
            	// pair is ignored and reading continues.
            	if (noMismatch(certificate, readKeyPair)) {
					privateKeyPair = readKeyPair;
				}
			} else if (readObject instanceof X509Certificate) {
				final X509Certificate readCert = (X509Certificate) readObject;
				if (noMismatch(readCert,privateKeyPair)) {
					certificate = readCert;
				}
			}
		} while (certificate == null || privateKeyPair == null);
		// The chain always has exactly one element, which may be null.
		X509Certificate[] chain = new X509Certificate[] { certificate };
		return new Utils.X509KeyPair(privateKeyPair == null ? null : privateKeyPair.getPrivate(), chain);
	}

	private static boolean noMismatch(final X509Certificate cert, final KeyPair keyPair) {
		// True when either side is still missing, so the check only bites once both are present;
		// it compares public keys with equals.
		return
				cert == null ||
				keyPair == null ||
				keyPair.getPublic().equals(cert.getPublicKey());
	}

}
