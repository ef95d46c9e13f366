/*
 * Builds a User-Agent header value through chained setters. The value is product, then version
 * after "/", then a parenthesised comment after a space. Product and version are cleaned of
 * separator characters first.
 */
package com.alvero.http;

import com.alvero.util.Strings;
import com.alvero.files.SystemProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserAgent {

    // characters not allowed in product and version tokens; each is replaced with '-'
    @NotNull private static final char[] tokenSeparators = {'(', ')', '<', '>', '@', ',', ';', ':', '\\', '"', '/', '[', ']', '?', '=', '{', '}', ' ', '\t', '\n', '\r',};
    @Nullable private String product;
    @Nullable private String version;
    /**
     * Unlike product and version, only setDefaultComment sets this, and build wraps it in
     * parentheses without passing it through sanitizeToken.
     */
    @Nullable private String comment;

    @NotNull
    public UserAgent setProduct(@Nullable String product) {
        this.product = product;
        return this;
    }

    @NotNull
    public UserAgent setVersion(@Nullable String version) {
        this.version = version;
        return this;
    }

    @NotNull
    public UserAgent setDefaultComment() {
        // Reads the operating system name, architecture and version from SystemProps, joined by
        // single spaces.
        comment = SystemProps.OS_NAME + " " + SystemProps.OS_ARCH + " " + SystemProps.OS_VERSION;
        return this;
    }

    @NotNull
    private static String sanitizeToken(@NotNull String token) {
        String result = token;
        for (char separator : tokenSeparators) {
            result = result.replace(separator, '-');
        }
        return result;
    }

    @NotNull
    public String build() {
        final StringBuilder result = new StringBuilder();
        if (!Strings.isBlank(product)) {
            result.append(sanitizeToken(product));
        }
        if (!Strings.isBlank(version)) {
            // appendWithSeparator's separator handling is defined in Strings, so a version given
            // without a product depends on that method.
            Strings.appendWithSeparator(result, sanitizeToken(version), "/");
        }
        if (!Strings.isBlank(comment)) {
            Strings.appendWithSeparator(result, "(" + comment + ")", " ");
        }
        return result.toString();
    }
}
