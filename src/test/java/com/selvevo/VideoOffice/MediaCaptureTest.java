/*
 * Sets the host's media file, opens the debug dialog and asks for a file. FilePickerActivity is
 * run on the returned intent; ten.mp4 is picked and the picker's result is handed back to main.
 * Video frames after that point must decode to the rainbow, frames before it must not, and audio
 * must keep reaching bob after 6 and 8 s.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.videooffice.standard.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Media capture: a video file picked from the debug dialog's "play media file" goes to the others in place of the camera and microphone. */
public class MediaCaptureTest extends MediaTest {
	/** Opens the debug dialog as a person who knows its password: a long press on the logo, then the password (asked once). */
	static void debugDialog(MediaTest t) throws Exception {
		t.m_Main.findViewById(R.id.btn_logo).performLongClick();
		// The password dialog only appears the first time in a process; later calls go straight to
		// the debug dialog.
		if (Global.g_pPasswordInputDialog != null) {
			((TextView) t.view(R.id.edit_password)).setText("qwe123");
			t.view(R.id.btn_ok).performClick();
		}
		t.until("the debug dialog", () -> Global.g_pDebugDialog.IsOpen());
	}

	/** How many of twelve hues fill a thirtieth of a row of the picture (the file's has a rainbow at 80 % of its height, the camera's bars six hues). */
	static int hues(Bitmap b) {
		int[] seen = new int[12];
		float[] hsb = new float[3];
		for (int x = 0; x < b.getWidth(); x++) {
			// Samples the row at four fifths of the height; for a picture 240 rows high, that is
			// row 192.
			int c = b.getPixel(x, b.getHeight() * 4 / 5);
			java.awt.Color.RGBtoHSB(c >> 16 & 255, c >> 8 & 255, c & 255, hsb);
			// Only saturated, bright pixels count. The hue in [0, 1) is split into 12 buckets, and
			// % 12 folds a hue of exactly 1 back into bucket 0.
			if (hsb[1] > 0.5 && hsb[2] > 0.5) seen[(int) (hsb[0] * 12) % 12]++;
		}
		int n = 0;
		// A bucket counts when it covers at least a thirtieth of the width; at 320 wide it needs
		// 11 pixels, since 11 × 30 = 330 ≥ 320 while 10 × 30 = 300 falls short.
		for (int s : seen) n += s * 30 >= b.getWidth() ? 1 : 0;
		return n;
	}

	@Test
	public void theFilesFramesReplaceTheCamera() throws Exception {
		com.selvevo.VideoOffice.host.Media.file("src/test/resources/media/ten.mp4");
		debugDialog(this);
		view(R.id.btn_play_media_file).performClick();
		Intent pick = shadowOf(m_Main).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
		ListView list = picker.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (((File) list.getItemAtPosition(i)).getName().equals("ten.mp4")) list.performItemClick(null, i, i);
		// Robolectric does not carry the picker's result back to main, so it is delivered by hand
		// with the original request intent.
		shadowOf(m_Main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		int before = m_Video.got.size();
		// Only frames with byte 9 equal to 1 are decoded. Nine of twelve hues are needed, which
		// the camera's six hues cannot reach.
		until("the file's picture at bob", () -> m_Video.got.stream().skip(before).anyMatch(f -> f[9] == 1 && hues(MediaVideoTest.decoded(f)) >= 9));
		assertTrue("the camera's picture had no rainbow", m_Video.got.stream().limit(before).noneMatch(f -> f[9] == 1 && hues(MediaVideoTest.decoded(f)) >= 9));
		// the clip's 8 kHz sound, resampled, reaches bob in place of the microphone's until the clip ends (10 s)
		idle(6000);
		int heard = m_Audio.got.size();
		idle(2000);
		assertTrue("the clip's sound stopped", m_Audio.got.size() > heard);
	}
}
