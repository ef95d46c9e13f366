/*
 * Form-encoded body that sends the owning request's URL params as ASCII bytes, the same string a
 * GET would put in its query.
 */
package com.alvero.g.http;

import com.alvero.util.Strings;

class FormBody implements RequestBody {
  final PostRequest owner;

  public FormBody(PostRequest owner) {
    this.owner = owner;
  }

  @Override
  public ContentType getContentType() {
    final ContentType r = ContentType.APPLICATION_X_WWW_FORM_URLENCODED;
    assert r != null;
    return r;
  }

  @Override
  public byte[] toBytes() {
    final byte[] r = owner.request.url.buildQuery().getBytes(Strings.US_ASCII);
    assert r != null;
    return r;
  }
}
