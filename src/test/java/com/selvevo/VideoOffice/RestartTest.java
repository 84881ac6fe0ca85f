/*
 * Covers losing the server during a meeting. After the StandIn server quits, the main screen
 * finishes and starts the restart prompt with the launch URI in its Parameters extra. A second
 * server on the same ports is then run in its own process, and confirming the prompt must run the
 * start-up chain again and rejoin.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in stops in a meeting: the restart prompt carries the launch parameters; restarting rejoins once it is back. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
	@Test
	public void restartRejoins() throws Exception {
		Process again = null;
		try (StandIn server = new StandIn()) {
			String uri = server.uri("alice", "room1");
			ActivityController<? extends Activity> main = PushTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), VideoOfficeIntro.class), 3);
			MeetingTest.waitFor("alice in the meeting", () -> MeetingTest.shows(main.get().getWindow().getDecorView(), "alice"));
			server.input("quit");
			MeetingTest.waitFor("the restart prompt", () -> main.get().isFinishing());
			// The prompt's intent is only peeked, so it can still be started once the new server
			// is up.
			Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			assertEquals(NetworkDisconnectRestartPromtDialog.class.getName(), prompt.getComponent().getClassName());
			assertEquals(uri, prompt.getStringExtra("Parameters"));
			// The finished main screen is destroyed, as the system would do, before the rejoin
			// builds a new one.
			main.pause().stop().destroy();

			// It uses the same command, data and HTTP ports as the first server, so the URI
			// carried by the prompt still reaches it.
			again = new ProcessBuilder("java", "stubs/server/StandInServer.java", "" + server.cmdPort, "" + server.dsPort, "" + server.httpPort).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(again.getInputStream()));
			// Output is read line by line until one contains ready, so the app never reconnects
			// before the server listens.
			while (!in.readLine().contains("ready")) { }
			PushTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 1);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Activity rejoined = PushTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3).get();
			MeetingTest.waitFor("alice in the meeting again", () -> MeetingTest.shows(rejoined.getWindow().getDecorView(), "alice"));
		} finally {
			// The separate process is outside the try-with-resources, so it is killed here even
			// when an assertion fails.
			if (again != null) again.destroyForcibly();
		}
	}
}
