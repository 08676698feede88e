/*
 * Wraps a JCA Signature that either signs with a private key or verifies with a certificate's
 * public key, chosen from an XML-signature algorithm URI. The private constructor checks the URI
 * against the supported set, reads the EC field size from the key, and maps the URI and size to a
 * JCA algorithm name. The public constructors only decide which of certificate or key is passed.
 * setData feeds the PSK, the session id, both URLs and any extra values into the Signature once,
 * after which sign or verify produces or checks the value.
 */
package de.dalrefen.gov.autent.common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class ParameterSignature {
    public static final String SIGALG_ECDSA_SHA1 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
    public static final String SIGALG_ECDSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
    public static final String SIGALG_ECDSA_SHA384 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";
    public static final String SIGALG_ECDSA_SHA512 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";
    public static final String SIGALG_RSA_SHA256   = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    @Deprecated
    public static final String SIGALG_RSA_SHA256_OLD_WRONG = "http://www.w3.org/2001/04/xmldsig-more/rsa-sha256";
    public static final String SIGALG_RSA_SHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    /**
     * Initialized either for signing or for verifying, never both.
     */
    private final Signature sig;
    /**
     * Set once setData has fed all input.
     */
    private boolean dataSet = false;

    private ParameterSignature(X509Certificate cert, String algorithmUri, PrivateKey privKey) throws NoSuchAlgorithmException, InvalidKeyException {
        // Any URI outside the seven constants is refused before a key is looked at.
        if (! (SIGALG_RSA_SHA256.equals(algorithmUri) ||
                SIGALG_RSA_SHA256_OLD_WRONG.equals(algorithmUri) ||
                SIGALG_RSA_SHA1.equals(algorithmUri) ||
                SIGALG_ECDSA_SHA1.equals(algorithmUri) ||
                SIGALG_ECDSA_SHA256.equals(algorithmUri) ||
                SIGALG_ECDSA_SHA384.equals(algorithmUri) ||
                SIGALG_ECDSA_SHA512.equals(algorithmUri))) {
            throw new NoSuchAlgorithmException("unsupported algorithm Uri "+algorithmUri);
        }

        // fs stays 0 for a non-EC key, which sends the key down the RSA branch. Only one of cert
        // and privKey is non-null, given the public constructors.
        int fs = 0;
        if (privKey != null && privKey.getAlgorithm().startsWith("EC")) {
            fs = ((ECPrivateKey) privKey).getParams().getCurve().getField().getFieldSize();
        } else if (cert != null && cert.getPublicKey().getAlgorithm().startsWith("EC")) {
            fs = ((ECPublicKey) cert.getPublicKey()).getParams().getCurve().getField().getFieldSize();
        }

        if (fs == 0) {
            if (SIGALG_RSA_SHA1.equals(algorithmUri) ||
                SIGALG_RSA_SHA256.equals(algorithmUri) ||
                SIGALG_RSA_SHA256_OLD_WRONG.equals(algorithmUri)) {
                // Both RSA-SHA256 URIs map to SHA256WithRSA; rsa-sha1 maps to SHA1WithRSA.
                sig = Signature.getInstance(SIGALG_RSA_SHA256.equals(algorithmUri) || SIGALG_RSA_SHA256_OLD_WRONG.equals(algorithmUri) ? "SHA256WithRSA" : "SHA1WithRSA");
            } else {
                // An ECDSA URI paired with a non-EC key ends here.
                throw new InvalidKeyException("given key not supported with given algorithm Uri "+algorithmUri);
            }
        } else {
            // Field size and URI must agree: a 256-bit curve works only with ecdsa-sha256, and the
            // same key with ecdsa-sha384 throws.
            if (fs == 160 && SIGALG_ECDSA_SHA1.equals(algorithmUri)) {
                sig = Signature.getInstance("SHA1WithECDSA");
            } else if (fs == 256 && SIGALG_ECDSA_SHA256.equals(algorithmUri)) {
                sig = Signature.getInstance("SHA256WithECDSA");
            } else if (fs == 384 && SIGALG_ECDSA_SHA384.equals(algorithmUri)) {
                sig = Signature.getInstance("SHA384WithECDSA");
            } else if (fs == 512 && SIGALG_ECDSA_SHA512.equals(algorithmUri)) {
                sig = Signature.getInstance("SHA512WithECDSA");
            } else {
                throw new InvalidKeyException("given key not supported with given algorithm Uri "+algorithmUri);
            }
        }
        // With no certificate the instance signs; otherwise it only verifies.
        if (cert == null) {
            sig.initSign(privKey);
        } else {
            sig.initVerify(cert.getPublicKey());
        }
    }

    public ParameterSignature(X509Certificate cert, String algorithmUri) throws NoSuchAlgorithmException, InvalidKeyException {
        this(cert, algorithmUri, null);
    }
    public ParameterSignature(PrivateKey key, String algorithmUri) throws NoSuchAlgorithmException, InvalidKeyException {
        this(null, algorithmUri, key);
    }

    /**
     * The pieces are concatenated with no separators or lengths, in fixed order, so a verifier
     * must pass the same values in the same order. Strings are encoded with Utils.ENCODING.
     * dataSet is set only after every update succeeds, so a failure partway leaves the Signature
     * holding partial input.
     */
    public void setData(byte[] psk, String sessionID, String paosURL, String refreshURL, String ... additionalParameters) throws SignatureException {
        if (dataSet) throw new IllegalStateException("setDate may be called only once");
        sig.update(psk);
        try {
            sig.update(sessionID.getBytes(Utils.ENCODING));
            sig.update(paosURL.getBytes(Utils.ENCODING));
            sig.update(refreshURL.getBytes(Utils.ENCODING));
            for (String value : additionalParameters) {
                sig.update(value.getBytes(Utils.ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            throw new SignatureException(e);
        }
        dataSet = true;
    }
    public boolean verify(byte[] signatureValue) throws SignatureException {
        // Meaningful only for an instance built from a certificate; the JCA Signature throws
        // SignatureException when it was initialized for signing.
        return sig.verify(signatureValue);
    }
    public byte[] sign() throws SignatureException {
        // The JCA Signature resets after signing, but dataSet stays true, so this instance cannot
        // take new data.
        return sig.sign();
    }
}
