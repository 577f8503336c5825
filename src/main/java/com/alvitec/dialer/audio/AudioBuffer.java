/*
 * Wraps a byte array, recording its length once at construction.
 */
package com.alvitec.dialer.audio;

public final class AudioBuffer {

  byte[] data;
  int length;

  public AudioBuffer(byte[] bytes) {
    data = bytes;
    length = bytes.length;
  }
}
