/*
 * For each of two codec buttons, opens the debug dialog and clicks the button. It then waits until
 * bob's latest audio frame carries the new code in byte 1, and until the tone is played again from
 * entries that came after the switch.
 */
package com.selvevo.VideoOffice;

import com.selvevo.videooffice.standard.R;

import android.widget.TextView;

import com.selvevo.VideoOffice.host.Devices;
import org.junit.Test;


/** The audio codec switch in DebugDialog (SPEEX 3, OPUS 6, AMR-WB 9); bob still hears the tone. */
public class MediaCodecTest extends MediaTest {
	@Test
	public void theToneStillComesThroughAfterEachCodecSwitch() throws Exception {
		for (int[] c : new int[][] { { R.id.codec_opus, 6 }, { R.id.codec_amrwb, 9 } }) {
			view(R.id.btn_logo).performLongClick();
			if (view(R.id.edit_password) != null) {	// asked once
				((TextView) view(R.id.edit_password)).setText("qwe123");
				view(R.id.btn_ok).performClick();
			}
			view(c[0]).performClick();
			until("codec " + c[1] + " at bob", () -> m_Audio.got.get(m_Audio.got.size() - 1)[1] == c[1]);
			// level() compares the last two played entries, so requiring at least three new ones
			// ensures both were produced after the switch.
			int from = Devices.played.size() + 2;
			until("the tone played", () -> Devices.played.size() > from && level() > 2000);
		}
	}
}
