/*
 * The accept loop of the plugin server: on its daemon thread it serves one packet per connection
 * and closes the socket after each reply. An IOException from accept or from a handler is dropped,
 * and the outer loop resumes accepting.
 */
package com.alvero.ide2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

final class RequestListener implements Runnable {
  final ServerSocket serverSocket;

  RequestListener(ServerSocket serverSocket) {
    this.serverSocket = serverSocket;
  }

  @Override
  public void run() {
    while (true) {
      try {
        while (true) {
          try (var socket = serverSocket.accept()) {
            // A 30000 ms read timeout ends a stalled read with an IOException, so the single
            // listener thread gets back to accepting.
            socket.setSoTimeout(30000);
            try (var out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
              try (var in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                PluginServer.handlePacket(in, out);
              }
            }
          }
        }
      } catch (IOException ignored) {
      }
    }
  }
}
