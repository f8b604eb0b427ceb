/*
 * Builds and holds one shared set of three OkHttp clients, created once per process by getInstance
 * and dropped by clearInstance so the next call builds new ones. Each client comes from
 * createClient, which installs a trust manager that first screens the server chain itself and then
 * hands it to the platform's default X.509 trust manager. Two of the clients share one
 * connection-pool setting, and the third, requestClient, gets a larger pool with a shorter idle
 * time. Because createClient logs and swallows any failure, any of the three fields may be null.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class HttpsClient {

    /**
     * Connect timeout.
     */
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * Socket timeout.
     */
    private static final int SO_TIMEOUT = 60 * 1000;

    /**
     * Instance of singleton object.
     */
    private static volatile HttpsClient instance;

    /**
     * HttpClient for mediators.
     */
    public final OkHttpClient mediatorsClient;

    /**
     * HttpClient for analytics.
     */
    public final OkHttpClient analyticsClient;

    /**
     * HttpClient for general purpose.
     */
    public final OkHttpClient requestClient;

    /**
     * Constructor.
     *
     * @param context application context
     */
    private HttpsClient(Context context) {
        // The two clients built with false keep up to 20 idle connections for 5 minutes each;
        // requestClient keeps up to 100 but drops them after 1 minute idle.
        mediatorsClient = createClient(false);
        analyticsClient = createClient(false);
        requestClient = createClient(true);
    }

    /**
     * Creates client or get instance of.
     *
     * @param context application context
     * @return http client
     */
    public synchronized static HttpsClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpsClient.class) {
                if (instance == null) {
                    // getApplicationContext is called on the argument, so context must not be null
                    // on the first call.
                    instance = new HttpsClient(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Invalidate current client instance.
     */
    public synchronized static void clearInstance() {
        // The next getInstance call then builds three new clients; callers still holding the old
        // instance keep its clients.
        instance = null;
    }

    /**
     * Returns a client with the screening trust manager, redirects on, a 60 s connect timeout and
     * retry on connection failure; isKeepAlive picks the pool size. Any exception or error during
     * setup, including a GeneralSecurityException from the trust manager's constructor, is logged
     * and null is returned.
     */
    private static OkHttpClient createClient(final boolean isKeepAlive) {
        OkHttpClient result = null;
        try {
            TrustManager tmf[] = {new X509_Trust_Manager()};
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, tmf, new SecureRandom());
            SSLSocketFactory noSSLv3Factory = sslcontext.getSocketFactory();
            
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // The same trust manager object backs both the socket factory and OkHttp's certificate
            // checks, so the two agree on which servers pass.
            b.sslSocketFactory(noSSLv3Factory, (X509TrustManager) tmf[0]);
            b.followRedirects(true);
            b.followSslRedirects(true);
            b.connectTimeout(60000, TimeUnit.MILLISECONDS);
            b.retryOnConnectionFailure(true);
            if (isKeepAlive) {
                // ConnectionPool takes the maximum number of idle connections, then the keep-alive
                // duration and its unit.
                b.connectionPool(new ConnectionPool(100, 1, TimeUnit.MINUTES));
            } else {
                b.connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES));
            }
            
            result = b.build();
        } catch (Throwable ex) {
            Log.e("HttpsClient", Log.getStackTraceString(ex));
        }
        return result;
    }

    /**
     * Validates server chains against the platform trust store.
     */
    private static class X509_Trust_Manager implements X509TrustManager {

        /**
         * The first X509TrustManager offered by the default TrustManagerFactory; the final
         * decision on every server chain is delegated to it.
         */
        private final X509TrustManager platformTrustManager;

        X509_Trust_Manager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            // Thrown when the factory offers no X.509 manager; createClient catches it and returns
            // null.
            if (found == null)
                throw new GeneralSecurityException("no X509TrustManager");
            platformTrustManager = found;
        }

        public void checkClientTrusted(X509Certificate[] xcs, String str)
                throws CertificateException {
        }

        /**
         * Rejects a null or empty chain with IllegalArgumentException, then requires at least one
         * certificate whose subject DN string is longer than one character, then lets the platform
         * trust manager decide. A certificate whose DN lookup throws just counts as not passing
         * that screen.
         */
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null || chain.length == 0)
                throw new IllegalArgumentException("invalid chain");

            boolean valid = false;
            for (X509Certificate cert : chain) {
                try {
                    valid |= cert.getSubjectDN().toString().length() > 1;
                } catch (Throwable ex) {
                    //ignore
                }
            }
            if (!valid)
                throw new CertificateException("invalid");

            platformTrustManager.checkServerTrusted(chain, authType);
        }

        /**
         * Reports the platform trust store's accepted issuers.
         */
        public final X509Certificate[] getAcceptedIssuers() {
            return platformTrustManager.getAcceptedIssuers();
        }
    }

}
