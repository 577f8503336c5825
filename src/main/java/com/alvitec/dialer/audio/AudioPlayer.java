package com.alvitec.dialer.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.IncallActivity;
import com.alvitec.dialer.ckslib.CksNativeLibrary;
import com.alvitec.dialer.codecs.Codec;

import java.util.concurrent.TimeUnit;

/**
 * Playback thread that takes received frames from the native library's queue, decodes them and
 * plays them until running is cleared; it also keeps the speakerphone as the in-call screen says.
 */
public final class AudioPlayer extends Thread {

	/**
	 * Checked once per loop pass, so after stopPlaying the loop ends within one poll of up to 20
	 * ms plus one decode.
	 */
	boolean running = false;
	private final Codec codec;

	/** The library's frames arrive on its static rtpQueue. */
	public AudioPlayer(Codec codec, CksNativeLibrary library) {
		this.codec = codec;
	}

	/**
	 * Puts the audio in communication mode; the recorder's end puts it back to normal.
	 */
	public static void prepare() {
		AudioManager audioManager = (AudioManager) CallEventReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * A Thread can be started only once, so a player can't be restarted after it stops; each call
	 * needs a new one.
	 */
	public final void startPlaying() {
		running = true;
		start();
	}

	public final void stopPlaying() {
		running = false;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		int sampleRate = codec.getSampleRate();
		int buffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// At least 1024 * 2 * 3 = 6144 bytes, three full frames of 1024 16-bit samples, even when
		// the device minimum is smaller.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(buffer, 1024 * 2 * 3), AudioTrack.MODE_STREAM);
		AudioManager audioManager = (AudioManager) CallEventReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
		track.play();

		short[] decoded = new short[1024];
		byte[] pcm = new byte[decoded.length * 2];
		while (running) {
			// The speakerphone follows the in-call screen's flag on every pass, so a toggle takes
			// effect within one poll.
			if (audioManager.isSpeakerphoneOn() != IncallActivity.speakerOn) {
				audioManager.setSpeakerphoneOn(IncallActivity.speakerOn);
			}
			AudioBuffer frame;
			try {
				// The 20 ms timeout keeps the loop checking running and the speaker when no frames
				// arrive.
				frame = CksNativeLibrary.rtpQueue.poll(20, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			if (frame != null) {
				// The codec must return at most 1024 samples, the size of decoded and half the
				// size of pcm.
				int samples = codec.decode(frame.data, decoded, frame.length);
				// 16-bit little-endian samples, as the track was opened with
				for (int i = 0; i < samples; i++) {
					pcm[2 * i] = (byte) decoded[i];
					pcm[2 * i + 1] = (byte) (decoded[i] >> 8);
				}
				track.write(pcm, 0, samples * 2);
			}
		}

		// Frees a recorder that is waiting on a full queue.
		CksNativeLibrary.rtpQueue.clear();
		// The track is stopped and released here only, after the loop has ended.
		track.stop();
		track.release();
	}
}
