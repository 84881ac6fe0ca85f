/*
 * Checks video both ways in the meeting that MediaTest sets up. The key frame the app sends is
 * decoded here and must hold the test picture's bars. The peer's incoming picture must then be
 * drawn in his ChannelView tile.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selvevo.VideoOffice.Network.ChannelView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;


/** Frames from my camera reach bob as the test picture; his, decoded by his ChannelView, are drawn in his tile. */
public class MediaVideoTest extends MediaTest {
	/**
	 * Decodes one whole frame on decoder 200, which is opened and closed around the call. Width
	 * and height are read at bytes 10 and 12, and the data after the 18-byte head goes in at that
	 * full size.
	 */
	static Bitmap decoded(byte[] frame) {
		int w = le(frame, 10, 2), h = le(frame, 12, 2);
		byte[] rgba = new byte[w * h * 4];
		Native.initVideoDecoder((short) 200, 6);
		Native.decodeVideoData((short) 200, Arrays.copyOfRange(frame, 18, frame.length), frame.length - 18,
				(short) w, (short) h, (short) w, (short) h, rgba, rgba.length, true);
		Native.closeVideoDecoder((short) 200);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
		return b;
	}

	@Test
	public void myVideoReachesBobAndHisIsDrawnInHisTile() throws Exception {
		m_Video.echo = true;
		// A byte 9 equal to 1 marks a key frame. One is picked for decoding because the decoder
		// here is fresh and has no earlier frame to build on.
		until("a key frame at bob", () -> m_Video.got.stream().anyMatch(f -> f[9] == 1));
		assertTrue("the test picture's bars in the frame bob got", bars(decoded(m_Video.got.stream().filter(f -> f[9] == 1).findFirst().get())) >= 6);
		ChannelView tile = (ChannelView) Global.g_pVideoMain.GetChannelView(m_Video.h);
		until("bob's picture drawn in his tile", () -> tile.GetBitmapDrawable() != null && bars(tile.GetBitmapDrawable().getBitmap()) >= 2);
	}
}
