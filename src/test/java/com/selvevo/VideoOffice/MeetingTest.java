/*
 * Drives the app through Robolectric against a StandIn server. A launch URI is followed through
 * the app's three start-up activities into a meeting, a second member joins and leaves over a raw
 * command socket, and quitting must send COA to the server. waitFor and shows are the polling and
 * view-search helpers that the other tests share.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Joining a meeting from a launch URI against the stand-in server, seeing another member come and go, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
	/**
	 * Polls the condition every 10 ms for up to 30 s, advancing the main looper by 10 ms each
	 * round so posted UI work and timers run between checks. A condition that is already true
	 * returns at once, and running out of time fails the test with the given description.
	 */
	static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/**
	 * Searches depth first for a TextView whose text equals the string exactly. A view that is not
	 * shown ends the search for its whole subtree, so text in hidden views never counts.
	 */
	static boolean shows(View v, String text) {
		if (!v.isShown()) return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	static Activity joinMeeting(StandIn server, String name, String room) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(server.uri(name, room)), RuntimeEnvironment.getApplication(), VideoOfficeIntro.class);
		Activity main = null;
		for (int i = 0; i < 3; i++) {	// VideoOfficeIntro, PermissionCheckActivity, VideoOfficeMain, as the app starts them
			main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Three seconds of looper time let each activity finish starting and start the next
			// one before that next intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Only the first two activities hand on an intent; the loop never follows the third
			// one.
			if (i < 2) intent = shadowOf(main).getNextStartedActivity();
		}
		Activity app = main;
		waitFor("my name in the video tile", () -> shows(app.getWindow().getDecorView(), name));
		return main;
	}

	/** A second member on a plain socket, speaking the command protocol. */
	static Socket peer(StandIn server, String name, String room) throws Exception {
		Socket s = new Socket("127.0.0.1", server.cmdPort);
		OutputStream out = s.getOutputStream();
		// NO_WRAP keeps the Base64 name free of line breaks, so the tab is the only terminator of
		// the command.
		out.write(("CCA\b\b" + Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\t").getBytes());
		StringBuilder sco = new StringBuilder();
		for (int c; (c = s.getInputStream().read()) != '\t'; ) sco.append((char) c);
		// The reply is read up to its tab; its second \b-separated field, h, is sent back inside
		// CER along with the room.
		String h = sco.toString().split("\b")[1];
		out.write(("CER\b" + h + "\b-1\b" + Base64.encodeToString(room.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\t").getBytes());
		return s;
	}

	@Test
	public void joinSeeOthersAndLeave() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Socket bob = peer(server, "bob", "room1");
			waitFor("bob in alice's meeting", () -> shows(main.getWindow().getDecorView(), "bob"));
			bob.close();
			waitFor("bob gone", () -> !shows(main.getWindow().getDecorView(), "bob"));

			main.onBackPressed();
			waitFor("the quit question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Leaving is confirmed in the server's log, since the main screen itself gives nothing
			// to check.
			waitFor("COA at the server", () -> server.log.stream().anyMatch(l -> l.contains(" COA")));
		}
	}
}
