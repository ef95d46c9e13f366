/*
 * POST variant that sends a JSON string as the body while still placing the URL params in the
 * query string, unlike the form POST, which moves them into the body.
 */
package com.alvero.g.http;

final class JsonPostRequest extends BaseRequest {
  final String json;
  final Request request;

  public JsonPostRequest(Request request, String json) {
    super(request);
    this.request = request;
    assert json != null;
    this.json = json;
  }
  
  @Override
  protected String getMethod() {
    return "POST";
  }

  @Override
  protected String getQuery() {
    final String q = request.url.buildQuery();
    assert q != null;
    return q;
  }

  @Override
  protected RequestBody getBody() {
    return new JsonBody(this);
  }
}
