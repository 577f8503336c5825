/*
 * Extends DatagramSocket with connect and disconnect overridden to do nothing, while every other
 * override passes straight to DatagramSocket. Because connect is ignored, the socket stays
 * unconnected, so each sent packet must carry its own destination address and port. The
 * constructor binds, through DatagramSocket, to any free local port.
 */
package com.alvitec.dialer.audio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public final class RtpSocket extends DatagramSocket {
  public static boolean closed = false;

  public RtpSocket() throws SocketException {
  }

  @Override
  public final void connect(InetAddress address, int port) {
  }

  @Override
  public final boolean isConnected() {
    return super.isConnected();
  }

  @Override
  public final void disconnect() {
  }

  @Override
  public final void close() {
    super.close();
  }

  @Override
  public final void receive(DatagramPacket dgramPacket) throws IOException {
    super.receive(dgramPacket);
  }

  @Override
  public final void send(DatagramPacket dgramPacket) throws IOException {
    super.send(dgramPacket);
  }

  @Override
  public final void setSoTimeout(int timeout) throws SocketException {
    super.setSoTimeout(timeout);
  }

}
