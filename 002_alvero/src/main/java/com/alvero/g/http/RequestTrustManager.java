package com.alvero.g.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the certificates of the owning request's TLS connections the way the platform's default
 * trust manager does, by handing each check on to it.
 */
class RequestTrustManager implements X509TrustManager {
  /**
   * The owning request, kept with this manager.
   */
  final Request request;

  private final X509TrustManager platform;

  public RequestTrustManager(Request request) {
    this.request = request;
    try {
      // The factory is set up once per instance, so every check goes to the same platform manager.
      final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trust store.
      factory.init((KeyStore) null);
      X509TrustManager found = null;
      // If the factory offers several X509 managers, the last one in the list is used.
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          found = (X509TrustManager) manager;
        }
      }
      // Construction fails instead of leaving platform unset; every check below uses it.
      if (found == null) throw new IllegalStateException("No X509TrustManager in the platform");
      platform = found;
    } catch (GeneralSecurityException e) {
      // Algorithm and key store failures are rethrown unchecked, so the constructor declares no
      // checked exception.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platform.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platform.checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return platform.getAcceptedIssuers();
  }
}
