/*
 * Builds one G729 codec that a recording thread and a playback thread share, and controls both
 * threads through AudioControl. The constructor creates both threads, because mode is fixed at 0,
 * and then loads the native codec library. setMode starts the threads, and shutdown stops them and
 * drops the references. Errors during construction are logged, and whatever was created before the
 * failure is kept.
 */
package com.alvitec.dialer.audio;

import android.util.Log;

import com.alvitec.dialer.ckslib.CksNativeLibrary;
import com.alvitec.dialer.codecs.Codec;
import com.alvitec.dialer.codecs.G729;

public final class AudioLauncher implements AudioControl {

	public static long statsCount1 = 0;
	public static long statsCount2 = 0;
	public static long statsCount3 = 0;
	public static long statsCount4 = 0;
	public static long statsCount5 = 0;
	
	int mode;
	int sampleRate = 8000;
	int channels = 1;
	int frameSize = 160;
	int packetIntervalMs = 50;
	boolean muted = false;
	boolean closed = false;

	AudioRecorder encoder = null;
	AudioPlayer decoder = null;
	RtpSocket rtpSocket = null;


	public AudioLauncher(CksNativeLibrary library) {
		Codec codec = new G729();

		packetIntervalMs = 50;

		try {
			mode=0;
			// With mode set to 0 both branches run, so the encoder and the decoder both exist and
			// use the same codec instance.
			if (mode >= 0) {
				// Create encoder
				encoder = new AudioRecorder(codec,library);
			}
			if (mode <= 0) {
				// Create decoder
				rtpSocket = null;
				decoder = new AudioPlayer(codec,library);
			}

			codec.loadNativeLibrary();
		} catch (Exception e) {
			Log.e("JAudioLauncher", e.getMessage());
		}
	}

	@Override
	public final boolean shutdown() {

		// encoder.stopRecording only clears the recorder's running flag, so that thread finishes
		// its own cleanup after this method returns.
		if (encoder != null) {
			encoder.stopRecording();
			encoder = null;
		}

		if (decoder != null) {
			decoder.stopPlaying();
			decoder = null;
		}

		if (rtpSocket != null) {
			rtpSocket.close();
		}
		return true;
	}
	
	@Override
	public final boolean setMode(int mode) {

		try {
			// Start encoder
			if (mode > 1 && encoder != null && encoder.isRunning() == false) {
				encoder.startRecording();
			}

			// Start decoder
			if (mode <= 0 && decoder != null && decoder.isRunning() == false) {
				decoder.startPlaying();
			}
		} catch (IllegalThreadStateException itse) {
			// Thread.start on a thread that was started before throws this exception. It is
			// logged, and the method still returns true.
			Log.e("Error", "Thread already started " + mode);
		}
		return true;
	}

	@Override
	public final boolean isEncoding() {
		return encoder != null ? encoder.isRunning() : false;
	}

	@Override
	public final boolean isDecoding() {
		return decoder != null ? decoder.isRunning() : false;
	}

}
