/*
 * Installs a JVM-wide default SSL socket factory for HttpsURLConnection that trusts the
 * certificates in a JKS trust store bundled on the classpath, and turns off the SNI extension.
 * Call it before opening HTTPS connections, because only connections created afterwards use the
 * new factory.
 */
package ca.ralvivio.launcher.download;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class UrlUtil {
  private static final Logger logger = Logger.getLogger(UrlUtil.class.getName());

  public static void configureHttpsTrustStore() {
    // The property is set before the try block, so it stays in effect even if loading the store
    // fails.
    System.setProperty("jsse.enableSNIExtension", "false");

    try {

      InputStream fis = UrlUtil.class.getClassLoader()
          .getResourceAsStream("ca/ralvivio/launcher/download/certificates/truststore.jks");

      KeyStore trustStore = KeyStore.getInstance("JKS", "SUN");
      trustStore.load(fis, "infodata".toCharArray());
      TrustManagerFactory tmf;

      tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(trustStore);
      SSLContext context = SSLContext.getInstance("SSL");
      context.init(null, tmf.getTrustManagers(), new SecureRandom());
      SSLSocketFactory factory = context.getSocketFactory();
      HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    } catch (Exception ex) {
      // On any failure the earlier default factory stays in place.
      logger.log(Level.WARNING, "Failed to trustAllHttpsServerCertificate", ex);
    }
  }
}
