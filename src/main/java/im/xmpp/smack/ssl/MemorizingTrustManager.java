/*
 * Chains two X509TrustManagers: the platform's is asked first, and only when it throws
 * CertificateException is the one built from the app's key store asked. Both come from
 * TrustManagerFactory with the default algorithm, built once in the constructor, and either may be
 * null. A null platform manager counts as a refusal that falls through to the app manager;
 * getAcceptedIssuers joins both lists.
 */
package im.xmpp.smack.ssl;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server certificate when the platform's trust store does, or else when the app's own key
 * store trusts it: the certificates remembered in files/KeyStore.p12 (PKCS12, password
 * KEYSTORE_PASSWORD; a missing file means no remembered certificates). Anything else is refused.
 */
public class MemorizingTrustManager implements X509TrustManager {
    /**
     * Looked up in the app's files folder.
     */
    private static final String KEYSTORE_FILE = "KeyStore.p12";
    private static final String KEYSTORE_TYPE = "PKCS12";
    private static final String KEYSTORE_PASSWORD = "changeit";

    private final X509TrustManager defaultTrustManager;
    private final X509TrustManager appTrustManager;

    /**
     * Both stores are read once here; certificates written to the file later count only for
     * instances made after that.
     */
    private MemorizingTrustManager(Context context) {
        defaultTrustManager = trustManagerFor(null);
        KeyStore appKeyStore = loadAppKeyStore(new File(context.getFilesDir(), KEYSTORE_FILE));
        // A missing or unreadable file gives a null app manager, so only the platform decides.
        appTrustManager = appKeyStore == null ? null : trustManagerFor(appKeyStore);
    }

    /**
     * Each call builds a new instance and so rereads the file; the array form is what
     * SSLContext.init takes.
     */
    public static X509TrustManager[] getInstanceList(Context context) {
        return new X509TrustManager[]{new MemorizingTrustManager(context)};
    }

    private static KeyStore loadAppKeyStore(File file) {
        // Also returns null when the path names a folder.
        if (!file.isFile()) {
            return null;
        }
        try {
            KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
            InputStream in = new FileInputStream(file);
            try {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                // Closed even when load throws, for a wrong password or a corrupt file; the catch
                // below then logs and returns null.
                in.close();
            }
            return ks;
        } catch (Exception e) {
            Logger.e("MemorizingTrustManager: cannot load " + file + ": " + e);
            return null;
        }
    }

    /**
     * The X509TrustManager of the default algorithm for the key store; null means the platform's
     * trust store.
     */
    private static X509TrustManager trustManagerFor(KeyStore ks) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With a null key store the factory falls back to the platform's default trust store.
            tmf.init(ks);
            // The first X509TrustManager is taken; null results when there is none or the factory
            // fails.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            Logger.e("MemorizingTrustManager: " + e);
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // Thrown so that a missing platform manager takes the same fallback as a refused
            // chain.
            if (defaultTrustManager == null) throw new CertificateException("no platform trust manager");
            defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            // With no app manager the platform's exception propagates; otherwise only the app
            // manager's verdict counts, its own exception replacing the first.
            if (appTrustManager == null) throw e;
            appTrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            if (defaultTrustManager == null) throw new CertificateException("no platform trust manager");
            defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (appTrustManager == null) throw e;
            appTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Platform issuers come first; for example 150 platform and 2 app issuers give an array of
        // 152 with the app ones at indexes 150 and 151.
        X509Certificate[] platform = defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
        if (appTrustManager == null) return platform;
        X509Certificate[] app = appTrustManager.getAcceptedIssuers();
        X509Certificate[] all = new X509Certificate[platform.length + app.length];
        System.arraycopy(platform, 0, all, 0, platform.length);
        System.arraycopy(app, 0, all, platform.length, app.length);
        return all;
    }
}
