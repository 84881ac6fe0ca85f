/*
 * Drives PushAlertActivity with an intent carrying title, msg and param extras, the way a push
 * alert would start it. The accept test needs a StandIn server: clicking the call button starts an
 * activity whose data is the param URI, and that same intent is then built as the meeting screen.
 * The decline test needs no server. The end button finishes the screen at once, and an untouched
 * screen must still be open at 29 s and finishing by 31 s on the main looper's clock.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.selvevo.videooffice.standard.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The incoming-call screen as the system starts it: accept joins the meeting; decline and 30 s of ringing close it. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	private static Intent call(String param) {
		// In the accept path, param becomes the started activity's data string, so there it must
		// be a meeting URI; where nothing is joined, any text such as "x" is enough.
		return new Intent(RuntimeEnvironment.getApplication(), PushAlertActivity.class).putExtra("title", "Call").putExtra("msg", "bob calls").putExtra("param", param);
	}

	@Test
	public void acceptJoinsTheMeeting() throws Exception {
		try (StandIn server = new StandIn()) {
			String uri = server.uri("alice", "room1");
			Activity screen = PushTest.start(call(uri), 1).get();
			assertTrue(MeetingTest.shows(screen.getWindow().getDecorView(), "bob calls"));
			screen.findViewById(R.id.btn_call).performClick();
			// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the
			// next line can still take it and start it.
			assertEquals(uri, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString());
			Activity main = PushTest.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2).get();
			MeetingTest.waitFor("alice in the meeting", () -> MeetingTest.shows(main.getWindow().getDecorView(), "alice"));
		}
	}

	@Test
	public void declineAndTimeOutClose() throws Exception {
		Activity declined = Robolectric.buildActivity(PushAlertActivity.class, call("x")).setup().get();
		declined.findViewById(R.id.btn_call_end).performClick();
		assertTrue(declined.isFinishing());

		long t0 = SystemClock.uptimeMillis();
		Activity ringing = Robolectric.buildActivity(PushAlertActivity.class, call("x")).setup().get();
		// The 29 s are measured from t0, taken before setup, so time spent in setup counts toward
		// the ringing; if setup took 400 ms, the looper idles 28.6 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t0 + 29000 - SystemClock.uptimeMillis()));
		assertFalse(ringing.isFinishing());
		// Two more seconds bring the total to 31 s, past the 30 s ringing limit, so the screen
		// must be finishing now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(ringing.isFinishing());
	}
}
