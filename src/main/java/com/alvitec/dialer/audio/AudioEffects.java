/*
 * Manages one shared set of platform voice effects (echo cancellation, noise suppression and
 * automatic gain control) for a capture session. attachEffects creates each available effect on
 * the AudioRecord's audio session and enables it, and releaseEffects disables and frees them. The
 * effects live in static fields, so one set exists process-wide at a time.
 */
package com.alvitec.dialer.audio;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

public final class AudioEffects {
  private static AcousticEchoCanceler echoCanceler = null;
  private static NoiseSuppressor noiseSuppressor = null;
  private static AutomaticGainControl gainControl = null;

  @SuppressLint("NewApi")
  public static void releaseEffects() {
    // Each field is nulled after release, so calling this again, or before any attach, does
    // nothing.
    if (echoCanceler != null) {
      echoCanceler.setEnabled(false);
      echoCanceler.release();
      echoCanceler = null;
    }
    if (noiseSuppressor != null) {
      noiseSuppressor.setEnabled(false);
      noiseSuppressor.release();
      noiseSuppressor = null;
    }
    if (gainControl != null) {
      gainControl.setEnabled(false);
      gainControl.release();
      gainControl = null;
    }
  }

  @SuppressLint("NewApi")
  public static void attachEffects(AudioRecord audioRecord) {
    // Below Jelly Bean, or with a null record, nothing is attached and the fields keep their
    // previous values.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && audioRecord != null) {
      if (AcousticEchoCanceler.isAvailable()) {
        echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        // create may return null, so each effect is enabled only after a null check.
        if (echoCanceler != null) {
          if (!echoCanceler.getEnabled()) {
            echoCanceler.setEnabled(true);
          }
        }
      }
      if (NoiseSuppressor.isAvailable()) {
        noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
        if (noiseSuppressor != null) {
          if (!noiseSuppressor.getEnabled()) {
            noiseSuppressor.setEnabled(true);
          }
        }
      }
      if (AutomaticGainControl.isAvailable()) {
        gainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        if (gainControl != null) {
          gainControl.setEnabled(true);
        }
      }
    }
  }
}
