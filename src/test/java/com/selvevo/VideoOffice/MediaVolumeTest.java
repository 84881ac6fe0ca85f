/*
 * Measures the played tone's level at full volume. It then checks that five speaker volume-down
 * key presses and the mic slider in the settings dialog scale that level as expected.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.selvevo.videooffice.standard.R;

import com.selvevo.VideoOffice.host.Devices;
import org.junit.Test;


/** The speaker volume (volume keys, VolumeDialog) and the mic volume in SettingsDialog. */
public class MediaVolumeTest extends MediaTest {
	@Test
	public void speakerAndMicVolumesChangeWhatIsPlayedAndSent() throws Exception {
		until("the tone played", () -> level() > 2000);
		double full = level();
		for (int i = 0; i < 5; i++) Devices.key(m_Main, "VOLUME_DOWN");
		assertTrue("the volume popup", Global.g_pVolumeDialog.IsOpen());
		until("half the level at speaker volume 50", () -> Math.abs(level() / full - 0.5) < 0.1);
		view(R.id.btn_show_settings).performClick();
		((SeekBar) view(R.id.seek_mic)).setProgress(20);
		view(R.id.btn_ok).performClick();
		// The two volumes multiply: 0.5 from the speaker times 0.4 from the mic gives 0.2 of the
		// full level, with up to 0.06 allowed either way.
		until("0.4 of that at mic volume 20", () -> Math.abs(level() / full - 0.2) < 0.06);
	}
}
