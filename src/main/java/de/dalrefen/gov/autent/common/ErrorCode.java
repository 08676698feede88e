package de.dalrefen.gov.autent.common;

import java.text.MessageFormat;

/**
 * Codes reported to the user of a servlet; each description may hold {0}-style placeholders for
 * details.
 */
public enum ErrorCode {
	INTERNAL_ERROR("An internal error occurred: {0}"),
	ILLEGAL_REQUEST("The request is not valid: {0}");

	private final String description;

	private ErrorCode(String description) {
		this.description = description;
	}

	/**
	 * Fills the placeholders of the description with the given details.
	 */
	public String toDescription(String... details) {
		// The cast spreads the details over {0}, {1} and so on; a placeholder without a matching
		// detail stays in the text as written.
		return MessageFormat.format(description, (Object[]) details);
	}
}
