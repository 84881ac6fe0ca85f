/*
 * Joins alice to a meeting with a raw-socket bob and turns on media-file playback. It picks
 * ten.mp4 through the player's eject button and then reads bob's socket into one growing buffer.
 * Patterns are checked against that buffer from a start index, so a later check sees only text
 * that arrived after its mark. The test checks START, MOVIE and moving TIMEPOS values, a frame of
 * the clip in alice's own view, and a seek to 8 s.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.host.Host;
import com.selvevo.VideoOffice.host.Media;
import com.selvevo.videooffice.standard.R;

import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Media share: a video picked from the media player is opened, started and its position, moving with the clip, sent to the other members;
 * the sharer sees the clip in its own view, and a drag of the play-time bar moves the position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaShareTest {
	/** Leaves the meeting as a person does (back, then yes), so the next join starts afresh. */
	static void leave(Activity main, StandIn server) throws Exception {
		main.onBackPressed();
		// The quit question is an AlertDialog; the wait also requires it to be showing before its
		// yes button is pressed.
		MeetingTest.waitFor("the quit question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// COA in the server's log shows the leave reached the server.
		MeetingTest.waitFor("COA at the server", () -> server.log.stream().anyMatch(l -> l.contains(" COA")));
	}

	/** Adds what has come in to got; true when got, from the index on, matches the pattern. */
	static boolean received(InputStream in, StringBuilder got, int from, String pattern) {
		try {
			while (in.available() > 0) got.append((char) in.read());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// matches tests the whole string, so patterns begin with (?s).* to allow earlier text and
		// line breaks.
		return got.substring(from).matches(pattern);
	}

	@Test
	public void mediaShareReachesTheOthers() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = MeetingTest.joinMeeting(server, "alice", "room1");
			Socket bob = MeetingTest.peer(server, "bob", "room1");
			Host.set("StartupParam.m_bSupportMediaFilePlay", "true");
			main.findViewById(R.id.btn_mode_media).performClick();
			MeetingTest.waitFor("the media player", () -> main.findViewById(R.id.btn_eject) != null);
			main.findViewById(R.id.btn_eject).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			// The file choice is delivered straight to main as a result for the request the eject
			// button made.
			shadowOf(main).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Media.picked("src/test/resources/media/ten.mp4"));
			StringBuilder got = new StringBuilder();
			InputStream in = bob.getInputStream();
			MeetingTest.waitFor("START and a TIMEPOS past the clip's start at bob",
					() -> received(in, got, 0, "(?s).*\bSTART\b.*") && got.toString().matches("(?s).*\bTIMEPOS\b[1-9].*"));
			assertTrue(got.toString().contains("\bMOVIE"));
			MeetingTest.waitFor("the clip's magenta bar in alice's own view", () -> {
				BitmapDrawable d = Global.g_pMediaPlayer.GetBitmapDrawable();
				// Samples a mid-height pixel 100/320 of the way across; with no drawable yet, the
				// colour is 0 and the check fails.
				int c = d == null ? 0 : d.getBitmap().getPixel(d.getBitmap().getWidth() * 100 / 320, d.getBitmap().getHeight() / 2);
				return Color.red(c) > 150 && Color.green(c) < 100 && Color.blue(c) > 150;
			});
			// a finger drags the play-time bar to 8 s: bob is told 8 or 9 without the clip passing 4 to 6 s
			int seek = got.length();
			// The buffer's current length marks where text caused by the seek begins.
			Host.seek(main.findViewById(R.id.player_time_seekbar), 8);
			MeetingTest.waitFor("a TIMEPOS of 8 s or more at bob", () -> received(in, got, seek, "(?s).*\bTIMEPOS\b[89]\b.*"));
			// A TIMEPOS of 4, 5 or 6 after the mark would mean the clip played through instead of
			// jumping.
			assertTrue(got.substring(seek), !got.substring(seek).matches("(?s).*\bTIMEPOS\b[4-6]\b.*"));
			leave(main, server);
		}
	}
}
