/*
 * Checks two lookups that return null when nothing matches instead of throwing: the NPA attribute
 * that a service account attribute maps to, and the assurance grade for a URI.
 */
package de.dalrefen.gov.autent.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LookupsTest {

	@Test
	void findsNpaAttributesAndAssuranceGrades() {
		assertEquals(AttributeNameNPA.FamilyNames, AttributeNameServiceAccount.FamilyNamesServiceAccount.getMatchingAttributeNPA());
		// The e-mail service account attribute has no NPA counterpart.
		assertNull(AttributeNameServiceAccount.EMailAddressServiceAccount.getMatchingAttributeNPA());
		assertEquals(InteropServiceAccountAssuranceGrade.SUBSTANTIAL,
				InteropServiceAccountAssuranceGrade.getByUri("https://interoperable-servicekonten.de/ref/assurance/substantiell"));
		assertNull(InteropServiceAccountAssuranceGrade.getByUri("https://interoperable-servicekonten.de/ref/assurance/unknown"));
	}
}
