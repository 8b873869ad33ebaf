/*
 * Finds the trusted certificate that issued a given certificate, or returns null. fromTrustManager
 * wraps the trust manager's own findTrustAnchorByIssuerAndSignature method when its class declares
 * one. Otherwise it builds a list finder from the manager's accepted issuers. The list finder
 * groups certificates by subject name. For a query it tries each certificate whose subject matches
 * the query's issuer and returns the first one whose public key verifies the query's signature.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public abstract class TrustAnchorFinder {
    // Prefers the trust manager's hidden lookup method; falls back to indexing its accepted issuers.
    public static TrustAnchorFinder fromTrustManager(X509TrustManager x509TrustManager) {
        Class<?> trustManagerClass = x509TrustManager.getClass();

        Method findTrustAnchorByIssuerAndSignature;

        try {
            // getDeclaredMethod looks only at the runtime class, not its superclasses; a subclass
            // of a manager that declares the method therefore takes the list path.
            findTrustAnchorByIssuerAndSignature = trustManagerClass.getDeclaredMethod("findTrustAnchorByIssuerAndSignature", X509Certificate.class);
        } catch (NoSuchMethodException e) {
            return fromCertificates(x509TrustManager.getAcceptedIssuers());
        }

        // This lets invoke reach the method even when it is not public, so IllegalAccessException
        // is not expected afterwards.
        findTrustAnchorByIssuerAndSignature.setAccessible(true);

        return new ReflectiveTrustAnchorFinder(x509TrustManager, findTrustAnchorByIssuerAndSignature);
    }

    public static TrustAnchorFinder fromCertificates(X509Certificate... certificates) {
        return new ListTrustAnchorFinder(certificates);
    }

    public abstract X509Certificate findTrustAnchor(X509Certificate x509Certificate);

    static final class ReflectiveTrustAnchorFinder extends TrustAnchorFinder {
        public final Method findMethod;
        public final X509TrustManager trustManager;

        public ReflectiveTrustAnchorFinder(X509TrustManager trustManager, Method method) {
            this.findMethod = method;
            this.trustManager = trustManager;
        }

        @Override
        public X509Certificate findTrustAnchor(X509Certificate certificate) {
            try {
                TrustAnchor result = (TrustAnchor) findMethod.invoke(trustManager, certificate);
                return result != null ? result.getTrustedCert() : null;
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            } catch (InvocationTargetException e) {
                // An exception thrown inside the wrapped lookup counts as no anchor found.
                return null;
            }
        }
    }

    static final class ListTrustAnchorFinder extends TrustAnchorFinder {
        /**
         * Each subject name maps to every certificate with that name, so certificates that share a
         * subject stay as separate candidates.
         */
        public final Map<X500Principal, List<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

        public ListTrustAnchorFinder(X509Certificate... certificates) {
            List<X509Certificate> list;

            for (X509Certificate certificate : certificates) {
                X500Principal subjectX500Principal = certificate.getSubjectX500Principal();

                list = certificatesBySubject.get(subjectX500Principal);

                if (list == null) {
                    list = new ArrayList<>(1);
                    certificatesBySubject.put(subjectX500Principal, list);
                }

                list.add(certificate);
            }
        }

        @Override
        public X509Certificate findTrustAnchor(X509Certificate x509Certificate) {
            // Matching is by name. For example, a certificate issued by CN=Root finds every
            // certificate whose subject is CN=Root, and the loop below picks the one whose key
            // actually signed it.
            List<X509Certificate> subList = certificatesBySubject.get(x509Certificate.getIssuerX500Principal());
            if (subList == null) {
                return null;
            }
            for (Iterator<X509Certificate> it = subList.iterator(); it.hasNext(); ) {
                X509Certificate issuerCertificate = it.next();
                PublicKey publicKey = issuerCertificate.getPublicKey();
                try {
                    // The first candidate that verifies is returned, so when subjects repeat, the
                    // one added earlier wins.
                    x509Certificate.verify(publicKey);
                    return issuerCertificate;
                } catch (Exception e) {
                    // not signed by this candidate; try the next one
                }
            }
            return null;
        }
    }
}
