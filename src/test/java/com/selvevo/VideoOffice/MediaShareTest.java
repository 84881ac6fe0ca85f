package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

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

/** Media share: a video picked from the media player is opened, started and its position, moving with the clip, sent to the other members. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaShareTest {
	/** Leaves the meeting as a person does (back, then yes), so the next join starts afresh. */
	static void leave(Activity main, StandIn server) throws Exception {
		main.onBackPressed();
		MeetingTest.waitFor("the quit question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MeetingTest.waitFor("COA at the server", () -> server.log.stream().anyMatch(l -> l.contains(" COA")));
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
			shadowOf(main).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, Media.picked("src/test/resources/media/ten.mp4"));
			StringBuilder got = new StringBuilder();
			InputStream in = bob.getInputStream();
			MeetingTest.waitFor("START and a TIMEPOS past the clip's start at bob", () -> {
				try {
					while (in.available() > 0) got.append((char) in.read());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return got.toString().contains("\bSTART\b") && got.toString().matches("(?s).*\bTIMEPOS\b[1-9].*");
			});
			assertTrue(got.toString().contains("\bMOVIE"));
			leave(main, server);
		}
	}
}
