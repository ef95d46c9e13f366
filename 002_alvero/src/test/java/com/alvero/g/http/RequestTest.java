package com.alvero.g.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestTest {
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port; request() reads the chosen port back from
    // getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Echoes the method, the query and the request body as plain text.
    server.createContext("/echo", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String query = exchange.getRequestURI().getRawQuery();
      byte[] reply = (exchange.getRequestMethod() + " " + query + " " + body).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      // 201 rather than 200, so the assertions show the real status is read.
      exchange.sendResponseHeaders(201, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    // Echoes the X-Tag header, with a quoted charset and another parameter after it.
    server.createContext("/tag", exchange -> {
      byte[] reply = String.valueOf(exchange.getRequestHeaders().getFirst("X-Tag")).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=\"UTF-8\"; format=flowed");
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    // stop(0) closes the server without waiting for exchanges still open.
    server.stop(0);
  }

  private Request request() {
    Url url = new Url(Scheme.HTTP, "127.0.0.1", server.getAddress().getPort(), "/echo");
    url.setParam("name", "a b");
    return new Request(url);
  }

  @Test
  public void getPostAndPostJsonReadStatusAndTextBody() throws Exception {
    Request get = request().get();
    assertEquals(201, get.execute());
    // The space in "a b" arrives as '+' in the raw query; a GET has no body, so the echo ends with
    // a space.
    assertEquals("GET name=a+b ", get.getBody());

    Request post = request().post();
    assertEquals(201, post.execute());
    // A plain POST carries the params in its body, leaving the raw query null.
    assertEquals("POST null name=a+b", post.getBody());

    Request json = request().postJson("{\"k\":1}");
    assertEquals(201, json.execute());
    // postJson keeps the params in the query and sends the JSON as the body.
    assertEquals("POST name=a+b {\"k\":1}", json.getBody());
  }

  @Test
  public void getSendsItsHeadersAndReadsAQuotedCharset() throws Exception {
    // The fragment does not keep the request from reaching /tag, and the parsed Url still returns
    // it.
    Request get = new Request(Url.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/tag#part")).setHeader("X-Tag", "t1").get();
    assertEquals(200, get.execute());
    assertEquals("t1", get.getBody());
    assertEquals("part", get.getUrl().getFragment());
  }
}
