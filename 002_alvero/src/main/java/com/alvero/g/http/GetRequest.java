/*
 * GET variant: the URL params become the query string and no body is sent, so no Content-Type or
 * Content-Length is set.
 */
package com.alvero.g.http;

final class GetRequest extends BaseRequest {
  final Request request;

  GetRequest(Request request) {
    super(request);
    this.request = request;
  }

  @Override
  protected String getMethod() {
    return "GET";
  }

  @Override
  protected String getQuery() {
    final String query = request.url.buildQuery();
    assert query != null;
    return query;
  }

  @Override
  protected RequestBody getBody() {
    return null;
  }
}
