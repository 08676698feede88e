/*
 * Holds a package name constant; the private constructor blocks instantiation.
 */
package de.dalrefen.gov.autent.common;

public class AutentPackages {

	public static final String GOV_ECARD_EIDSERVER = "de.dalrefen.gov.autent.pki.entities";
	
	private AutentPackages() {}
}
