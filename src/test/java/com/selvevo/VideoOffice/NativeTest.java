/*
 * Exercises the native codecs directly, without the app's screens. Each of three audio codecs must
 * carry a 440 Hz tone through encode and decode at the right pitch and level. One video encode and
 * decode must return a near copy of a synthetic picture.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** libvideooffice: audio codecs give back the tone, video comes back as the same picture. */
public class NativeTest {
	/**
	 * Builds 16-bit little-endian PCM of a 440 Hz sine at amplitude 16000. start is the index of
	 * the first sample, so consecutive frames join with no phase jump; for example, frame k=1
	 * starts at sample 320, where frame 0 ended.
	 */
	private static byte[] tone(int rate, int samples, int start) {
		byte[] b = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short s = (short) Math.round(16000 * Math.sin(2 * Math.PI * 440 * (start + i) / rate));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	@Test
	public void toneSurvivesEachAudioCodec() {
		for (int codec : new int[] {3, 6, 9}) {
			assertEquals(0, Native.initAudioEncoder((short) codec, true, 28000));
			Native.initAudioDecoder((short) codec, (short) 1);
			byte[] enc = new byte[1024], dec = new byte[8192];
			short[] vol = {0};
			int crossings = 0, decoded = 0;
			short prev = 0;
			for (int k = 0; k < 50; k++) {
				// Each frame is 320 samples, which is 20 ms at 16 kHz, or 640 bytes.
				int n = Native.encodeAudioData(tone(16000, 320, k * 320), (short) 640, enc, vol);
				assertTrue("codec " + codec + " frame " + n, n > 0 && n < 256);
				int d = Native.decodeAudioData((short) 1, (short) codec, Arrays.copyOf(enc, n), (short) n, dec);
				assertEquals("decoded bytes, codec " + codec, 640, d);	// g_nMixerBUFSIZE at 16 kHz
				if (k < 10) continue;	// codec delay
				for (int i = 0; i < 320; i++) {
					// The shift sign-extends the high byte, so the cast gives back the signed
					// sample.
					short s = (short) ((dec[2 * i] & 255) | (dec[2 * i + 1] << 8));
					// There is one upward crossing per cycle. prev carries over between frames, so
					// a crossing at a frame boundary is counted too.
					if (prev < 0 && s >= 0) crossings++;
					prev = s;
				}
				decoded += 320;
			}
			// The 40 counted frames give 12800 samples, or 0.8 s. A true 440 Hz tone makes about
			// 352 crossings in that time, and 352 × 16000 / 12800 = 440.
			double pitch = crossings * 16000.0 / decoded;
			assertTrue("codec " + codec + " pitch " + pitch, Math.abs(pitch - 440) < 10);
			assertTrue("level " + vol[0], vol[0] > 40 && vol[0] <= 50);
			Native.closeAudioEncoder();
			Native.closeAudioDecoder((short) 1);
		}
	}

	@Test
	public void videoRoundTripGivesTheSamePicture() {
		int w = 320, h = 240;
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < w * h; i++) {
			// Red ramps across the columns, green down the rows, and blue jumps from 40 to 200 at
			// mid-width. For example, pixel 480 (row 1, column 160) is 127, 1, 200, 255.
			rgba[4 * i] = (byte) (i % w * 255 / w);
			rgba[4 * i + 1] = (byte) (i / w * 255 / h);
			rgba[4 * i + 2] = (byte) ((i % w) < w / 2 ? 40 : 200);
			rgba[4 * i + 3] = (byte) 255;
		}
		// the camera path: crop and scale the frame into the encoder's picture (same size here)
		byte[] pic = new byte[w * h * 4];
		Native.ConvertToRGB32Crop2(rgba, (short) w, (short) h, rgba.length, 6, (short) 0, (short) 0, (short) w, (short) h, null, (short) w, (short) h, pic);
		assertEquals(0, Native.initVideoEncoder(false, (short) w, (short) h, (short) w, (short) h, (short) 28, (short) 15, 6, 0));
		assertEquals(0, Native.initVideoDecoder((short) 0, 6));
		byte[] out = new byte[w * h * 4], dst = new byte[w * h * 4];
		int n = Native.encodeVideoData(pic, pic.length, out);
		// A negative result marks a keyframe and its magnitude is the size, which is why -n is
		// passed on as the length below.
		assertTrue("the first frame is a keyframe: " + n, n < -3);
		int r = Native.decodeVideoData((short) 0, Arrays.copyOf(out, -n), -n, (short) w, (short) h, (short) w, (short) h, dst, dst.length, true);
		assertTrue("decoded " + r, r > 0);
		long err = 0;
		// Alpha, every fourth byte, is left out, so the mean is taken over w*h*3 colour bytes and
		// must stay under 6 out of 255.
		for (int i = 0; i < w * h * 4; i++) if (i % 4 != 3) err += Math.abs((pic[i] & 255) - (dst[i] & 255));
		assertTrue("mean error " + err / (w * h * 3.0), err / (w * h * 3.0) < 6);
		Native.closeVideoEncoder();
		Native.closeVideoDecoder((short) 0);
	}
}
