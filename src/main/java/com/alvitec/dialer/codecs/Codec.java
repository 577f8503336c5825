/*
 * Declares a frame codec that turns PCM samples into encoded bytes and back, plus its sample rate
 * and native lifecycle.
 */
package com.alvitec.dialer.codecs;

public interface Codec {

    public abstract int decode(byte bytes[], short shorts[], int length);
    public abstract int encode(short shorts[], int offset, byte bytes[], int length);
    public abstract int getSampleRate();
    public abstract void	 loadNativeLibrary(); 
    public abstract void close();

}
