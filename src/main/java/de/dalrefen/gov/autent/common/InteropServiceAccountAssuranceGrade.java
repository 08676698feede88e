/*
 * Maps three assurance grades to their identifying URIs, and getByUri reverses that mapping.
 */
package de.dalrefen.gov.autent.common;

/**
 * Assurance Grade specific of the Interoperability Block of the German ServiceAccount
 */
public enum InteropServiceAccountAssuranceGrade {

	NORMAL("https://interoperable-servicekonten.de/ref/assurance/normal"),
	SUBSTANTIAL("https://interoperable-servicekonten.de/ref/assurance/substantiell"),
	HIGH("https://interoperable-servicekonten.de/ref/assurance/hoch")
	;

	private String uri;

	private InteropServiceAccountAssuranceGrade(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Linear scan with exact, case-sensitive comparison; an unknown or null URI yields null rather
	 * than an exception.
	 */
	public static InteropServiceAccountAssuranceGrade getByUri(String uri) {
		for (InteropServiceAccountAssuranceGrade i : values()) {
			if (i.getUri().equals(uri)) {
				return i;
			}
		}
		return null;
	}
}
