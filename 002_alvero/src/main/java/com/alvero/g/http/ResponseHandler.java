/*
 * Callback that reads a finished response from the open connection.
 */
package com.alvero.g.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ResponseHandler {
  void process(HttpURLConnection connection) throws IOException;
}
