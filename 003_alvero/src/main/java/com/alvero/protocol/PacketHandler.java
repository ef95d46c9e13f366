/*
 * Packet callback: readPayload reads from a data stream, and process takes a packet size.
 */
package com.alvero.protocol;

import java.io.DataInputStream;

public interface PacketHandler {

  void readPayload(DataInputStream in);

  int process(int packetSize);
}
