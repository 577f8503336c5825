/*
 * Captures microphone audio on its own thread, encodes short frames with the shared codec and
 * hands each encoded frame to the native library for sending. startRecording sets running and
 * starts the thread. run then builds an AudioRecord, attaches effects, and loops reading,
 * optionally boosting, encoding and sending until stopRecording clears running. The static
 * restartRequested flag, set from outside, makes the loop rebuild capture and reassert call audio
 * mode. A failed setup leaves the recorder null, so the next pass retries.
 */
package com.alvitec.dialer.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import com.alvitec.dialer.CallController;
import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.PrefsHelper;
import com.alvitec.dialer.ckslib.CksNativeLibrary;
import com.alvitec.dialer.codecs.Codec;

import java.io.IOException;
import java.io.InputStream;

public final class AudioRecorder extends Thread {

  /**
   * Checked on every loop pass. The loop clears the flag right after releasing the old recorder,
   * so each request causes one rebuild.
   */
  public static volatile boolean restartRequested = false;
  public static boolean active = true;
  public static boolean gainEnabled = true;
  /**
   * Multiplier for software gain, applied only below Jelly Bean while gainEnabled is true. It
   * defaults to 2.0 and becomes 3.0 for the manufacturers matched in the constructor.
   */
  public float gain = 2.0f;

  int sampleRate;
  int frameSize;
  volatile boolean running = false;
  private CksNativeLibrary library;
  Codec codec;

  public AudioRecorder(Codec codec, CksNativeLibrary library) {
    this.codec = codec;
    this.sampleRate = 8000;
    this.frameSize = 160;
    this.library = library;

    // The match is case-insensitive because both sides are lowercased.
    if (android.os.Build.MANUFACTURER.toLowerCase().contains("Lenovo".toLowerCase()) || android.os.Build.MANUFACTURER.toLowerCase().contains("Sony".toLowerCase())
        || android.os.Build.MANUFACTURER.toLowerCase().contains("Asus".toLowerCase())) {
      gain = 3.0f;
    }
  }

  private static void releaseRecord(AudioRecord recorder) {
    // Effects are released only for an initialized recorder. An uninitialized one is just
    // released, and null is ignored.
    if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
      recorder.stop();
      recorder.release();
      AudioEffects.releaseEffects();
    } else {
      if (recorder != null && recorder.getState() != AudioRecord.STATE_INITIALIZED) {
        recorder.release();
      }
    }
  }

  public final boolean isRunning() {
    return running;
  }

  public final void startRecording() {
    // running is set before start() so the loop's first check sees true. A second call on the same
    // thread makes start() throw IllegalThreadStateException.
    running = true;
    start();
  }

  public final void stopRecording() {

    // This only clears the flag. The loop exits after its current read and encode, and cleanup
    // then runs on the capture thread.
    running = false;
  }

  @Override
  public final void run() {

    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
    AudioPlayer.prepare();
    // getMinBufferSize returns either a byte count or a negative error code. A small size and an
    // error code both fall at 4096 or below and are replaced by 6144 bytes.
    int buffer = AudioRecord.getMinBufferSize(codec.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    if (buffer <= 4096) {
      buffer = 1024 * 2 * 3;
    }

    int audioSource;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    } else {
      audioSource = MediaRecorder.AudioSource.MIC;
    }

    // This overrides the constructor's 160. Each read takes 80 samples, which is 10 ms at 8000 Hz,
    // and the encoded buffer is 80 / 8 = 10 bytes. recordedBuffer holds 160 shorts, but only the
    // first 80 are filled.
    frameSize = 80;

    byte[] encoded = new byte[frameSize / 8];
    short[] recordedBuffer = new short[frameSize * 2];

    AudioRecord recorder = null;

    InputStream alertStream = null;
    try {
      // CallEventReceiver.appContext must already be set. If the asset cannot be opened, the
      // stream stays null and the incoming-call step is skipped.
      alertStream = CallEventReceiver.appContext.getAssets().open("alerting");
    } catch (IOException e) {
    }

    codec.loadNativeLibrary();

    while (running) {
      // This branch runs on the first pass, after any failed setup, and whenever restartRequested
      // is set.
      if (recorder == null || restartRequested) {
        try {
          if (restartRequested) {
            // The old recorder is released first. Call audio mode is then set (communication mode
            // on Honeycomb and later, in-call mode before) and the voice-call stream is soloed,
            // all before a new AudioRecord is built.
            releaseRecord(recorder);
            recorder = null;
            restartRequested = false;
            AudioManager audiomanager = (AudioManager) CallEventReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
              audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
              audiomanager.setMode(AudioManager.MODE_IN_CALL);
            }

            audiomanager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
          }
          recorder = new AudioRecord(audioSource, codec.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer);
          // A recorder that did not initialize is released and dropped, which skips the effects
          // and the start.
          if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecord(recorder);
            recorder = null;
          }

          if (recorder != null) {
            AudioEffects.attachEffects(recorder);

            // Effects are attached before the one-second pause and the start. An interrupt during
            // sleep lands in the catch, which releases the recorder so the next pass retries.
            sleep(1000);
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
              releaseRecord(recorder);
              recorder = null;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          releaseRecord(recorder);
          recorder = null;
        }
      }

      if (recorder != null) {
        // Blocks until up to frameSize samples arrive. The returned count, not frameSize, drives
        // the gain loop and the encoder.
        int bufferedSamples = recorder.read(recordedBuffer, 0, frameSize);

        if (bufferedSamples != AudioRecord.ERROR_BAD_VALUE) {
          // encode frame
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && gainEnabled) {
            // This applies only below Jelly Bean, where attachEffects adds no effects. With gain
            // 2.0, a sample of 20000 would become 40000 and is clamped to 32767, and -20000 is
            // clamped to -32768.
            for (int i1 = 0; i1 < bufferedSamples; i1++) {
              // Kept within the short range so that loud samples of either sign do not wrap.
              recordedBuffer[i1] = (short) Math.max(Math.min((int) (recordedBuffer[i1] * gain), Short.MAX_VALUE), Short.MIN_VALUE);
            }
          }
          codec.encode(recordedBuffer, 0, encoded, bufferedSamples);

          // While an incoming call is flagged, bytes from the alerting asset are read into the
          // encoded buffer, and reset is called when fewer than 20 bytes are available. Any
          // exception from the stream is ignored.
          if (CallController.incomingCall && alertStream != null) {
            try {
              if (alertStream.available() < 20) {
                alertStream.reset();
              }
              alertStream.read(encoded, 0, 20);
            } catch (Exception e) {
            }
          }
          // With the enable_loop_back preference on, frames are encoded but not sent. Otherwise
          // each frame goes to library.SendRtp. The preference is read again for every frame.
          if (PrefsHelper.getBoolPref(CallEventReceiver.appContext, "enable_loop_back")) {
          } else {

            library.SendRtp(encoded);

          }
        }
      }

    }

    // Runs once running is cleared. It releases capture, closes the codec and the alerting asset,
    // turns the speaker off, ends any solo of the call stream and restores normal audio mode.
    releaseRecord(recorder);
    codec.close();
    try {
      if (alertStream != null) {
        alertStream.close();
      }
    } catch (IOException e) {
    }

    if (CallEventReceiver.appContext != null) {
      AudioManager audiomanager = (AudioManager) CallEventReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
      audiomanager.setSpeakerphoneOn(false);
      audiomanager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
      audiomanager.setMode(AudioManager.MODE_NORMAL);
    }
  }
}
