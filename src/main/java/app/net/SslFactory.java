package app.net;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS socket factory for the API client: the client key comes from a BKS key store with
 * its password; servers are trusted by the given certificates, or by the system's when none are
 * given.
 */
public class SslFactory {

    public static class SslResult {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslResult create(InputStream[] certificates, InputStream bksFile, String password) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        if (certificates == null || certificates.length == 0) {
            tmf.init((KeyStore) null);
        } else {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                Certificate certificate = factory.generateCertificate(certificates[i]);
                trustStore.setCertificateEntry("ca" + i, certificate);
                certificates[i].close();
            }
            tmf.init(trustStore);
        }
        X509TrustManager trustManager = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (trustManager == null) {
            throw new IllegalStateException("no X509TrustManager");
        }

        KeyManagerFactory kmf = null;
        if (bksFile != null) {
            char[] pass = password == null ? new char[0] : password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("BKS");
            try {
                keyStore.load(bksFile, pass);
            } finally {
                bksFile.close();
            }
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf == null ? null : kmf.getKeyManagers(), new TrustManager[]{trustManager}, null);
        SslResult result = new SslResult();
        result.sslSocketFactory = sslContext.getSocketFactory();
        result.trustManager = trustManager;
        return result;
    }
}
