/*
 * Sends one HTTP request at a time through HttpURLConnection and keeps the reply on the object. A
 * caller sets the URL and headers, then picks a verb with get, post or postJson, which stores a
 * RequestMethod, then calls execute. The inner RequestMethod subclasses read the outer url,
 * headers, timeout, redirect and SSL settings to build the connection. send clears the previous
 * response fields, writes any body, and records status, length, content type and headers. It then
 * hands the open connection to the ResponseHandler before disconnecting, and the default handler
 * fills responseBody only for JSON, XML, HTML and plain-text content types.
 */
package com.alvero.http;

import com.alvero.util.Strings;
import com.alvero.files.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Minimal HTTP client built on HttpURLConnection.
 */
public final class HttpRequest
{
    /**
     * Read once in the constructor with Boolean.getBoolean, so only the value "true" (any case)
     * turns the flag on, and changing the property later does not affect requests already built.
     */
    public static final @NotNull String TRUST_ALL_SSL_PROPERTY = "yk.trustAllSslCertificates";

    /**
     * Keyed by the first spelling a name was set with; lookups go through findHeaderName so names
     * match ignoring case, and values are never null or empty because setHeader removes those
     * instead of storing them.
     */
    private final @NotNull HashMap<String, String> headers = new HashMap<>();
    
    private @NotNull WebUrl url;
    public final @NotNull WebUrl getUrl()
    {
      WebUrl result = this.url;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
    public void setUrl(@NotNull WebUrl url)
    {
      if (url == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.url = url;
    }

    private boolean followRedirects = true;
    private @NotNull ResponseHandler responseHandler;
    private @Nullable RequestMethod method;
    /**
     * Response fields; reset puts them back to -1, empty strings and an empty map before every
     * send, so after a send that fails early they hold these defaults rather than the previous
     * reply.
     */
    private int responseCode = -1;
    private int contentLength = -1;
    private @NotNull String contentType = "";
    private @NotNull Map<String, List<String>> responseHeaders = Collections.emptyMap();
    private @NotNull String responseBody = "";
    private boolean trustAllSsl = false;
    /**
     * Connect timeout in milliseconds; a negative value, the default, leaves the connection's own
     * timeout in place, and only the connect timeout is ever set, not the read timeout.
     */
    private int timeout = -1;

    public HttpRequest(@NotNull WebUrl url)
    {
      if (url == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.url = url;

      reset();

      // The default handler runs inside send while the connection is still open, and any reply
      // whose content type is not one of the four textual types keeps responseBody empty.
      responseHandler = new ResponseHandler()
        {
                public void invoke(@NotNull HttpURLConnection u)
                        throws IOException
                {
                  if (u == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                  }
                    String contentType = getContentType();
                    // Uses contains rather than equals, so a type followed by parameters such as
                    // "; charset=utf-8" still matches.
                    if (contentType.contains(ContentType.APPLICATION_JSON.type) ||
                            contentType.contains(ContentType.APPLICATION_XML.type) ||
                            contentType.contains(ContentType.TEXT_HTML.type) ||
                            contentType.contains(ContentType.TEXT_PLAIN.type)) {
                        InputStream in;
                        try {
                            // Falls back to the error stream if the input stream cannot be opened.
                            in = u.getInputStream();
                        } catch (IOException e) {
                            in = u.getErrorStream();
                        }
                        // Neither stream is available, as for a reply without a body, so
                        // responseBody stays empty.
                        if (in == null) {
                            return;
                        }
                        // Without a charset parameter the body is decoded as UTF-8; an unknown
                        // charset name makes Charset.forName throw an unchecked exception.
                        String charset = getCharset();
                        if (charset == null) {
                          charset = Strings.UTF8.name();
                        }
                        try {
                            StringBuilder responseBody = new StringBuilder(4 * 1024);
                            StreamUtils.readInto(new InputStreamReader(in, Charset.forName(charset)), responseBody);
                            setResponseBody(responseBody.toString());
                        } finally {
                            in.close();
                        }
                    }
                }
        };

      // If http.agent is unset the value is null, and setHeader then leaves no User-Agent header
      // at all.
      setUserAgent(System.getProperty("http.agent"));

        setTrustAllSsl(Boolean.getBoolean(TRUST_ALL_SSL_PROPERTY));
    }

    private void reset()
    {
        setResponseCode(-1);
        setContentLength(-1);
        setContentType("");
        clearResponseHeaders();
        setResponseBody("");
    }

    public @Nullable String getUserAgent()
    {
        return getHeader("User-Agent");
    }

    public void setUserAgent(@Nullable String userAgent)
    {
        setHeader("User-Agent", userAgent);
    }

    /**
     * Returns the key already stored that equals name ignoring case, or name itself when none
     * does; with "User-Agent" stored, "user-agent" yields "User-Agent", so setHeader replaces that
     * entry instead of adding a second one.
     */
    private @NotNull String findHeaderName(@NotNull String name)
    {
      if (name == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      for (String headerName: headers.keySet()) {
            if (headerName.equalsIgnoreCase(name)) {
                if (headerName == null) {
                  throw new IllegalStateException("Method must not return null");
                }
                return headerName;
                
            }
        }
      if (name == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return name;
    }
    
    public final @Nullable String getHeader(@NotNull String name)
    {
      if (name == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return headers.get(findHeaderName(name));
    }

    /**
     * A null or empty value deletes the header under its stored spelling; returns this so calls
     * can be chained.
     */
    public final @NotNull HttpRequest setHeader(@NotNull String name, @Nullable String value)
    {
      if (name == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      String headerName = findHeaderName(name);
        if (Strings.isNullOrEmpty(value)) {
            headers.remove(headerName);
        } else {
            headers.put(headerName, value);
        }
        if (this == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return this;
    }
    
    /**
     * Returns the backing map itself, not a copy, so it reflects later setHeader calls.
     */
    public final @NotNull Map<? extends String, ? extends String> getHeaders()
    {
      HashMap result = this.headers;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    public @NotNull Map<String, List<String>> getResponseHeaders()
    {
      Map result = this.responseHeaders;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    private void clearResponseHeaders()
    {
        responseHeaders = Collections.emptyMap();
    }

    public final int getResponseCode()
    {
        return responseCode;
    }

    protected final void setResponseCode(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public final int getContentLength()
    {
        return contentLength;
    }

    protected final void setContentLength(int contentLength)
    {
        this.contentLength = contentLength;
    }

    public final @NotNull String getContentType()
    {
      String result = this.contentType;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    protected final void setContentType(@NotNull String contentType)
    {
      if (contentType == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.contentType = contentType;
    }

    /**
     * The search for "charset=" is case-sensitive: "text/html; charset=\"UTF-8\"; q=1" gives
     * UTF-8, while "Charset=UTF-8" gives null and the default handler then falls back to UTF-8.
     */
    public final @Nullable String getCharset()
    {
        String contentType = getContentType();
        String charsetName = "charset=";
        int charsetIndex = contentType.indexOf(charsetName);
        // The value ends at the next parameter, and a quoted value loses its quotes.
        return charsetIndex != -1 ? contentType.substring(charsetIndex + charsetName.length()).split(";")[0].trim().replace("\"", "") : null;
    }

    public final @NotNull String getResponseBody()
    {
      String result = this.responseBody;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    protected final void setResponseBody(@NotNull String responseBody)
    {
      if (responseBody == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.responseBody = responseBody;
    }

    public final boolean isFollowRedirects()
    {
        return followRedirects;
    }

    public final void setFollowRedirects(boolean followRedirects)
    {
        this.followRedirects = followRedirects;
    }

    public final @NotNull ResponseHandler getResponseHandler()
    {
      ResponseHandler result = this.responseHandler;
      if (result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

    public final void setResponseHandler(@NotNull ResponseHandler responseHandler)
    {
      if (responseHandler == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.responseHandler = responseHandler;
    }

    public final boolean isTrustAllSsl()
    {
        return trustAllSsl;
    }

    public void setTrustAllSsl(boolean trustAllSsl)
    {
        this.trustAllSsl = trustAllSsl;
    }

    public final HttpRequest setTimeout(int timeout)
    {
        this.timeout = timeout;
        return this;
    }

    public @Nullable RequestMethod getMethod()
    {
        return method;
    }

    private void setMethod(@Nullable RequestMethod method)
    {
        this.method = method;
    }

    /**
     * Each of these replaces the stored method, and the chosen method stays set across repeated
     * execute calls.
     */
    public final HttpRequest get()
    {
        setMethod(new GetRequest());
        return this;
    }

    /**
     * Form post: the URL's encoded query becomes the body and the request URL carries no query.
     */
    public final HttpRequest post()
    {
        setMethod(new FormPostRequest());
        return this;
    }

    public final HttpRequest postJson(@NotNull String json)
    {
      if (json == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      setMethod(new JsonPostRequest(json));
        return this;
    }

    /**
     * Blocks until the reply is handled and returns its status code; an IOException from
     * connecting, writing or the handler propagates, and responseCode stays -1 if the failure came
     * before the status was read.
     */
    public final int execute()
            throws IOException
    {
        if (method == null) {
            throw new IllegalStateException("Request method is not set");
        }
        method.send();
        return getResponseCode();
    }

  /**
   * send calls toBytes once and uses the array's length for the Content-Length header.
   */
  public interface RequestBody
  {
    @NotNull
    ContentType getContentType();
    @NotNull
    byte[] toBytes();
  }

    /**
     * Called by send after status and headers are recorded and before disconnect, so an
     * implementation must consume the streams inside invoke.
     */
    public interface ResponseHandler
    {
        void invoke(@NotNull HttpURLConnection connection)
                throws IOException;
    }

    /**
     * Inner rather than static, so subclasses read the enclosing request's url, headers, timeout
     * and settings at send time; changes made after get() or post() still apply.
     */
    private abstract class RequestMethod
    {
        private RequestMethod() {}
        
        @NotNull
        protected abstract String getVerb();
        
        @NotNull
        protected abstract String getQuery();
        
        @Nullable
        protected abstract HttpRequest.RequestBody getBody();
        
        public final void send()
                throws IOException
        {
            // Clears the previous reply first so the getters never mix old and new results.
            reset();

            StringBuilder urlString = new StringBuilder();
            // The subclass decides the query: GET and JSON post put the encoded query back on the
            // URL, while form post leaves it off because it travels in the body.
            urlString.append(url.toStringWithoutQuery());
            String query = getQuery();
            if (query.length() > 0) {
                urlString.append("?").append(query);
            }
            // openConnection does not connect yet, so the settings below take effect as long as
            // they come before the first call that sends the request.
            HttpURLConnection connection = (HttpURLConnection)new URL(urlString.toString()).openConnection();

            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(followRedirects);
            connection.setRequestMethod(getVerb());
            if (timeout >= 0) {
                connection.setConnectTimeout(timeout);
            }
            // Replaces the socket factory only for HTTPS and only when the flag is set; otherwise
            // the connection keeps its default factory.
            if (((connection instanceof HttpsURLConnection)) && (isTrustAllSsl())) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(createTrustAllSocketFactory());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String value = header.getValue();
                if (!Strings.isNullOrEmpty(value)) {
                    connection.setRequestProperty(header.getKey(), value);
                }
            }
            RequestBody body = getBody();
            if (body != null) {
                // Required before getOutputStream can be called.
                connection.setDoOutput(true);

                // Set after the custom headers, so these replace any same-named header added
                // through setHeader.
                connection.setRequestProperty("Content-Type", body.getContentType().toHeaderValue());
                byte[] content = body.toBytes();
                connection.setRequestProperty("Content-Length", Integer.toString(content.length));

                OutputStream output = connection.getOutputStream();
                // Mirrors try-with-resources: if writing fails, a failure from close is attached
                // as suppressed to the write error instead of hiding it; if writing succeeds, a
                // close failure is thrown itself.
                Throwable primaryError = null;
                try {
                    output.write(content);
                    output.flush();
                } catch (Throwable error) {
                    primaryError = error;
                    throw error;
                } finally {
                    if (output != null) {
                        if (primaryError != null) {
                            try {
                                output.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            output.close();
                        }
                    }
                }
            }
            try {
                // getResponseCode performs the exchange if the body step did not; getContentLength
                // gives -1 when the length is unknown, and a missing Content-Type becomes an empty
                // string so the handler's contains checks never see null.
                setResponseCode(connection.getResponseCode());
                setContentLength(connection.getContentLength());
                setContentType(Strings.emptyIfNull(connection.getContentType()));
                responseHeaders = connection.getHeaderFields();

                responseHandler.invoke(connection);
            } finally {
                // Runs even if the handler throws, so once the response step is reached the
                // connection is always released.
                connection.disconnect();
            }
        }

        /**
         * Builds a new TLS SSLContext around a single X509TrustManager that wraps the first
         * manager from the default TrustManagerFactory, initialised with a null KeyStore, which
         * selects the platform's default trust store. A GeneralSecurityException is turned into an
         * unchecked RuntimeException.
         */
        private @NotNull SSLSocketFactory createTrustAllSocketFactory()
        {
            try
            {
                // Each check is handed on to the platform's default trust manager, so a
                // certificate it does not trust is refused.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore)null);
                final X509TrustManager platform = (X509TrustManager)factory.getTrustManagers()[0];
                TrustManager trustAll = new X509TrustManager()
                {
                    public X509Certificate[] getAcceptedIssuers()
                    {
                        return platform.getAcceptedIssuers();
                    }
                
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
                    {
                        platform.checkServerTrusted(certs, authType);
                    }
                
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
                    {
                        platform.checkClientTrusted(certs, authType);
                    }
                };
                TrustManager[] trustAllCertsArray = { trustAll };
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCertsArray, new SecureRandom());
                SSLSocketFactory socketFactory = sc.getSocketFactory();
                if (socketFactory == null) {
                    throw new IllegalStateException("Method must not return null");
                }
                return socketFactory;
            }
            catch (GeneralSecurityException e)
            {
                throw new RuntimeException();
            }
        }
    }

    /**
     * GET: the encoded query goes on the URL and no body is written.
     */
    private final class GetRequest
            extends HttpRequest.RequestMethod
    {
        private GetRequest()
        {
            super();
        }
        
        @NotNull
        protected String getVerb()
        {

            return "GET";
        }
        
        @NotNull
        protected String getQuery()
        {
          String result = url.encodeQuery();
          if (result == null) {
            throw new IllegalStateException("Method must not return null");
          }
          return result;
        }
        
        @Nullable
        protected HttpRequest.RequestBody getBody()
        {
            return null;
        }
    }

    private final class FormPostRequest
            extends HttpRequest.RequestMethod
    {
        private FormPostRequest()
        {
            super();
        }
        
        @NotNull
        protected String getVerb()
        {

            return "POST";
        }
        
        @NotNull
        protected String getQuery()
        {

            return "";
        }
        
        @NotNull
        protected HttpRequest.RequestBody getBody()
        {
            return new HttpRequest.RequestBody()
            {
                public @NotNull ContentType getContentType()
                {

                    ContentType result = ContentType.APPLICATION_X_WWW_FORM_URLENCODED;
                    if (result == null) {
                      throw new IllegalStateException("Method must not return null");
                    }
                    return result;
                }
                
                public @NotNull byte[] toBytes()
                {
                    // getBytes replaces any character US-ASCII cannot map with a '?' byte rather
                    // than throwing.
                    byte[] result = url.encodeQuery().getBytes(Strings.US_ASCII);
                    
                    if (result == null) {
                        throw new IllegalStateException("Method must not return null");
                    }
                    return result;
                }
            };
        }
    }

    /**
     * JSON post: the URL still carries the encoded query, and the JSON text is sent as UTF-8 bytes
     * in the body.
     */
    private final class JsonPostRequest
            extends HttpRequest.RequestMethod
    {
        private final @NotNull String json;
        
        public JsonPostRequest(@NotNull String json)
        {
          super();
          if (json == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }
          this.json = json;
        }
        
        @NotNull
        protected String getVerb()
        {

            return "POST";
        }
        
        @NotNull
        protected String getQuery()
        {
          String result = url.encodeQuery();

            if (result == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return result;
        }
        
        @NotNull
        protected HttpRequest.RequestBody getBody()
        {
            return new HttpRequest.RequestBody()
            {
                public @NotNull ContentType getContentType()
                {

                    ContentType result = ContentType.APPLICATION_JSON;
                    if (result == null) {
                      throw new IllegalStateException("Method must not return null");
                    }
                    return result;
                }
                
                public @NotNull byte[] toBytes()
                {
                    byte[] result = json.getBytes(Strings.UTF8);
                    if (result == null) {
                        throw new IllegalStateException("Method must not return null");
                    }
                    return result;
                }
            };
        }
    }
}
