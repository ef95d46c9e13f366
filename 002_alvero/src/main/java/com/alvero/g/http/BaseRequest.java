/*
 * Runs one HTTP exchange for a Request. Subclasses choose the method, the query string and an
 * optional body. execute builds the connection from these choices and sends the body. It then
 * copies the status, length, content type and headers back into the shared Request and passes the
 * open connection to that Request's response handler.
 */
package com.alvero.g.http;

import com.alvero.util.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

abstract class BaseRequest {
  final Request request;

  BaseRequest(Request request) {
    this.request = request;
  }

  protected abstract String getMethod();

  protected abstract String getQuery();

  protected abstract RequestBody getBody();

  public final void execute() throws IOException {

    // Results from any earlier call are cleared first, so if the exchange throws, the Request
    // reports -1 and empty values rather than stale ones.
    request.reset();

    final StringBuilder sb = new StringBuilder();
    sb.append(request.url.getUrlWithoutQuery());

    final String query = getQuery();
    if (query.length() > 0) {
      sb.append("?").append(query);
    }

    final URL url = new URL(sb.toString());
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setUseCaches(false);
    connection.setInstanceFollowRedirects(request.followRedirects);
    connection.setRequestMethod(getMethod());


    // This is set before configureConnection and the custom headers, so a caller header with the
    // same key can replace it.
    connection.setRequestProperty("user-agent", "Sample Client/2019.8.142".replace(' ', '-'));

    request.configureConnection(connection);

    // Custom headers are applied to every request, with or without a body. Entries with a null or
    // empty value are skipped.
    for (Map.Entry<String, String> h: request.headers.entrySet()) {
      String v = h.getValue();
      if (!Strings.isNullOrEmpty(v)) {
        connection.setRequestProperty(h.getKey(), v);
      }
    }

    final RequestBody requestBody = getBody();
    if (requestBody != null) {
      connection.setDoOutput(true);

      final ContentType contentType = requestBody.getContentType();
      connection.setRequestProperty("Content-Type", contentType.toHeaderValue());

      // The body bytes are built once and their length is sent as Content-Length, so the header
      // always matches exactly what is written.
      final byte[] data = requestBody.toBytes();

      connection.setRequestProperty("Content-Length", Integer.toString(data.length));

      try (OutputStream out = connection.getOutputStream()) {
        out.write(data);
        out.flush();
      }
    }

    try {
      // Reading the response code waits for the server's reply. The disconnect in finally releases
      // the connection even when the handler throws.
      request.setResponseCode(connection.getResponseCode());
      request.setContentLength(connection.getContentLength());
      request.setContentType(Strings.emptyIfNull(connection.getContentType()));
      request.responseHeaders = connection.getHeaderFields();

      if (request.responseHandler != null) {
        request.responseHandler.process(connection);
      }
    } finally {
      connection.disconnect();
    }
  }
}
