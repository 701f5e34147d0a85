/*
 * Installs one extra CA certificate, read from a stream, as an addition to the platform's normal
 * trust for every HttpsURLConnection opened afterwards, and can later restore the previous
 * default. installCaCertificate parses the certificate, places it in an empty in-memory key store,
 * and wraps that store together with the system trust store in a ChainedTrustManager. It then
 * builds a TLS SSLContext from that manager and makes its socket factory the process-wide default.
 * The factory that was in place before the first install is kept in a static field until
 * restoreDefaultSocketFactory puts it back. Any failure is logged and leaves the current default
 * untouched.
 */
package com.milalia.eptt.jcommon;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CaCertificateInstaller {

    private static SSLSocketFactory defaultSocketFactory;

    public static void installCaCertificate(InputStream cafin) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            BufferedInputStream bis = new BufferedInputStream(cafin);
            Certificate ca;
            try {
                ca = cf.generateCertificate(bis);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closing the buffered wrapper also closes the caller's stream, so the stream
                // cannot be reused after this call.
                bis.close();
            }


            String keyStoreType = KeyStore.getDefaultType();
            KeyStore eptt = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store; setCertificateEntry throws
            // KeyStoreException if the store has not been loaded first.
            eptt.load(null, null);
            eptt.setCertificateEntry("ca", ca);
            ChainedTrustManager chainedTrustManager = new ChainedTrustManager(eptt);

            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the context use its default source.
            context.init(null, new TrustManager[]{chainedTrustManager}, null);

            // The default is captured only while nothing is saved, so a second install does not
            // overwrite the saved original with the factory from the first install.
            if (defaultSocketFactory == null) {
                defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            }

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (CertificateException | NoSuchAlgorithmException | KeyManagementException | KeyStoreException | IOException e) {
            Debugger.e("SCA", "Failed to install CA cert", e);
        }
    }

    public static void restoreDefaultSocketFactory() {
        if (defaultSocketFactory != null) {
            try {
                HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
                // Clearing the saved factory lets the next install record whichever default is
                // current at that time.
                defaultSocketFactory = null;
            } catch (Exception e) {
                Debugger.e("SCA", "Failed to restore default factory", e);
            }
        }
    }

    public static class ChainedTrustManager implements X509TrustManager {

        private X509TrustManager systemTrustManager;
        private X509TrustManager caTrustManager;

        /**
         * A NoSuchAlgorithmException is logged rather than thrown, and any manager not yet created
         * stays null.
         */
        public ChainedTrustManager(KeyStore eptt) throws KeyStoreException {
            try {
                systemTrustManager = createTrustManager(null);
                caTrustManager = createTrustManager(eptt);
            } catch (NoSuchAlgorithmException e) {
                Debugger.e("SCA", "Failed to create trust manager", e);
            }

        }

        private X509TrustManager createTrustManager(KeyStore eptt) throws NoSuchAlgorithmException, KeyStoreException {
            // Initialising the factory with a null key store makes it use the platform's default
            // trust store, which is how the system manager is obtained.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(eptt);
            return (X509TrustManager) tmf.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // The system store is tried first and the custom CA only when it rejects the
                // chain, so a CertificateException reaches the caller only if both reject it.
                systemTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                caTrustManager.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                caTrustManager.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] system = systemTrustManager.getAcceptedIssuers();
            X509Certificate[] custom = caTrustManager.getAcceptedIssuers();

            // Produces system issuers followed by custom ones: for example, 3 system and 1 custom
            // give an array of 4 with the CA last.
            X509Certificate[] issuers = Arrays.copyOf(system, system.length + custom.length);
            System.arraycopy(custom, 0, issuers, system.length, custom.length);
            return issuers;
        }


    }
}
