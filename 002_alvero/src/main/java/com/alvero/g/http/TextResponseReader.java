/*
 * Default response handler. For JSON, XML, HTML or plain-text responses it decodes the body with
 * the response charset, or with Strings.UTF8 when none is given, and stores the text on the
 * request. Any other content type leaves the body empty.
 */
package com.alvero.g.http;

import com.alvero.util.FileUtils2;
import com.alvero.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

class TextResponseReader implements ResponseHandler {
  final Request request;

  public TextResponseReader(Request request) {
    this.request = request;
  }

  @Override
  public void process(HttpURLConnection connection) throws IOException {
    assert connection != null;

    final String contentType = request.getContentType();
    // The check is a substring match on the already stored type, so "text/plain; charset=x" still
    // matches.
    if (!(contentType.contains(ContentType.APPLICATION_JSON.mimeType) 
        | contentType.contains(ContentType.APPLICATION_XML.mimeType) 
        | contentType.contains(ContentType.TEXT_HTML.mimeType) 
        | contentType.contains(ContentType.TEXT_PLAIN.mimeType))) {
      return;
    }
    InputStream inputStream;
    try {
      inputStream = connection.getInputStream();
    } catch (IOException ignored) {
      // HttpURLConnection throws here for error statuses, so the error stream is tried instead; it
      // may be null, and then no body is read.
      inputStream = connection.getErrorStream();
    }
    if (inputStream == null) {
      return;
    }
    String charset = request.getCharset();
    if (charset == null) {
      charset = Strings.UTF8.name();
    }
    try {
      final StringBuilder sb = new StringBuilder(4096);
      // An unknown charset name throws from Charset.forName, and the finally block still closes
      // the stream.
      FileUtils2.readInto(new InputStreamReader(inputStream, Charset.forName(charset)), sb);
      request.setBody(sb.toString());
    } finally {
      inputStream.close();
    }
  }

}
