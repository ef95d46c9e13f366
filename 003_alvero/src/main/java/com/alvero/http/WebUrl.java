/*
 * Holds a mutable URL made of scheme, host, port, path, fragment and multi-valued query
 * parameters, and renders it back to a string. Setters return this so calls can be chained.
 * buildString, used by toString and toStringWithQuery, assembles the parts, and encodeQuery
 * URL-encodes the query. parse builds an instance from a string through java.net.URL, keeping only
 * schemes that UrlScheme knows.
 */
package com.alvero.http;


import com.alvero.util.Assertions;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebUrl {
    @NotNull private UrlScheme scheme;
    @NotNull private String host;
    /**
     * A negative port, -1 from the constructors or from URL.getPort when none is given, means no
     * port is written.
     */
    private int port;
    @NotNull private String path = "";
    @NotNull private String fragment = "";
    /**
     * Each name maps to a non-empty list; the setters remove the name instead of storing an empty
     * or blank value, and encodeQuery relies on this.
     */
    @NotNull private final HashMap<String, List<String>> queryParams = new HashMap<>(2);

    public WebUrl() {
        this(UrlScheme.RELATIVE, "");
    }

    public WebUrl(@NotNull String path) {
        this(UrlScheme.RELATIVE, "", -1, path);
    }

    public WebUrl(@NotNull UrlScheme scheme, @NotNull String host) {
        this(scheme, host, -1, "");
    }

    public WebUrl(@NotNull UrlScheme scheme, @NotNull String host, int port) {
        this(scheme, host, port, "");
    }

    public WebUrl(@NotNull WebUrl url) {
        this.scheme = url.scheme;
        this.host = url.host;
        this.port = url.port;
        this.path = url.path;
        this.fragment = url.fragment;
        // putAll copies the map but not the value lists, so both instances point to the same list
        // objects.
        this.queryParams.putAll(url.queryParams);
    }

    public WebUrl(@NotNull UrlScheme scheme, @NotNull String host, @NotNull String path) {
        this(scheme, host, -1, path);
    }
    public WebUrl(@NotNull UrlScheme scheme, @NotNull String host, int port, @NotNull String path) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        // Goes through setPath so the rule that a path holds no "?" is checked here too.
        setPath(path);
    }

    @NotNull
    public final UrlScheme getScheme() {
        return scheme;
    }

    public final WebUrl setScheme(@NotNull UrlScheme scheme) {
        this.scheme = scheme;
        return this;
    }

    @NotNull
    public String getHost() {
        return host;
    }

    public WebUrl setHost(@NotNull String host) {
        this.host = host;
        return this;
    }

    public final int getPort() {
        return port;
    }

    public final WebUrl setPort(final int port) {
        this.port = port;
        return this;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    public WebUrl setPath(@NotNull String path) {
        // The query lives only in queryParams; a "?" in the path would put a second query marker
        // into the built string.
        if (path.contains("?")) {
            Assertions.fail();
        }
        this.path = path;
        return this;
    }

    @NotNull
    public final String getFragment() {
        return fragment;
    }

    public final WebUrl setFragment(@NotNull String fragment) {
        if (fragment.contains("#")) {
            Assertions.fail();
        }
        this.fragment = fragment;
        return this;
    }

    @Nullable
    private String getFirstQueryValue(@Nullable String name) {
        final List<String> valueList = queryParams.get(name);
        // Relies on the non-empty-list rule kept by the setters, so get(0) below always has an
        // element when the list is present.
        if (valueList != null && valueList.size() <= 0) {
            Assertions.fail();
        }
        return valueList != null ? valueList.get(0) : null;
    }

    @Nullable
    public final String getQueryValue(@Nullable String name) {
        return getFirstQueryValue(name);
    }

    public final WebUrl setQueryParam(@NotNull String name, @Nullable String text) {
        // Blank text removes the parameter instead of storing it. The stored singleton list cannot
        // be changed through getQueryValues.
        if (Strings.isBlank(text)) {
            queryParams.remove(name);
        } else {
            queryParams.put(name, Collections.singletonList(text));
        }
        return this;
    }

    @Nullable
    public final List<? extends String> getQueryValues(@Nullable String key) {
        return queryParams.get(key);
    }

    public final WebUrl setQueryValues(@NotNull String name, @Nullable List<? extends String> params) {
        if (params == null || params.isEmpty()) {
            queryParams.remove(name);
        } else {
            // Copies the list, so later changes to the caller's list do not reach this URL.
            queryParams.put(name, new ArrayList<>(params));
        }
        return this;
    }

    public final WebUrl setQueryLong(@NotNull String name, long value) {
        setQueryParam(name, Long.toString(value));
        return this;
    }

    /**
     * Each entry goes through setQueryParam, so entries with blank values remove that name.
     */
    public final void putAllQueryParams(@NotNull Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            setQueryParam(entry.getKey(), entry.getValue());
        }
    }

    @NotNull
    public final Collection<String> getQueryNames() {
        return Collections.unmodifiableCollection(queryParams.keySet());
    }

    @NotNull
    public final String encodeQuery() {
        final StringBuilder result = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
            final String key = entry.getKey();
            if (key == null) {
                Assertions.fail();
            }
            if (key.isEmpty()) {
                Assertions.fail();
            }
            List<String> value = entry.getValue();
            if (value == null) {
                Assertions.fail();
            }
            if(value.size() <= 0) {
                Assertions.fail();
            }
            for (String data : value) {
                // blank values are omitted from the query string
                if(Strings.isBlank(data)) {
                    continue;
                }
                // The "&" is keyed on output length, not the loop index, so skipped blank values
                // never leave a stray separator.
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(urlEncode(key)).append("=").append(urlEncode(data));
            }
        }
        return result.toString();
    }

    @NotNull
    private String buildString(boolean useQuery) {
        final StringBuilder result = new StringBuilder();
        // Scheme and port are written only with a host. With no host the result starts at the
        // path, as in a relative reference.
        if (!host.isEmpty()) {
            if(scheme != UrlScheme.RELATIVE) {
                result.append(getScheme().prefix).append(":");
            }
            result.append("//").append(getHost());
            final int port = getPort();
            if(port >= 0) {
                result.append(":").append(port);
            }
        }
        final String path = getPath();
        if(!path.isEmpty()) {
            result.append(path);
        }
        if (useQuery) {
            final String query = encodeQuery();
            if(!query.isEmpty()) {
                result.append("?").append(query);
            }
        }
        if(!fragment.isEmpty()) {
            result.append('#').append(fragment);
        }
        return result.toString();
    }

    @NotNull
    public final String getAuthority() {
        final StringBuilder result = new StringBuilder();
        result.append(getHost());
        final int port = getPort();
        if(port >= 0) {
            result.append(":").append(port);
        }
        return result.toString();
    }

    @Override
    public final String toString() {
        return toStringWithQuery();
    }

    @NotNull
    public final String toStringWithoutQuery() {
        return buildString(false);
    }

    @NotNull
    public final String toStringWithQuery() {
        return buildString(true);
    }

    @Nullable
    public static WebUrl parse(@NotNull String url) {

        // The string is checked before parsing, so a URL with a query cannot be parsed here; only
        // scheme, host, port, path and fragment are read from it.
        if(url.contains("?")) {
            Assertions.fail();
        }

        final URL builtin;

        try {
            builtin = new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }

        // URL.getProtocol returns names such as "http", so only HTTP and HTTPS can match here; the
        // RELATIVE prefix "//" is never a protocol name.
        final UrlScheme scheme = UrlScheme.fromProtocol(builtin.getProtocol());
        if (scheme == null) {
            return null;
        }

        // getRef is null when there is no fragment, and emptyIfNull maps that to the empty string
        // that setFragment requires.
        return new WebUrl(scheme, builtin.getHost(), builtin.getPort(), builtin.getPath()).setFragment(Strings.emptyIfNull(builtin.getRef()));
    }

    @NotNull
    private static String urlEncode(@NotNull String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch wraps a checked
            // exception the JDK declares.
            return URLEncoder.encode(value, Strings.UTF8.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebUrl)) {
            return false;
        }

        final WebUrl other = (WebUrl) obj;
        return scheme.equals(other.scheme)
                && host.equals(other.host)
                && port == other.port
                && path.equals(other.path)
                && fragment.equals(other.fragment)
                && queryParams.equals(other.queryParams);
    }

    @Override
    public int hashCode() {
        // The sum uses every field compared in equals, so equal URLs always have equal hash codes.
        return scheme.hashCode()
                + host.hashCode()
                + port
                + path.hashCode()
                + fragment.hashCode()
                + queryParams.hashCode();
    }
}
