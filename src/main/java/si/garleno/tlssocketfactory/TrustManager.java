package si.garleno.tlssocketfactory;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust managers for HTTPS connections.
 */
public class TrustManager {

    /**
     * Trusts what the platform's default trust store trusts. allowWildcardSSL installs it for
     * HttpsURLConnection together with a host name check that accepts certificates issued for a
     * wildcard name ("*.example.com" covers "erp.example.com", one label deep).
     */
    public static class WildcardX509TrustManager implements X509TrustManager {

        private final X509TrustManager defaultTrustManager;

        public WildcardX509TrustManager() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (javax.net.ssl.TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            defaultTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

        public static void allowWildcardSSL() {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new javax.net.ssl.TrustManager[]{new WildcardX509TrustManager()}, null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                HostnameVerifier current = HttpsURLConnection.getDefaultHostnameVerifier();
                if (!(current instanceof WildcardHostnameVerifier)) {
                    HttpsURLConnection.setDefaultHostnameVerifier(new WildcardHostnameVerifier(current));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts what the verifier it replaces accepts, and also a host that a wildcard DNS name of
     * the server certificate (subject alternative names) covers: "*" stands for the leftmost label
     * of a name with at least two more labels.
     */
    static class WildcardHostnameVerifier implements HostnameVerifier {

        private final HostnameVerifier previous;

        WildcardHostnameVerifier(HostnameVerifier previous) {
            this.previous = previous;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (previous != null && previous.verify(hostname, session)) {
                return true;
            }
            try {
                X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
                for (String name : certificateNames(certificate)) {
                    if (matches(hostname, name)) {
                        return true;
                    }
                }
            } catch (SSLPeerUnverifiedException | CertificateParsingException | ClassCastException e) {
                return false;
            }
            return false;
        }

        private static List<String> certificateNames(X509Certificate certificate) throws CertificateParsingException {
            List<String> names = new ArrayList<>();
            Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> entry : altNames) {
                    // 2 is dNSName
                    if (entry.size() >= 2 && Integer.valueOf(2).equals(entry.get(0))) {
                        names.add((String) entry.get(1));
                    }
                }
            }
            return names;
        }

        static boolean matches(String hostname, String pattern) {
            if (hostname == null || pattern == null) {
                return false;
            }
            String host = hostname.toLowerCase(Locale.US);
            String name = pattern.toLowerCase(Locale.US);
            if (!name.startsWith("*.")) {
                return host.equals(name);
            }
            String suffix = name.substring(1);
            if (suffix.indexOf('.', 1) < 0 || !host.endsWith(suffix)) {
                return false;
            }
            String label = host.substring(0, host.length() - suffix.length());
            return !label.isEmpty() && label.indexOf('.') < 0;
        }
    }
}
