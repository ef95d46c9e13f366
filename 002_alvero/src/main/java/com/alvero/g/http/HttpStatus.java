/*
 * Three HTTP statuses with their numeric codes and reason text; only OK has a non-empty reason,
 * and fromString matches constant names such as "BAD_REQUEST".
 */
package com.alvero.g.http;

public enum HttpStatus {
  OK(200, "OK"),
  BAD_REQUEST(400, ""),
  INTERNAL_SERVER_ERROR(500, "");

  public final int code;
  public final String reason;

  public static HttpStatus[] cloneValues() {
    return HttpStatus.values().clone();
  }

  public static HttpStatus fromString(final String name) {
    return Enum.valueOf(HttpStatus.class, name);
  }

  HttpStatus(int code, String reason) {
    assert reason != null;
    this.code = code;
    this.reason = reason;
  }
}
