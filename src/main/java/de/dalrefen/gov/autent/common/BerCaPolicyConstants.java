package de.dalrefen.gov.autent.common;

/**
 * Constants of known Policies
 */
public final class BerCaPolicyConstants {

	/**
	 * dTRUST
	 */
	public static final String POLICY_DTRUST = "budru";
	/**
	 * SignTrust Class A
	 */
	public static final String POLICY_SIGNTRUST_A = "dpComA";
	/**
	 * SignTrust Class B
	 */
	public static final String POLICY_SIGNTRUST_B = "dpComB";
	/**
	 * T-Systems Signature
	 */
	public static final String POLICY_TELESEC = "teleSec";
	/**
	 * GovAlliance Telesec DV CA
	 */
	public static final String POLICY_GOV = "govDvca";

	/**
	 * Holds only static policy identifiers; the private constructor and final class prevent
	 * instances and subclasses.
	 */
	private BerCaPolicyConstants() {
	}
}
