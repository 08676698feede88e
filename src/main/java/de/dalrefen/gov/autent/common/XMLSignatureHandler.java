package de.dalrefen.gov.autent.common;

/**
 * Settings of XML signatures.
 */
public class XMLSignatureHandler {

	/**
	 * How the signer's certificate enters the signature: not at all, in full, or by issuer and
	 * serial number.
	 */
	public enum SigEntryType {
		/**
		 * The tests expect NONE until a signer is set. After that, including the certificate gives
		 * CERTIFICATE and leaving it out gives ISSUERSERIAL.
		 */
		NONE, CERTIFICATE, ISSUERSERIAL
	}
}
