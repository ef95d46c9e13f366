/*
 * Form POST: the query string stays empty because FormBody carries the URL params in the request
 * body instead.
 */
package com.alvero.g.http;

final class PostRequest extends BaseRequest {
  final Request request;

  PostRequest(Request request) {
    super(request);
    this.request = request;
  }

  @Override
  protected String getMethod() {
    return "POST";
  }

  @Override
  protected String getQuery() {
    return "";
  }

  @Override
  protected RequestBody getBody() {
    return new FormBody(this);
  }
}
