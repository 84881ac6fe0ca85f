/*
 * Toggles each toolbar button off and on, and checks its effect on what bob receives or on what is
 * played. Each check waits a second first so frames already in flight can drain.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;

import com.selvevo.videooffice.standard.R;

import org.robolectric.shadows.ShadowCamera;

import com.selvevo.VideoOffice.host.Devices;
import org.junit.Test;


/** The bottom toolbar's mic, speaker, online and camera buttons. */
public class MediaMuteTest extends MediaTest {
	@Test
	public void muteMicAndSpeakerTurnVideoOffAndSwitchCamera() throws Exception {
		until("the tone played", () -> level() > 2000);
		view(R.id.btn_switch_mic).performClick();
		idle(1000);
		int a = m_Audio.got.size();
		idle(2000);
		// Fewer than 3 frames in two seconds allows for a few still in flight, where a live mic
		// sends dozens.
		assertTrue("nothing sent while the mic is off", m_Audio.got.size() - a < 3);
		view(R.id.btn_switch_mic).performClick();
		view(R.id.btn_switch_speaker).performClick();
		// A played entry whose second value is 0 is silence, which the muted speaker must produce.
		until("silence played", () -> Devices.played.get(Devices.played.size() - 1)[1] == 0);
		view(R.id.btn_switch_speaker).performClick();
		until("the tone played again", () -> level() > 2000);

		view(R.id.btn_switch_online).performClick();
		idle(1000);
		int v = m_Video.got.size();
		idle(2000);
		assertTrue("no video sent while off", m_Video.got.size() - v < 3);
		view(R.id.btn_switch_online).performClick();
		until("video again", () -> m_Video.got.size() > v + 5);

		view(R.id.btn_switch_camera).performClick();
		// Switching the camera reopens it, so the last opened id flips between 0 and 1.
		until("the back camera", () -> ShadowCamera.getLastOpenedCameraId() == 0);
		view(R.id.btn_switch_camera).performClick();
		until("the front camera", () -> ShadowCamera.getLastOpenedCameraId() == 1);
	}
}
