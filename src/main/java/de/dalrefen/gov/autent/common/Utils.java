package de.dalrefen.gov.autent.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Shared helpers of the package: the text encoding, HTML escaping, stream reading and PEM key pairs.
 */
public final class Utils {

	/**
	 * The name of the encoding used for all text this package reads or writes.
	 */
	public static final String ENCODING = "UTF-8";

	private Utils() {
		// nothing to do
	}

	/**
	 * A private key together with its certificate chain.
	 */
	public static class X509KeyPair {
		private final PrivateKey key;
		private final X509Certificate[] chain;

		/**
		 * The chain array is stored as given, so changes made by the caller show through getChain.
		 */
		public X509KeyPair(PrivateKey key, X509Certificate[] chain) {
			this.key = key;
			this.chain = chain;
		}

		public PrivateKey getKey() {
			return key;
		}

		public X509Certificate[] getChain() {
			return chain;
		}
	}

	/**
	 * Escapes the characters that HTML gives a meaning to: &amp;, &lt;, &gt;, &quot; and &#39;.
	 */
	public static String replaceHTMLSymbols(String text) {
		// The ampersand must be replaced first. Replacing it later would turn the entities made
		// before it into "&amp;lt;" and the like.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Reads the whole stream into a String in {@link #ENCODING}; the stream is not closed.
	 */
	public static String readFromStream(InputStream ins) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// transferTo reads until the end of the stream, so a stream that never ends blocks this
		// call.
		ins.transferTo(out);
		// The text is decoded only after all bytes are in, so a multi-byte character split across
		// reads stays whole.
		return out.toString(ENCODING);
	}

	/**
	 * Reads a private key and its certificate from PEM data; the key is decrypted with keyPassword
	 * when it is encrypted. Either part may be null in the result.
	 */
	public static X509KeyPair readPemKeyPair(InputStream ins, char[] keyPassword) throws IOException, CertificateException {
		return PemReader.readPemKeyPair(ins, keyPassword);
	}
}
