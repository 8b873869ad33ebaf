/*
 * Chooses which ConnectionSpec to apply to an SSLSocket, and decides whether a failed handshake
 * may be retried with a later spec. configureSecureSocket scans from nextModeIndex, applies the
 * first spec for which a returns true, and moves nextModeIndex past it. shouldRetry sets fallback
 * and then judges the exception. nextModeIndex, fallback and fallbackPossible stay on the
 * instance, so repeated configureSecureSocket calls walk forward through the list and never go
 * back to an earlier spec.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

public final class ConnectionSpecSelector {

    public boolean fallback;
    public boolean fallbackPossible;
    public int nextModeIndex = 0;
    public final List<ConnectionSpec> connectionSpecs;

    /**
     *
     * @param connectionSpecs list of {@link ConnectionSpec} that describes the secure connection we want to make
     */
    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws IOException {
        ConnectionSpec tlsConfiguration = null;
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.a(sslSocket)) {
                tlsConfiguration = connectionSpec;
                // Moving past the chosen spec makes the next call resume after it. Take specs [A,
                // B, C] where a holds for A and C: the first call picks A and sets this to 1, a
                // second call skips B, picks C and sets 3, and a third call throws.
                nextModeIndex = i + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {
            // none of the remaining specs is compatible with the socket
            throw new UnknownServiceException(
                    "Unable to find acceptable protocols. isFallback=" + fallback
                            + ", modes=" + connectionSpecs
                            + ", supported protocols="
                            + java.util.Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // This runs after nextModeIndex has advanced, so it only checks specs after the chosen
        // one. In the example above it is true after A and false after C.
        fallbackPossible = hasCompatibleSpecFrom(sslSocket);
        ConnectionSupport.instance.apply(tlsConfiguration, sslSocket, fallback);
        return tlsConfiguration;
    }

    public final boolean hasCompatibleSpecFrom(SSLSocket sslSocket) {
        for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
            if (connectionSpecs.get(i).a(sslSocket)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldRetry(IOException e) {
        // This is set before any check, so the next configureSecureSocket passes fallback as true
        // even when this method returns false.
        fallback = true;
        if (!fallbackPossible) {
            return false;
        }

        if (e instanceof ProtocolException) {
            return false;
        }

        if (e instanceof InterruptedIOException) {
            return false;
        }

        if (e instanceof SSLHandshakeException) {
            // If the problem was a CertificateException from the X509TrustManager,
            // do not retry.
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }

        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }

        // Retry for all other SSL failures.
        return e instanceof SSLHandshakeException || e instanceof SSLProtocolException;
    }
}
