/*
 * Enumerates attribute names, several of them deprecated; the type-level suppression silences
 * deprecation warnings raised by references inside the enum itself.
 */
package de.dalrefen.gov.autent.common;

@SuppressWarnings("deprecation")
public enum AttributeNameNPA {
	DocumentType,
	IssuingState,
	GivenNames,
	FamilyNames,
	ArtisticName,
	AcademicTitle,
	DateOfBirth,
	PlaceOfBirth,
	Nationality,
	PlaceOfResidence,
	ResidencePermitI,
	RestrictedID,
	/**
	 * RestrictedID above is a separate constant with different casing, so the two have distinct
	 * names and ordinals.
	 */
	@Deprecated
	RestrictedId,
	PreSharedKey,
	PlaceVerification,
	@Deprecated
	CommunityIdVerification,
	AgeVerification,
	DocumentValidity,
	DateOfExpiry,
	BirthName,
	InstallQualifiedCertificate, ZDAParam, QESCertificate, ZDACertificate,
	UseEidas, EidasExtension,
	Sex,
	TransactionAttestation,
	LevelOfAssurance,
	IdentityFlavour,
	CommunityID;
}
