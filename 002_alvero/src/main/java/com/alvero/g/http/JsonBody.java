/*
 * Body that encodes the owner's JSON string with Strings.UTF8, which is the same charset its
 * application/json Content-Type names.
 */
package com.alvero.g.http;

import com.alvero.util.Strings;

class JsonBody implements RequestBody {
  final JsonPostRequest owner;

  public JsonBody(JsonPostRequest owner) {
    this.owner = owner;
  }

  @Override
  public ContentType getContentType() {
    final ContentType r = ContentType.APPLICATION_JSON;
    assert r != null;
    return r;
  }

  @Override
  public byte[] toBytes() {
    final byte[] r = owner.json.getBytes(Strings.UTF8);
    assert r != null;
    return r;
  }
}
