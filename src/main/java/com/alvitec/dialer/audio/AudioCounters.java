/*
 * Holds one package-visible static counter that starts at zero.
 */
package com.alvitec.dialer.audio;

public final class AudioCounters {
  static int activeSessions = 0;
}
