/*
 * Supplies a TLS trust manager that forwards every client and server certificate check to the
 * platform's default X509 trust manager, and installs it as the default socket factory for
 * HttpsURLConnection. When no platform manager is found, every check throws CertificateException
 * and the accepted issuer list is empty.
 */
package g.api.tools.ghttp;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements X509TrustManager {
	private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

	// 证书校验交给系统默认的 TrustManager
	private final X509TrustManager platformTrustManager = findPlatformTrustManager();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("no default trust manager");
		}
		platformTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("no default trust manager");
		}
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager != null ? platformTrustManager.getAcceptedIssuers() : _AcceptedIssuers;
	}

	private static X509TrustManager findPlatformTrustManager() {
		try {
			// Initialising the default factory with a null KeyStore loads the system trust store;
			// the first X509TrustManager among its managers is used, and a lookup error leaves
			// null.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void install() {
		// The manager array is created once and reused, but a fresh TLS SSLContext is built on
		// each call.
		if (_trustAllcerts == null) {
			_trustAllcerts = new TrustManager[] { new TrustAllCertificates() };
		}
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, _trustAllcerts, new java.security.SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		// This replaces the process-wide default for HttpsURLConnection, so it also affects
		// connections opened outside this package.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}

	private static TrustManager[] _trustAllcerts = null;
}
