/*
 * Answers XWSS security callbacks for a client. It supplies the client's own private key and
 * certificate for signing outgoing messages and the server's certificate for checking incoming
 * signatures. During certificate validation it accepts only that exact server certificate. handle
 * sorts each callback by type, and any other type goes to DefaultCallbackHandler one at a time.
 * All three key materials are fixed at construction.
 */
package de.dalrefen.gov.autent.common;

import com.sun.xml.wss.XWSSecurityException;
import com.sun.xml.wss.impl.callback.CertificateValidationCallback;
import com.sun.xml.wss.impl.callback.SignatureKeyCallback;
import com.sun.xml.wss.impl.callback.SignatureVerificationKeyCallback;
import com.sun.xml.wss.impl.misc.DefaultCallbackHandler;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class WebServiceCallbackHandler extends DefaultCallbackHandler {
    private final X509Certificate serversSignatureCert;
    private final X509Certificate signatureCert;
    private final PrivateKey signatureKey;
    public WebServiceCallbackHandler(X509Certificate serversSignatureCert, PrivateKey signatureKey, X509Certificate signatureCert) throws XWSSecurityException {
        // The parent is set up as "client" with empty Properties; only callbacks that handle does
        // not match reach it.
        super("client", new Properties());
        this.signatureCert = signatureCert;
        this.signatureKey = signatureKey;
        this.serversSignatureCert = serversSignatureCert;
    }

    /**
     * Validation passes only for a certificate equal to the one given, so a renewed server
     * certificate fails until the handler is rebuilt with it.
     */
    public static class MyCertificateValidator implements CertificateValidationCallback.CertificateValidator {

        private final X509Certificate expectedCert;

        public MyCertificateValidator(X509Certificate expectedCert) {
           this.expectedCert = expectedCert;
        }

        public boolean validate(X509Certificate cert) throws CertificateValidationCallback.CertificateValidationException {
            return expectedCert.equals(cert);
        }

    }
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException { 

        for (Callback c : callbacks) {
            if (c instanceof SignatureKeyCallback) {
                // The cast assumes a DefaultPrivKeyCertRequest; any other request type raises
                // ClassCastException.
                SignatureKeyCallback.DefaultPrivKeyCertRequest request = (SignatureKeyCallback.DefaultPrivKeyCertRequest) ((SignatureKeyCallback) c).getRequest();
                request.setPrivateKey(signatureKey);
                request.setX509Certificate(signatureCert);
            } else if (c instanceof SignatureVerificationKeyCallback) {
                handleSignatureVerificationKeyCallback((SignatureVerificationKeyCallback) c);
            } else if (c instanceof CertificateValidationCallback) {
                ((CertificateValidationCallback) c).setValidator(new MyCertificateValidator(serversSignatureCert));
            } else {
                // let the parent class handle this
                super.handle(new Callback[] { c });
            }
        }
    }

    private void handleSignatureVerificationKeyCallback(SignatureVerificationKeyCallback c) throws UnsupportedCallbackException {
        // issuer/serial and public key based requests are answered with the server's certificate
        SignatureVerificationKeyCallback.Request request = c.getRequest();
        if (request instanceof SignatureVerificationKeyCallback.X509IssuerSerialBasedRequest) {
            SignatureVerificationKeyCallback.X509IssuerSerialBasedRequest issuerSerialRequest
                    = (SignatureVerificationKeyCallback.X509IssuerSerialBasedRequest) request;
            issuerSerialRequest.setX509Certificate(serversSignatureCert);
        } else if (request instanceof SignatureVerificationKeyCallback.PublicKeyBasedRequest) {
            SignatureVerificationKeyCallback.PublicKeyBasedRequest publicKeyRequest
                    = (SignatureVerificationKeyCallback.PublicKeyBasedRequest) request;
            // The certificate is set only when the requested key equals the server's; otherwise
            // the request is left unanswered without an error.
            if (publicKeyRequest.getPublicKey().equals(serversSignatureCert.getPublicKey())) {
                publicKeyRequest.setX509Certificate(serversSignatureCert);
            }
        } else {
            // Any other request kind is refused, naming its class.
            throw new UnsupportedCallbackException(c, request.getClass().getName());
        }
    }
}
