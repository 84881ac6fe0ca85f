/*
 * Waits until bob's echo of alice's voice is played at the tone's level, then looks at the last
 * audio frame bob received. Byte 1 must equal the room's codec, and the two-byte little-endian
 * value at offset 4 must be above zero.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.junit.Test;


/** My voice goes to bob in 20 ms frames of the room's codec; his is decoded, mixed and played. */
public class MediaAudioTest extends MediaTest {
	@Test
	public void myVoiceReachesBobAndHisIsPlayed() throws Exception {
		until("the tone played", () -> level() > 2000);
		byte[] f = m_Audio.got.get(m_Audio.got.size() - 1);
		assertEquals("the room's codec", Global.g_nAudioCodec, f[1]);
		assertTrue("the level sent", le(f, 4, 2) > 0);
	}
}
