package com.mivara.media;

/**
 * Thin Java wrapper over a native LAME encoder; call init before encode and destroy once at the
 * end, all on the same instance.
 */
public class Mp3Encode {

	static {
        // Loads libmp3lame.so; the native methods below fail if this library is absent.
        System.loadLibrary("mp3lame");
    }

	/**
	 * Initialize the LAME encoder.
	 * 
	 * @param inChannel
	 *            The number of input channels.
	 * @param inSamplerate
	 *            The input sample rate in Hz.
	 * @param outBitrate
	 *            The output bitrate.
	 */
	public native void init(int inChannel, int inSamplerate, int outBitrate);

	/**
	 * Encode PCM samples to mp3.
	 * 
	 * @param buffer
	 *            PCM samples.
	 * @param read
	 *            number of samples in buffer.
	 * @return encoded MP3 data.
	 */
	public native byte[] encode(short[] buffer, int read);

	/**
	 * Release the encoder.
	 */
	public native void destroy();
}
