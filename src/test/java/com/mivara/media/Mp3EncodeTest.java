package com.mivara.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** Voice recording (issue 3): Mp3Encode turns PCM, fed in chunks as Mp3WriterThread does, into a chain of MP3 frames. */
@RunWith(RobolectricTestRunner.class)
public class Mp3EncodeTest {
	/** Layer III bitrates in kbps for MPEG-2/2.5 (index 1..14). */
	private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	/** Sample rates of MPEG-2 (version bits 10). */
	private static final int[] RATES_V2 = {22050, 24000, 16000};

	@Test
	public void encodesSineToMp3Frames() throws Exception {
		int sampleRate = 16000;
		Mp3Encode encoder = new Mp3Encode();
		encoder.init(1, sampleRate, 128);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		short[] chunk = new short[1600];
		int t = 0;
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < chunk.length; j++, t++) {
				chunk[j] = (short) (12000 * Math.sin(2 * Math.PI * 440 * t / sampleRate));
			}
			out.write(encoder.encode(chunk, chunk.length));
		}
		encoder.destroy();
		byte[] mp3 = out.toByteArray();
		assertTrue("no MP3 data", mp3.length > 0);

		// Walk the frames from the first byte: each must start with a valid header and the next one
		// must begin where the header's frame length says.
		int pos = 0;
		int frames = 0;
		while (pos + 4 <= mp3.length) {
			int h = ((mp3[pos] & 0xff) << 24) | ((mp3[pos + 1] & 0xff) << 16) | ((mp3[pos + 2] & 0xff) << 8) | (mp3[pos + 3] & 0xff);
			assertEquals("frame sync at " + pos, 0x7FF, h >>> 21);
			assertEquals("MPEG-2 at " + pos, 2, (h >>> 19) & 3);
			assertEquals("layer III at " + pos, 1, (h >>> 17) & 3);
			int bitrateIndex = (h >>> 12) & 0xf;
			int rateIndex = (h >>> 10) & 3;
			assertTrue("bitrate index at " + pos, bitrateIndex > 0 && bitrateIndex < 15);
			assertEquals("sample rate at " + pos, sampleRate, RATES_V2[rateIndex]);
			assertEquals("mono at " + pos, 3, (h >>> 6) & 3);
			int padding = (h >>> 9) & 1;
			pos += 72000 * BITRATES_V2[bitrateIndex] / sampleRate + padding;
			frames++;
		}
		// The last frame may be cut short: its bytes come with the next encode call.
		assertTrue("headers end inside the data", pos >= mp3.length);
		// 32000 samples at 576 samples a frame, less what the encoder still holds back.
		assertTrue("frames: " + frames, frames >= 40);
	}
}
