/*
 * Supplies a request body's bytes and the Content-Type sent with them.
 */
package com.alvero.g.http;

public interface RequestBody {
  public ContentType getContentType();

  public byte[] toBytes();
}
