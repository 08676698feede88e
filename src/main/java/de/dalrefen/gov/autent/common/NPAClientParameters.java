/*
 * Collects the values for a client call and flattens them into one string map in getValues. These
 * values are the session id, the receiver and refresh URLs, the requested attributes, the PSK, the
 * request hash and free-form client parameters. When a signature key is set, getValues also picks
 * a signature algorithm from the key type and EC field size and adds a Base64 signature. If
 * signing fails, it adds an errorMessage entry instead of throwing. setSignatureKey and
 * setECardSessionAttributes cross-check each other, so whichever runs second must bring a PSK
 * byte-equal to the one already stored.
 */
package de.dalrefen.gov.autent.common;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.DatatypeConverter;

public class NPAClientParameters {
    public static final String SAML_REQUEST_URL = "SAMLRequestUrl";
    private final String sessionId;
    private final String refreshUrl;
    private final String paosReceiverUrl;

    private final boolean samlAttached;
    private PrivateKey sigKey;
    private final Map<String, Boolean> requestedAttributes = new HashMap<String, Boolean>();
    /**
     * A TreeMap keeps the entries sorted by name, so the values fed into the signature follow key
     * order, "a" before "b", whatever the insertion order.
     */
    Map<String, String> orderedClientParameters = new TreeMap<String, String>();
    private String communityIdPattern;
    /**
     * Default of 18, written out only when the age verification attribute is requested.
     */
    private int minAge = 18;
    private String startBuergerClientUrl;
    private byte[] psk;
    private byte[] requestHash;
    private byte[] pskToSign;

    public NPAClientParameters(String sessionId, String paosReceiverUrl, String refreshUrl, boolean samlAttached) {
            this.sessionId = sessionId;
            this.refreshUrl = refreshUrl;
            this.paosReceiverUrl = paosReceiverUrl;
            this.samlAttached = samlAttached;
    }

    public void setSignatureKey(PrivateKey sigKey, byte[] pskToSign) {
        // Without attached SAML a PSK to sign is required, and it must equal a PSK already set
        // through setECardSessionAttributes. With SAML attached a null pskToSign passes.
        if ((pskToSign == null && !samlAttached) ||
                (psk != null && !Arrays.equals(pskToSign, psk))) {
            throw new IllegalArgumentException("psk is null or does not match already set value");
        }
        this.sigKey = sigKey;
        this.pskToSign = pskToSign;
    }

    public void addClientParameter(String name, String value) {
        orderedClientParameters.put(name, value);
    }

    public void addClientParameters(Map<String, String> parameters) {
        orderedClientParameters.putAll(parameters);
    }

    public void setStartBuergerClientUrl(String startBuergerClientUrl) {
        this.startBuergerClientUrl = startBuergerClientUrl;
    }

    /**
     * Builds a new map on every call. Later puts overwrite earlier keys, so a client parameter
     * with the same name as a fixed entry replaces it, while SigAlg, Signature and errorMessage
     * are written last.
     */
    public Map<String, String> getValues() {
        final Map<String, String> result = new HashMap<String, String>();
        result.put(Constants.NAME_REFID, sessionId);
        result.put(Constants.NAME_CREDENTIALRECEIVER_URL, paosReceiverUrl);
        result.put(Constants.NAME_IDPROVIDER_URL, refreshUrl);

        if (psk != null) {
            result.put(Constants.NAME_PSK, DatatypeConverter.printBase64Binary(psk));
        }
        if (requestHash != null) {
            result.put(Constants.NAME_REQUESTHASH, DatatypeConverter.printBase64Binary(requestHash));
        }
        if (startBuergerClientUrl != null) {
            result.put("startBuergerClientUrl", startBuergerClientUrl);
        }
        for (Map.Entry<String, Boolean> attrib : requestedAttributes.entrySet()) {
            // The value is "true" or "false", taken from the required flag given to
            // addRequestedAttribute.
            result.put(attrib.getKey(), attrib.getValue().toString());
            if (attrib.getKey().equals(AttributeNameNPA.AgeVerification.toString())) {
                result.put(Constants.PARAMETER_MIN_AGE, Integer.toString(this.minAge));
            } else if (attrib.getKey().equals(AttributeNameNPA.CommunityIdVerification.toString()) ||
                       attrib.getKey().equals(AttributeNameNPA.PlaceVerification.toString())) {
                // Stored even when no pattern was set, in which case the HashMap holds a null
                // value.
                result.put(Constants.PARAMETER_COMMUNITYID_PATTERN, communityIdPattern);
            }
        }
        result.putAll(orderedClientParameters);
        if (sigKey != null) {
            try {
                ParameterSignature sig = null;
                // The algorithm follows the key. EC keys are chosen by curve field size, so a
                // 256-bit curve gives the ecdsa-sha256 URI. Any other size, such as 224, leaves
                // sig null. Every non-EC key is treated as RSA with SHA-256.
                if (sigKey.getAlgorithm().startsWith("EC")) {
                    int fs = ((ECPrivateKey)sigKey).getParams().getCurve().getField().getFieldSize();
                    if (fs == 160) {
                        sig = new ParameterSignature(sigKey,  ParameterSignature.SIGALG_ECDSA_SHA1);
                        result.put("SigAlg", ParameterSignature.SIGALG_ECDSA_SHA1);
                    } else if (fs == 256) {
                        sig = new ParameterSignature(sigKey,  ParameterSignature.SIGALG_ECDSA_SHA256);
                        result.put("SigAlg", ParameterSignature.SIGALG_ECDSA_SHA256);
                    } else if (fs == 384) {
                        sig = new ParameterSignature(sigKey,  ParameterSignature.SIGALG_ECDSA_SHA384);
                        result.put("SigAlg", ParameterSignature.SIGALG_ECDSA_SHA384);
                    } else if (fs == 512) {
                        sig = new ParameterSignature(sigKey,  ParameterSignature.SIGALG_ECDSA_SHA512);
                        result.put("SigAlg", ParameterSignature.SIGALG_ECDSA_SHA512);
                    }
                } else {
                    sig = new ParameterSignature(sigKey, ParameterSignature.SIGALG_RSA_SHA256);
                    result.put("SigAlg", ParameterSignature.SIGALG_RSA_SHA256);
                }
                if (sig == null) {
                    // In this case SigAlg is absent and no Signature entry is written.
                    result.put("errorMessage", "unable to find matching signature instance for given key");
                } else {
                    if (samlAttached) {
                        // With SAML attached, sign is called without setData, so none of the
                        // parameters here are fed into the signature.
                        result.put("Signature", DatatypeConverter.printBase64Binary(sig.sign()));
                    } else {
                        // Only the values are signed, not the names, in the sorted key order of
                        // the TreeMap.
                        final String[] params = orderedClientParameters.values().toArray(new String[orderedClientParameters.size()]);
                        // Prefers the stored PSK; when both are set the cross-checks have already
                        // made them equal.
                        sig.setData(psk == null ? pskToSign : psk, sessionId, paosReceiverUrl, refreshUrl, params);
                        result.put("Signature", DatatypeConverter.printBase64Binary(sig.sign()));
                    }
                }
            } catch (GeneralSecurityException e) {
                // Key or algorithm failures end up as a map entry, and the partly filled map is
                // still returned.
                result.put("errorMessage", e.getMessage());
            }
        }
        return result;
    }


    public void setECardSessionAttributes(byte[] psk, byte[] requestHash) {
        // Mirrors the check in setSignatureKey. A null psk is accepted and clears any earlier
        // value.
        if (pskToSign != null && psk != null && !Arrays.equals(pskToSign, psk)) {
            throw new IllegalArgumentException("psk value does not match the signed one");
        }
        this.psk = psk;
        this.requestHash = requestHash;
    }

    public void addRequestedAttribute(String name, boolean required) {
        // Adding the same name again only replaces its required flag.
        requestedAttributes.put(name, required);

    }

    public void setCommunityIdPattern(String communityIdPattern) {
        this.communityIdPattern = communityIdPattern;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }
}
