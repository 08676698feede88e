/*
 * Collects shared protocol constants: qualified names of SAML extension elements, result-code
 * URIs, request parameter names and PAOS header values. Result codes are built by appending a
 * fragment or path to a major or minor prefix, so changing a prefix changes every code derived
 * from it.
 */
package de.dalrefen.gov.autent.common;

import javax.xml.namespace.QName;

public final class Constants {

	private Constants() {
		// nothing to do
	}

	public static final QName BOS_EXTENSION_NAME = new QName("urn:bos-bremen:SAML:request", "AdditionalParameters");

	/**
	 * The third argument is the namespace prefix used when the element is written out, unlike the
	 * two-argument name above, which carries none.
	 */
	public static final QName BSI_EXTENSION_NAME = new QName("http://bsi.bund.de/eID/", "AuthnRequestExtension", "eid");

	public static final String EID_CODE_MAJOR_PREFIX = "http://www.bsi.bund.de/ecard/api/1.1/resultmajor";
	public static final String EID_CODE_MINOR_PREFIX = "http://www.bsi.bund.de/eid/server/2.0/resultminor";

	public static final QName BDR_EXTENSION_NAME = new QName("http://www.eid-service.de/eid/idcard/1.0", "RequestLoadQES", "eid");

	/**
	 * Each major code is the major prefix plus a '#' fragment, for example EID_MAJOR_OK is the
	 * prefix followed by '#ok'.
	 */
	public static final String EID_MAJOR_ERROR = EID_CODE_MAJOR_PREFIX + "#error";
	public static final String EID_MAJOR_OK = EID_CODE_MAJOR_PREFIX + "#ok";
	public static final String EID_MAJOR_WARNING = EID_CODE_MAJOR_PREFIX + "#warning";

	/**
	 * Minor codes append a category path and a fragment to the minor prefix, for example
	 * '/common#internalError'; the categories group codes by operation such as useID or getResult.
	 */
	public static final String EID_MINOR_COMMON_SCHEMA_VIOLATION = EID_CODE_MINOR_PREFIX + "/common#schemaViolation";
	public static final String EID_MINOR_COMMON_INTERNALERROR = EID_CODE_MINOR_PREFIX + "/common#internalError";

	/**
	 * Its category path is '/dp', not '/common'.
	 */
	public static final String EID_MINOR_COMMON_COMMUNICATIONERROR = EID_CODE_MINOR_PREFIX + "/dp#communicationError";

	public static final String EID_MINOR_USEID_INVALID_PSK = EID_CODE_MINOR_PREFIX + "/useID#invalidPSK";
	public static final String EID_MINOR_USEID_TOO_MANY_OPEN_SESSIONS = EID_CODE_MINOR_PREFIX + "/useID#tooManyOpenSessions";
	public static final String EID_MINOR_USEID_MISSING_ARGUMENT = EID_CODE_MINOR_PREFIX + "/useID#missingArgument";
	public static final String EID_MINOR_USEID_MISSING_TERMINAL_RIGHTS = EID_CODE_MINOR_PREFIX + "/useID#missingTerminalRights";

	public static final String EID_MINOR_GETRESULT_NO_RESULT_YET = EID_CODE_MINOR_PREFIX + "/getResult#noResultYet";
	public static final String EID_MINOR_GETRESULT_INVALID_SESSION = EID_CODE_MINOR_PREFIX + "/getResult#invalidSession";
	public static final String EID_MINOR_GETRESULT_INVALID_COUNTER = EID_CODE_MINOR_PREFIX + "/getResult#invalidCounter";
	public static final String EID_MINOR_GETRESULT_INVALID_DOCUMENT = EID_CODE_MINOR_PREFIX + "/getResult#invalidDocument";

	public static final String IDENTIFICATION_REPORT_URI = "https://raw.githubusercontent.com/Drariren/IdentificationReport/1.0.1/schema/identification-report.json";

	public static final QName TRANSACTION_ATTESTATION_QNAME = new QName("http://drariren.de/autent/", "TransactionAttestation");

	/**
	 * Request parameter names; PARAMETER_PSK and NAME_PSK further down hold the same string, so
	 * they address the same key.
	 */
	public static final String PARAMETER_MIN_AGE = "requiredAge";

	public static final String PARAMETER_COMMUNITYID_PATTERN = "communityIDPattern";

	public static final String PARAMETER_EIDAS_LEVEL_OF_ASSURANCE = "eidasLevelOfAssurance";

	public static final String PARAMETER_EIDAS_SENDING_MEMBER_STATE = "eidasSendingMemberState";

	public static final String PARAMETER_PSK = "psk";

	public static final String PARAMETER_REQUEST_VERSION = "requestVersion";
	public static final String PARAMETER_TRANSACTION_ATTESTATION_FORMAT = "TransactionAttestationFormat";
	public static final String PARAMETER_TRANSACTION_CONTEXT = "TransactionContext";

	public static final String PARAMETER_TRANSACTION_INFO = "TransactionInfo";

	public static final String LOA_EIDAS_TEST = "test";

	public static final String NO_MORE_QUESTIONS = "no_more_questions";
	/**
	 * The PAOS value holds the version and two service identifiers as one quoted header string,
	 * and the accept value lists HTML and PAOS media types.
	 */
	public static final String PAOS_VERSION_HEADER_VALUE = "ver=\"urn:liberty:paos:2003-08\"; \"urn:liberty:id-sys-pp:2003-08\", \"urn:liberty:id-sys-pp:demographics\"";
	public static final String PAOS_VERSION_HEADER_NAME = "PAOS";
	public static final String PAOS_ACCEPT_HEADER_VALUE = "text/html; application/vnd.paos+xml";
	/**
	 * HTTP header names are case-insensitive, so this lower-case name matches any casing.
	 */
	public static final String ACCEPT_HEADER_NAME = "accept";
	public static final String NAME_REFID = "requestID";

	public static final String NAME_REQUESTHASH = "requestHash";
	public static final String NAME_PSK = "psk";

	public static final String NAME_IDPROVIDER_URL = "idProviderUrl";

	public static final String NAME_CREDENTIALRECEIVER_URL = "receiverUrl";

	public static final String NAME_SSL_CERTIFICATE_FILE_NAME = "sslCertFileName";
}
