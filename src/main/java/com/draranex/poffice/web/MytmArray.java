/*
 * Implements X509TrustManager by handing every client and server chain check to the platform's
 * default X509 trust manager, which is looked up once when the instance is built. If the lookup
 * throws or finds no X509 manager, the delegate is null, both checks then throw
 * CertificateException, and getAcceptedIssuers returns an empty array, so chains are rejected
 * rather than accepted.
 */
package com.draranex.poffice.web;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class MytmArray implements X509TrustManager {
	private final X509TrustManager systemTrustManager = findSystemTrustManager();

	// Looks up the platform's default trust manager so certificates are really validated
	private static X509TrustManager findSystemTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default set of trusted CA
			// certificates.
			factory.init((KeyStore) null);
			// Returns the first X509 manager offered, or null if none exists or a security
			// exception was caught.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A null delegate means the lookup failed, and throwing here keeps the chain rejected
		// instead of letting it through unchecked.
		if (systemTrustManager == null) {
			throw new CertificateException("No system trust manager");
		}
		systemTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (systemTrustManager == null) {
			throw new CertificateException("No system trust manager");
		}
		systemTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return systemTrustManager == null ? new X509Certificate[0] : systemTrustManager.getAcceptedIssuers();
	}
}
