/*
 * Builds TLS socket factories whose server check runs the platform's default trust manager and
 * then also requires some certificate in the chain to have a subject name containing a decrypted
 * string. The class itself wraps an SSLContext as an Apache HttpClient SSLSocketFactory and sends
 * both createSocket overloads to that context's factory. AuthTask uses only the static
 * createCertCheckFactory, which returns a plain javax.net.ssl factory.
 */
package com.branovex.vguardsecuone.interfaces.auth;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class CertCheckSocketFactory extends SSLSocketFactory {
	
	SSLContext sslContext;

	CertCheckSocketFactory(SSLContext sslContext) {
		super(sslContext.getSocketFactory());
		this.sslContext = sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
	
	@Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
	    return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }

	/**
	 * Initializing with a null KeyStore selects the system default trust store; the first
	 * X509TrustManager found is returned.
	 */
	private static X509TrustManager platformTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new NoSuchAlgorithmException("No X509TrustManager available");
	}

	static javax.net.ssl.SSLSocketFactory createCertCheckFactory() {

		// Client checks only reject null or empty arrays; getAcceptedIssuers returns null.
		X509TrustManager mTrustManager = new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] x509Certificate,
					String s) {
				if (x509Certificate == null) {
					throw new IllegalArgumentException("checkClientTrusted: x509Certificate array is null");
				}

				if (x509Certificate.length < 1) {
					throw new IllegalArgumentException("checkClientTrusted: X509Certificate is empty");
				}
			}

			// The checks run in order: the argument checks throw IllegalArgumentException, then
			// the platform trust check throws CertificateException for a chain it does not trust,
			// and only then is the subject match tried.
			@Override
			public void checkServerTrusted(X509Certificate[] x509Certificate,
					String s) throws CertificateException {
				if (x509Certificate == null) {
					throw new IllegalArgumentException("checkServerTrusted: x509Certificate array is null");

				}

				if (x509Certificate.length < 1) {
					throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
				}

				X509TrustManager platform;
				try {
					platform = platformTrustManager();
				} catch (NoSuchAlgorithmException | KeyStoreException e) {
					throw new CertificateException(e);
				}
				platform.checkServerTrusted(x509Certificate, s);

				boolean checkserver = false;
				// Every certificate in the chain is checked, not only the leaf; one match is
				// enough.
				for(X509Certificate xc : x509Certificate) {
					if(xc.getSubjectDN().getName().contains(CryptoHelper.decrypt("e275048dac3f8a46cc2513e613b58073"))) {
						checkserver = true;
						break;
					}
				}
				if(checkserver != true) {
					throw new CertificateException("FAILED : certificate");
				}
				else {
					System.out.println("SUCC : certificate");
				}
			}
		};

		// If SSLContext.getInstance fails, sslCtx stays null and getSocketFactory below throws
		// NullPointerException, which AuthTask.run reports as 8105.
		SSLContext sslCtx = null;


		try {
			sslCtx = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered.
			sslCtx.init(null, new TrustManager[] { mTrustManager },
					new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		javax.net.ssl.SSLSocketFactory sslSf = sslCtx.getSocketFactory();
		return sslSf;
	}
}
