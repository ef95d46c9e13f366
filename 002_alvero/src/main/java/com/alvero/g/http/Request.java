/*
 * Holds one request's settings (URL, headers, redirect flag, chosen method) together with the
 * results of its last execution. A caller picks get, post or postJson, which stores a BaseRequest
 * bound to this object, then calls execute. That BaseRequest resets the result fields, fills them
 * from the connection and passes the connection to the response handler. By default the handler is
 * a TextResponseReader that stores the text body. Result setters are protected, and since the
 * class is final, only this package can write them.
 */
package com.alvero.g.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class Request {
  Url url;
  final HashMap<String, String> headers;
  boolean followRedirects;

  private BaseRequest method;
  /**
   * responseCode and contentLength hold -1 until a response is read; contentLength also stays -1
   * when the server reports no length.
   */
  private int responseCode;
  private int contentLength;
  private String contentType;
  Map<String, List<String>> responseHeaders;
  private String body;
  ResponseHandler responseHandler;

  public Request(Url url) {
    assert url != null;
    headers = new HashMap<>();
    followRedirects = true;
    responseCode = -1;
    contentLength = -1;
    contentType = "";
    responseHeaders = Collections.emptyMap();
    body = "";
    this.url = url;
    reset();
    // The default handler is assigned after reset and survives later resets, which clear only
    // result fields.
    responseHandler = new TextResponseReader(this);
  }
  
  final void reset() {
    setResponseCode(-1);
    setContentLength(-1);
    setContentType("");
    clearResponseHeaders();
    setBody("");
  }

  // Status

  public final Url getUrl() {
    final Url r = url;
    assert r != null;
    return r;
  }

  public void setUrl(Url url) {
    assert url != null;
    this.url = url;
  }

  public final String getHeader(String key) {
    assert key != null;
    return headers.get(key);
  }

  /**
   * A null value is stored as is and skipped at send time. The method returns this, so calls
   * chain, e.g. setHeader("a", "1").setHeader("b", "2").
   */
  public final Request setHeader(String key, String value) {
    assert key != null;
    headers.put(key, value);
    return this;
  }

  public Map<String, List<String>> getResponseHeaders() {
    final Map<String, List<String>> r = responseHeaders;
    assert r != null;
    return r;
  }

  private void clearResponseHeaders() {
    responseHeaders = Collections.emptyMap();
  }

  public final int getResponseCode() {
    return responseCode;
  }

  protected final void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  public final int getContentLength() {
    return contentLength;
  }

  protected final void setContentLength(int contentLength) {
    this.contentLength = contentLength;
  }

  public final String getContentType() {
    final String r = contentType;
    assert r != null;
    return r;
  }

  protected final void setContentType(String contentType) {
    assert contentType != null;
    this.contentType = contentType;
  }

  /**
   * Returns the value after "charset=" up to the next parameter, without quotes, so for
   * "text/html; charset=\"UTF-8\"; x=y" the result is "UTF-8". Returns null when no charset is given.
   */
  public final String getCharset() {
    // Matching is case-sensitive and uses the first "charset="; for
    // "application/json;charset=utf-8" the tail "utf-8" has no ";" or quotes, so it is returned
    // unchanged.
    final String contentType = getContentType();
    final String CHARSET = "charset=";
    final int charsetIndex = contentType.indexOf(CHARSET);
    return (charsetIndex != -1)
        ? contentType.substring(charsetIndex + CHARSET.length()).split(";")[0].trim().replace("\"", "")
        : null;
  }

  public final String getBody() {
    final String r = body;
    assert r != null;
    return r;
  }

  protected final void setBody(String body) {
    assert body != null;
    this.body = body;
  }

  public final boolean isFollowRedirects() {
    return followRedirects;
  }

  public final void setFollowRedirects(boolean followRedirects) {
    this.followRedirects = followRedirects;
  }

  public final void setResponseHandler(ResponseHandler responseHandler) {
    assert responseHandler != null;
    this.responseHandler = responseHandler;
  }

  private void setMethod(BaseRequest method) {
    this.method = method;
  }

  // Methods

  public final Request get() {
    // Choosing a method only records it and nothing is sent until execute runs; a later get, post
    // or postJson call replaces the choice.
    setMethod(new GetRequest(this));
    return this;
  }

  public final Request post() {
    setMethod(new PostRequest(this));
    return this;
  }

  public final Request postJson(String json) {
    assert json != null;
    setMethod(new JsonPostRequest(this, json));
    return this;
  }

  // Execution

  public final int execute() throws IOException {
    // Without a prior get, post or postJson there is nothing to run, so this fails at once.
    // Otherwise it returns the code just stored, or an IOException from the exchange propagates
    // with the results left reset.
    if (method == null) throw new IllegalStateException("Request method is not set");
    method.execute();
    return getResponseCode();
  }

  /**
   * BaseRequest calls this for every connection before the custom headers are added. HTTPS
   * connections get a socket factory built afresh on each call; plain HTTP connections are left
   * unchanged.
   */
  public void configureConnection(HttpURLConnection connection) {
    assert connection != null;
    if (connection instanceof HttpsURLConnection) {
      ((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory());
    }
  }

  private SSLSocketFactory createSslSocketFactory() {
    // Trust decisions come from a RequestTrustManager made for this request; the context gets null
    // key managers and a new SecureRandom.
    TrustManager[] trustManagers = {new RequestTrustManager(this)};
    SSLSocketFactory r;
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, trustManagers, new SecureRandom());
      r = sslContext.getSocketFactory();
    } catch (GeneralSecurityException e) {
      // A failure to obtain or initialise TLS becomes an unchecked exception, so
      // configureConnection needs no throws clause.
      throw new RuntimeException();
    }
    assert r != null;
    return r;
  }
}
