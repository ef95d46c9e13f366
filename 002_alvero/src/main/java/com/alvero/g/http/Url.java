/*
 * Mutable URL model made of a scheme, host, port, query-free path, fragment and a multi-valued
 * parameter map. Parameters are kept apart from the path and rendered only by buildQuery, which
 * form-encodes each name and value. buildUrl places that query between the path and the fragment
 * for getFullUrl and leaves it out for getUrlWithoutQuery, so a request can put params in the URL
 * or in a body. parse goes the other way, reading a string through java.net.URL.
 */
package com.alvero.g.http;

import com.alvero.util.Strings;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Url {
  private Scheme scheme;
  private String host;
  /**
   * -1 means no port, and buildUrl then omits ":port"; any value from 0 up is written out.
   */
  private int port;
  /**
   * May not include query.
   */
  private String path;
  private String fragment;

  /**
   * Every stored list is non-empty, because the setters remove a name instead of storing null or
   * an empty list.
   */
  private final HashMap<String, List<String>> params;

  /**
   * The whole string is treated as a path with no host, so new Url("/a/b") renders as "/a/b"; the
   * string must contain no '?'.
   */
  public Url(String uriReference) {
    this(Scheme.RELATIVE, "", -1, uriReference);
  }

  public Url(Scheme scheme, String host) {
    this(scheme, host, -1, "");
  }

  public Url(Scheme scheme, String host, String path) {
    this(scheme, host, -1, path);
  }

  public Url(Scheme scheme, String host, int port, String path) {
    assert scheme != null;
    assert host != null;
    assert path != null;
    this.path = "";
    this.fragment = "";
    this.params = new HashMap<>(2);
    this.scheme = scheme;
    this.host = host;
    this.port = port;
    setPath(path);
  }

  public Scheme getScheme() {
    final Scheme r = scheme;
    assert r != null;
    return r;
  }
  
  public void setScheme(Scheme scheme) {
    assert scheme != null;
    this.scheme = scheme;
  }

  public String getHost() {
    final String r = host;
    assert r != null;
    return r;
  }
  
  public void setHost(String host) {
    assert host != null;
    this.host = host;
  }
  
  public final int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getPath() {
    final String r = path;
    assert r != null;
    return r;
  }

  /** @param path may not contain query */
  public void setPath(String path) {
    assert path != null;
    // The '?' check runs only with assertions enabled; without them, such a path is stored and
    // later emitted as is.
    if (path.contains("?")) assert false;
    this.path = path;
  }
  
  public final String getFragment() {
    final String r = fragment;
    assert r != null;
    return r;
  }
  
  public final void setFragment(String fragment) {
    assert fragment != null;
    if (fragment.contains("#")) assert false;
    this.fragment = fragment;
  }

  private String firstParam(String name) {
    final List<String> l = params.get(name);
    if (l != null && !(l.size() > 0)) assert false;
    // This relies on the non-empty invariant, so get(0) cannot fail; it returns null when the name
    // is absent.
    return (l != null) ? l.get(0) : null;
  }

  public final String getParam(String name) {
    return firstParam(name);
  }

  public final void setParam(String name, String value) {
    assert name != null;
    // A null or empty value removes the name, so setParam("q", "") deletes q instead of sending
    // "q=".
    if (value == null || value.isEmpty()) {
      params.remove(name);
    } else {
      params.put(name, Collections.singletonList(value));
    }
  }

  public final List<? extends String> getParamValues(String name) {
    // Returns the stored list itself, or null when the name is absent; after setParam it is an
    // immutable singleton list.
    return params.get(name);
  }

  public final void setParamValues(String name, List<? extends String> values) {
    assert name != null;
    if (values != null && !values.isEmpty()) {
      // The list is copied, so later changes to the caller's list do not reach this URL.
      params.put(name, new ArrayList<>(values));
      return;
    }
    params.remove(name);
  }

  public final void setParam(String name, int value) {
    assert name != null;
    setParam(name, Integer.toString(value));
  }
  
  public final Collection<String> getParamNames() {
    final Collection<String> r = Collections.unmodifiableCollection(params.keySet());
    assert r != null;
    return r;
  }
  
  public final void setParams(Map<String, String> src) {
    assert src != null;
    // Entries go through setParam one by one, so null or empty values remove names, and names
    // absent from src are kept.
    for (Map.Entry<String, String> e: src.entrySet()) {
      setParam(e.getKey(), e.getValue());
    }
  }

  /**
   * @return query without leading question mark ('?'), or empty string if
   *         there is no params.
   */
  public final String buildQuery() {
    final StringBuilder r = new StringBuilder();
    // Order follows HashMap iteration, not insertion. For example, q="a b" and n=["1","2"] give
    // "q=a+b&n=1&n=2" in some order, since URLEncoder turns a space into '+'.
    for (Map.Entry<String, List<String>> e: params.entrySet()) {
      final String name = e.getKey();
      if (name == null) assert false;
      if (name.isEmpty()) assert false;
      final List<String> values = e.getValue();
      if (values == null || !(values.size() > 0)) assert false;
      for (String value: values) {
        // Null or empty list entries, which setParamValues can store, are skipped, and '&' is
        // added only after a pair has been written.
        if (value == null || value.isEmpty()) continue;
        if (r.length() > 0) {
          r.append("&");
        }
        r.append(encode(name)).append("=").append(encode(value));
      }
    }
    String rr = r.toString();
    assert rr != null;
    return rr;
  }
  
  private String buildUrl(boolean includeQuery) {
    final StringBuilder r = new StringBuilder();
    if (!host.isEmpty()) { // scheme-based url: <scheme>://<host>[:<port>]
      if (scheme != Scheme.RELATIVE) {
        r.append(getScheme().prefix).append(":");
      }
      r.append("//").append(getHost());
      final int port = getPort();
      if (port >= 0) {
        r.append(":").append(port);
      }
    }
    String path = getPath();
    if (!path.isEmpty()) {
      r.append(path);
    }
    if (includeQuery) {
      String query = buildQuery();
      if (!query.isEmpty()) {
        r.append("?").append(query);
      }
    }
    if (!fragment.isEmpty()) {
      r.append('#').append(fragment);
    }
    String rr = r.toString();
    assert rr != null;
    return rr;
  }

  @Override
  public String toString() {
    return getFullUrl();
  }

  public final String getUrlWithoutQuery() {
    final String r = buildUrl(false);
    assert r != null;
    return r;
  }
  
  public final String getFullUrl() {
    final String r = buildUrl(true);
    assert r != null;
    return r;
  }

  /**
   * Extracts URL infos. Returns {@code null} if {@code s} is malformed or has
   * an unknown scheme.
   */
  public static Url parse(String s) {
    assert s != null;
    URL u;
    try {
      u = new URL(s);
    } catch (MalformedURLException e) {
      return null;
    }
    Scheme scheme = Scheme.fromPrefix(u.getProtocol());
    if (scheme == null) {
      return null;
    }
    // The query from s is dropped. A URL with no port gives -1 here, meaning none.
    Url r = new Url(scheme, u.getHost(), u.getPort(), u.getPath());
    // getRef is null when there is no '#'; it is stored as "" to keep the field non-null.
    r.setFragment(Strings.emptyIfNull(u.getRef()));
    return r;
  }

  private static String encode(final String source) {
    assert source != null;
    String encoded;
    try {
      encoded = URLEncoder.encode(source, Strings.UTF8.name());
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    assert encoded != null;
    return encoded;
  }

  // Object methods 
  
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof Url)) return false;
    // All six fields are compared, and param lists compare by content, so a singleton list and an
    // ArrayList holding the same values are equal.
    return scheme.equals(((Url) object).scheme)
        & host.equals(((Url) object).host)
        & port == ((Url) object).port
        & path.equals(((Url) object).path)
        & fragment.equals(((Url) object).fragment)
        & params.equals(((Url) object).params)
    ;
  }
  
  @Override
  public int hashCode() {
    // Sums the hashes of the same fields equals compares, so equal Urls hash alike; changing any
    // field changes the hash.
    return scheme.hashCode()
        + host.hashCode()
        + port
        + path.hashCode()
        + fragment.hashCode()
        + params.hashCode()
    ;
  }
}
