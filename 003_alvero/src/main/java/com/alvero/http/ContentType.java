/*
 * Maps a fixed set of media types to the text of an HTTP Content-Type header value. Each constant
 * carries its media type, an optional charset name and a kind that separates text bodies from
 * binary ones. toHeaderValue joins type and charset into one header string.
 */
package com.alvero.http;


import com.alvero.util.Strings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ContentType {
    APPLICATION_JAVASCRIPT("application/javascript", Strings.UTF8.name(), ContentKind.TEXT),
    APPLICATION_JSON("application/json", Strings.UTF8.name(), ContentKind.TEXT),
    APPLICATION_GZIP("application/gzip", null, ContentKind.BINARY),
    APPLICATION_OCTET_STREAM("application/octet-stream", null, ContentKind.BINARY),
    APPLICATION_PDF("application/pdf", null, ContentKind.BINARY),
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded", null, ContentKind.TEXT),
    APPLICATION_XML("application/xml", Strings.UTF8.name(), ContentKind.TEXT),
    IMAGE_X_ICON("image/x-icon", null, ContentKind.BINARY),
    TEXT_CSS("text/css", Strings.UTF8.name(), ContentKind.TEXT),
    TEXT_HTML("text/html", Strings.UTF8.name(), ContentKind.TEXT),
    /**
     * The trailing comma before the semicolon is legal enum syntax and lets a constant be added
     * without touching the line above.
     */
    TEXT_PLAIN("text/plain", Strings.UTF8.name(), ContentKind.TEXT),;

    @NotNull public final String type;
    /**
     * Null for every binary type and for the form-urlencoded type, so their header value is the
     * bare media type.
     */
    @Nullable public final String charset;
    @NotNull public final ContentKind kind;

    ContentType(@NotNull String type, @Nullable String charset, @NotNull ContentKind kind) {
        this.type = type;
        this.charset = charset;
        this.kind = kind;
    }

    @NotNull
    public final String toHeaderValue() {
        final StringBuilder result = new StringBuilder(type);
        if (charset != null) {
            result.append(";").append("charset=").append(charset);
        }
        return result.toString();
    }

    public enum ContentKind {
        BINARY, TEXT
    }
}
