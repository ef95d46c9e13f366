package com.alvero.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import org.junit.Test;

public class HttpRequestTest {
  @Test
  public void getAndPostReadStatusAndTextBody() throws Exception {
    // Port 0 lets the system pick a free port; the tests read it back from getAddress().
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Echoes the method, the query and the body as plain text.
    server.createContext("/echo", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
      // The /quoted path answers with a quoted charset followed by another parameter, so the
      // client must drop the quotes and stop at ';'.
      exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith("/quoted")
          ? "text/plain; charset=\"UTF-8\"; format=flowed" : "text/plain; charset=UTF-8");
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    try {
      // The space in the query value is sent form-encoded, as a+b.
      WebUrl url = new WebUrl(UrlScheme.HTTP, "127.0.0.1", server.getAddress().getPort(), "/echo").setQueryParam("q", "a b");
      HttpRequest get = new HttpRequest(url).get();
      assertEquals(200, get.execute());
      // A GET sends no body, so the echo ends with the space after the query.
      assertEquals("GET q=a+b ", get.getResponseBody());

      HttpRequest post = new HttpRequest(url).post();
      assertEquals(200, post.execute());
      // post() moves the query parameters into the body: the URL has no query left, and the body
      // is q=a+b.
      assertEquals("POST null q=a+b", post.getResponseBody());

      HttpRequest json = new HttpRequest(url).postJson("[1]");
      assertEquals(200, json.execute());
      // postJson keeps the query in the URL and sends the JSON text as the body.
      assertEquals("POST q=a+b [1]", json.getResponseBody());

      // A quoted charset with another parameter after it.
      HttpRequest quoted = new HttpRequest(new WebUrl(url).setPath("/echo/quoted")).get();
      assertEquals(200, quoted.execute());
      assertEquals("GET q=a+b ", quoted.getResponseBody());
    } finally {
      // Stops at once, without waiting for open exchanges.
      server.stop(0);
    }
  }

  @Test
  public void trustAllSslStillRefusesAnUntrustedCertificate() throws Exception {
    // A self-signed certificate for 127.0.0.1, which no default trust store holds.
    File keystore = new File("target/https-test.p12");
    // keytool refuses to generate under an alias the store already holds, so a store left by an
    // earlier run is removed first.
    keystore.delete();
    // The subject alternative name matches the host, so any failure comes from trust alone, not
    // from a host name mismatch.
    Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
        "-keystore", keystore.getPath(), "-storepass", "changeit", "-alias", "test", "-keyalg", "RSA",
        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1").inheritIO().start();
    // A non-zero exit means no keystore to load.
    assertEquals(0, keytool.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keystore)) {
      store.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, "changeit".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    // No trust managers are given: only the server side presents a key.
    tls.init(keys.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", exchange -> {
      // 204 with length -1 sends no body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    server.start();
    try {
      HttpRequest request = new HttpRequest(new WebUrl(UrlScheme.HTTPS, "127.0.0.1", server.getAddress().getPort(), "/")).get();
      // The expected outcome is a handshake failure, even with this flag set.
      request.setTrustAllSsl(true);
      request.execute();
      fail("an untrusted certificate was accepted");
    } catch (SSLHandshakeException expected) {
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void parsedUrlKeepsItsFragment() {
    // toString keeps the fragment after '#'.
    assertEquals("http://127.0.0.1:8080/a/b#part", WebUrl.parse("http://127.0.0.1:8080/a/b#part").toString());
  }
}
