/*
 * Implements Codec through JNI: encode, decode, open and close are native and work only after
 * loadNativeLibrary has loaded g729_jni. A load failure is caught and recorded in the flags, not
 * thrown. Each successful load call runs open again.
 */
package com.alvitec.dialer.codecs;

public class G729 implements Codec {

	protected int sampleRate = 8000;
	protected int frameSize = 160;

	private boolean libraryLoaded = false;
	private boolean libraryFailed = false;

	protected String codecName = "G729";
	protected String encodingName = "G729";
	protected String bitRateLabel = "8kbit";
	protected int payloadType = 18;

	@Override
	public final int getSampleRate() {
		return sampleRate;
	}


	public native int open();
	@Override
	public native int encode(short[] lin, int offset, byte[] encoded, int length);
	@Override
	public native int decode(byte[] bytes, short[] lin, int i);
	@Override
	public native void close();

	@Override
	public final void loadNativeLibrary() {

		try {
			// Load the native library
			System.loadLibrary("g729_jni");
			libraryLoaded = true;
		} 
		catch (Throwable ule) {
			// Catching Throwable also covers UnsatisfiedLinkError, so a missing library leaves
			// libraryFailed set and skips open.
			libraryLoaded = false;
			libraryFailed = true;
		}

		if (libraryLoaded == true){
			// Call Codec JNI open function
			open();
		}
	}

}
