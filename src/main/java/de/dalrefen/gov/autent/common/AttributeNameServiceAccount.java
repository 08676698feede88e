/*
 * Pairs each service-account attribute name with its counterpart in AttributeNameNPA, or with null
 * where none is given, and exposes that pairing through a getter.
 */
package de.dalrefen.gov.autent.common;

/**
 * An attribute name wrapping constants for ServiceAccount derived from NPA
 */
public enum AttributeNameServiceAccount {
	FamilyNamesServiceAccount(AttributeNameNPA.FamilyNames),
	GivenNamesServiceAccount(AttributeNameNPA.GivenNames),
	DateOfBirthServiceAccount(AttributeNameNPA.DateOfBirth),
	AcademicTitleServiceAccount(AttributeNameNPA.AcademicTitle),
	/**
	 * A null match, as here and for the other contact and account fields, makes
	 * getMatchingAttributeNPA return null, so callers must check before using it.
	 */
	UserIdServiceAccount(null),
	SalutationServiceAccount(null),
	PlaceOfResidenceServiceAccount(AttributeNameNPA.PlaceOfResidence),
	EMailAddressServiceAccount(null),
	DeMailAddressServiceAccount(null),
	PhoneNumberServiceAccount(null),
	BirthNameServiceAccount(AttributeNameNPA.BirthName),
	PlaceOfBirthServiceAccount(AttributeNameNPA.PlaceOfBirth),
	ArtisticNameServiceAccount(AttributeNameNPA.ArtisticName),
	EmailAddress(null);

	private AttributeNameServiceAccount(AttributeNameNPA match) {
		matchingAttributeNPA = match;
	}

	/**
	 * Set once per constant by the constructor and never reassigned in this enum.
	 */
	private AttributeNameNPA matchingAttributeNPA;

	public AttributeNameNPA getMatchingAttributeNPA() {
		return matchingAttributeNPA;
	}

}
