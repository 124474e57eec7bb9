/*
 * Defines how a peer's certificate chain is reduced to a path ending at a trusted issuer; get()
 * asks the current Platform, whose base version builds a BasicCertificateChainCleaner.
 */
package app.tls;

import app.platform.Platform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner {
    public static CertificateChainCleaner get(X509TrustManager trustManager) {
        return Platform.getPlatform().buildCertificateChainCleaner(trustManager);
    }

    /**
     * The basic implementation throws when it reaches no trusted signer, or when the chain is
     * still unresolved after nine issuer steps.
     */
    public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException;
}
