/*
 * Lists the MIME types this client sends or recognises, each with an optional charset, and renders
 * them as Content-Type header values.
 */
package com.alvero.g.http;

import com.alvero.util.Strings;

public enum ContentType {
  APPLICATION_JSON("application/json", Strings.UTF8.name()),
  APPLICATION_OCTET_STREAM("application/octet-stream", null),
  APPLICATION_PDF("application/pdf", null),
  APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded", null),
  APPLICATION_XML("application/xml", Strings.UTF8.name()),
  TEXT_HTML("text/html", Strings.UTF8.name()),
  TEXT_PLAIN("text/plain", Strings.UTF8.name());

  public final String mimeType, charset;

  public static ContentType[] cloneValues() {
    return ContentType.values().clone();
  }

  /**
   * Looks up a constant by its enum name, such as "TEXT_HTML", not by its MIME type; an unknown
   * name throws IllegalArgumentException.
   */
  public static ContentType fromString(final String name) {
    return Enum.valueOf(ContentType.class, name);
  }

  ContentType(String mimeType, String charset) {
    assert mimeType != null;
    this.mimeType = mimeType;
    this.charset = charset;
  }

  /**
   * A null charset gives the bare type, e.g. "application/pdf"; otherwise ";charset=" and the
   * charset name follow with no space.
   */
  public final String toHeaderValue() {
    StringBuilder sb = new StringBuilder(mimeType);
    if (charset != null) {
      sb.append(";").append("charset=").append(charset);
    }
    final String r = sb.toString();
    assert r != null;
    return r;
  }

}
