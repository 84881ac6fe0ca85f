/*
 * Starts and stops a screen recording from the debug dialog, under shadows for projection, clock
 * and muxer, and feeds screen frames while it runs. It then opens the single file in the record
 * directory. That file must hold a video track at the screen's width and an audio track at the
 * decoder sample rate, each longer than 2 s.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.View;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.host.Devices;
import com.selvevo.VideoOffice.host.ScreenCapture;
import com.selvevo.videooffice.standard.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Screen recording from the debug dialog: the screen and the mixed sound go into an MP4 in the record directory, closed on stop. */
@Config(shadows = { ScreenCapture.ShadowProjection.class, Devices.DeviceClock.class, com.selvevo.VideoOffice.host.Media.DeviceMuxer.class })
public class ScreenRecordTest extends MediaTest {
	@Test
	public void recordsTheScreenAndTheSound() throws Exception {
		View screen = m_Main.getWindow().getDecorView();
		MediaCaptureTest.debugDialog(this);
		view(R.id.btn_screen_record).performClick();
		// The recorder first asks for capture consent by starting an activity, and answer replies
		// to that intent.
		assertTrue("the screen-capture consent", ScreenCapture.answer(m_Main, shadowOf(m_Main).getNextStartedActivity()));
		long end = System.currentTimeMillis() + 3000;
		until("3 s of recording", () -> {
			// The screen is rendered on every poll so the recorder has frames. The checked
			// exception is wrapped because the condition cannot throw one.
			try { com.selvevo.VideoOffice.host.Media.screen(screen); } catch (Exception e) { throw new IllegalStateException(e); }
			return Global.g_pScreenRecorder.IsRecording() && System.currentTimeMillis() > end;
		});
		MediaCaptureTest.debugDialog(this);
		view(R.id.btn_screen_record).performClick();
		assertTrue(!Global.g_pScreenRecorder.IsRecording());
		File[] files = new File(StorageInfo.GetRecordDirectory(false)).listFiles();
		assertEquals(1, files.length);
		MediaExtractor x = new MediaExtractor();
		x.setDataSource(com.selvevo.VideoOffice.host.Media.file(files[0].getPath()).getPath());
		assertEquals(2, x.getTrackCount());
		MediaFormat v = x.getTrackFormat(0), a = x.getTrackFormat(1);
		assertEquals(screen.getWidth(), v.getInteger(MediaFormat.KEY_WIDTH));
		assertEquals(Global.g_nDecSAMPLERATE, a.getInteger(MediaFormat.KEY_SAMPLE_RATE));
		// KEY_DURATION is in microseconds, so 2000000 is 2 s, below the roughly 3 s waited for
		// above.
		assertTrue("2 s or more of each", v.getLong(MediaFormat.KEY_DURATION) > 2000000 && a.getLong(MediaFormat.KEY_DURATION) > 2000000);
	}
}
