package com.alvero.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HttpRequestTest {
  @Test
  public void getAndPostReadStatusAndTextBody() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Echoes the method, the query and the body as plain text.
    server.createContext("/echo", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
      exchange.sendResponseHeaders(200, reply.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(reply);
      }
    });
    server.start();
    try {
      WebUrl url = new WebUrl(UrlScheme.HTTP, "127.0.0.1", server.getAddress().getPort(), "/echo").setQueryParam("q", "a b");
      HttpRequest get = new HttpRequest(url).get();
      assertEquals(200, get.execute());
      assertEquals("GET q=a+b ", get.getResponseBody());

      HttpRequest post = new HttpRequest(url).post();
      assertEquals(200, post.execute());
      assertEquals("POST null q=a+b", post.getResponseBody());

      HttpRequest json = new HttpRequest(url).postJson("[1]");
      assertEquals(200, json.execute());
      assertEquals("POST q=a+b [1]", json.getResponseBody());
    } finally {
      server.stop(0);
    }
  }
}
