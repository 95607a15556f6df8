/*
 * Replaces the JVM-wide HttpsURLConnection defaults with a socket factory that accepts every
 * certificate chain and a verifier that accepts every host name, and puts the old defaults back on
 * request. The first switch-on saves the prior defaults in static fields. Switch-off restores them
 * once and clears the saved factory.
 */
package amazon.fws.clicommando.security;

import amazon.fws.clicommando.exceptions.InternalErrorException;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets HTTPS connections reach a service whose certificate is self-signed.
 */
public class SelfSignedSSLSupport {
    /**
     * Non-null exactly while trust-all is on; both branches test it.
     */
    private static SSLSocketFactory savedFactory;
    private static HostnameVerifier savedVerifier;

    /**
     * true: HttpsURLConnection's defaults trust any certificate and host name; false: puts back
     * the defaults that true replaced.
     */
    public static void setHttpsTrustManager(boolean trustAll) {
        if (!trustAll) {
            // Switching off with nothing saved leaves the defaults untouched.
            if (savedFactory != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
                HttpsURLConnection.setDefaultHostnameVerifier(savedVerifier);
                savedFactory = null;
            }
            return;
        }
        // Both checks return without throwing, so every chain passes.
        TrustManager trustAny = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAny}, null);
            // Saving only on the first switch-on keeps a repeated true from recording the
            // trust-all factory as the one to restore.
            if (savedFactory == null) {
                savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
                savedVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        } catch (GeneralSecurityException e) {
            throw new InternalErrorException("Cannot trust self-signed certificates", e);
        }
    }
}
