/*
 * Lists the URL schemes WebUrl can emit, each with the prefix written before the host.
 * fromProtocol maps a protocol name back to its scheme.
 */
package com.alvero.http;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum UrlScheme {
    HTTP("http"),
    HTTPS("https"),
    RELATIVE("//"),;

    @NotNull public final String prefix;

    UrlScheme(@NotNull String prefix) {
        this.prefix = prefix;
    }

    @Nullable
    public static UrlScheme fromProtocol(@NotNull String protocol) {
        for(UrlScheme u : UrlScheme.values()) {
            if(u.prefix.equals(protocol)) {
                return u;
            }
        }
        return null;
    }
}
