/*
 * Exercises the lobby dialog against a StandIn server, with other users played by Peer. Peer
 * speaks the command protocol on a raw socket: fields are joined by a backspace, each message ends
 * with a tab, and names are base64. openLobby starts the intro activity from a view URI and
 * follows the activities it starts until the lobby dialog lists users. The helpers find the dialog
 * in front, click and type in it, and answer its questions. Effects are checked either in the
 * server's log, counted by suffix, or in what a Peer received. freshProcess resets the static app
 * state before and after every test.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.shows;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videooffice.standard.R;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lobby against the stand-in server: lists, creating and entering meetings, 1:1 requests, messages, back and quit. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	/** A lobby user on a plain socket, speaking the command protocol; it keeps what it receives. */
	static class Peer implements Closeable {
		/**
		 * Connected to the server's command port; close() shuts it, which makes the reader
		 * thread's read throw and end.
		 */
		final Socket s;
		/**
		 * Written by the reader thread and read by the test thread, hence a copy-on-write list;
		 * messages are stored without their tab and never removed.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();
		/**
		 * The second field of the server's SCO reply; every later command carries it as the
		 * sender.
		 */
		final String h;

		Peer(StandIn server, String name) throws Exception {
			s = new Socket("127.0.0.1", server.cmdPort);
			Thread t = new Thread(() -> {
				StringBuilder m = new StringBuilder();
				try {
					// Reads one byte at a time and appends each as a char, so only single-byte
					// text comes through intact; a tab closes a message, and an IO error simply
					// ends the thread.
					for (int c; (c = s.getInputStream().read()) >= 0; ) if (c != '\t') m.append((char) c); else { got.add(m.toString()); m.setLength(0); }
				} catch (IOException e) { }
			});
			t.setDaemon(true);
			t.start();
			// The handle field is empty because the server has not yet assigned one; it arrives in
			// the SCO reply awaited next.
			send("CCA", "", b64(name));
			h = await("SCO").split("\b")[1];
			// CLS can only be sent once h is known, since h is its second field.
			send("CLS", h, b64(name), "-1", "0");
		}

		void send(String... f) throws IOException {
			// ISO-8859-1 turns each char into exactly one byte, matching the reader's
			// byte-per-char decoding; base64 fields are ASCII anyway.
			s.getOutputStream().write((String.join("\b", f) + "\t").getBytes(StandardCharsets.ISO_8859_1));
		}

		String await(String prefix) throws InterruptedException {
			// Returns the first matching message, not the newest, so callers pass a prefix long
			// enough to single out the reply they expect.
			waitFor(prefix + " at " + h, () -> got.stream().anyMatch(m -> m.startsWith(prefix)));
			return got.stream().filter(m -> m.startsWith(prefix)).findFirst().get();
		}

		@Override
		public void close() throws IOException {
			s.close();
		}
	}

	static String b64(String s) {
		// NO_WRAP leaves out the line break Base64 otherwise adds, so encoded names match the
		// exact strings the tests build and await.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** The app's state lives in statics, as in a process: each test starts, and leaves, as a fresh process would. */
	@Before
	@After
	public void freshProcess() {
		// A manager left by an earlier test is closed. The flag and the startup parameters are
		// then reset, so the next openLobby runs the whole initialisation again.
		if (Global.g_pVOManager != null) Global.g_pVOManager.Close();
		Global.g_bGlobalInitialized = false;
		StartupParam.initParams();
	}

	static Activity openLobby(StandIn server, String name) throws Exception {
		// Granting these permissions up front keeps permission requests out of the activity chain
		// that follows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(server.uri(name, "")), RuntimeEnvironment.getApplication(), VideoOfficeIntro.class);
		Activity main = null;
		// Builds three activities in turn: the intro, then whatever each one started. Each gets 3
		// s of looper time to start the next one, and the third is kept as main.
		for (int i = 0; i < 3; i++) {
			main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// The last activity's started intent is left unconsumed, because no further activity
			// is built from it.
			if (i < 2) intent = shadowOf(main).getNextStartedActivity();
		}
		// The lobby is a dialog, so it is looked up among the shown dialogs; a non-empty user list
		// shows alice's login has come back from the server.
		waitFor("the lobby's user list", () -> lobbyInFront() && ((ListView) lobby().findViewById(R.id.user_list)).getCount() > 0);
		return main;
	}

	/** The dialog in front. */
	static Dialog front() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog, so the latest one still showing counts as in front even
		// while older dialogs stay open beneath it; returns null when none is showing.
		for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing()) return l.get(i);
		return null;
	}

	static View lobby() {
		// Searches every showing dialog, not only the front one, so the lists can be read while
		// another dialog covers the lobby.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.user_list) != null) return d.getWindow().getDecorView();
		return null;
	}

	static boolean lobbyInFront() {
		return front() != null && front().findViewById(R.id.user_list) != null;
	}

	static void click(int id) {
		// Acts on the front dialog only; it throws if no dialog is showing or the id is not in it.
		front().findViewById(id).performClick();
	}

	static void type(int id, String text) {
		((TextView) front().findViewById(id)).setText(text);
	}

	/** The view with the id in the list row that shows the text. */
	static View inRow(int list, String text, int id) {
		ViewGroup lv = lobby().findViewById(list);
		// Only rows currently laid out as children are searched, so a row scrolled out of view is
		// not found and the test fails.
		for (int i = 0; i < lv.getChildCount(); i++) if (shows(lv.getChildAt(i), text)) return lv.getChildAt(i).findViewById(id);
		throw new AssertionError("no row with " + text);
	}

	static void answer(int button) throws InterruptedException {
		waitFor("a question", () -> front() instanceof AlertDialog);
		((AlertDialog) front()).getButton(button).performClick();
	}

	/** Makes a meeting, enters it and leaves it again (back, yes) for the lobby. */
	static void meetingAndBack(Activity main) throws InterruptedException {
		click(R.id.btn_make_room);
		type(R.id.edit_meeting_title, "Mine");
		click(R.id.btn_ok);
		// front() == null means every dialog, the lobby included, has closed, and the main window
		// shows alice's tile.
		waitFor("the meeting screen", () -> front() == null && shows(main.getWindow().getDecorView(), "alice"));
		main.onBackPressed();
		// Yes to the quit question leaves the meeting and brings the lobby back.
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	static String toast() {
		// Reads only the latest toast, and assumes its view is a TextView.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static long count(StandIn server, String s) {
		// Matches the end of each log line; the leading space in " CRA" keeps out longer command
		// names that merely end in the same letters.
		return server.log.stream().filter(l -> l.endsWith(s)).count();
	}

	@Test
	public void listsAndRefresh() throws Exception {
		try (StandIn server = new StandIn()) {
			openLobby(server, "alice");
			try (Peer bob = new Peer(server, "bob")) {
				// The fourth field gives a maximum of 5, so with bob as the only member the row
				// shows "1 / 5"; the empty fifth field means no password.
				bob.send("CMR", bob.h, b64("bob"), "5", "", b64("Weekly"), "0", "1", "M4");
				waitFor("bob's meeting in the list", () -> shows(lobby(), "Weekly") && shows(lobby(), "1 / 5"));
				click(R.id.btn_list_user);
				waitFor("bob in the user list", () -> shows(lobby(), "bob"));
				// The counts are taken before the clicks, so requests made during the lobby's
				// start-up cannot satisfy the wait.
				long cra = count(server, " CRA"), cua = count(server, " CUA");
				click(R.id.btn_refresh_user);
				click(R.id.btn_refresh_meeting);
				waitFor("the lists asked again", () -> count(server, " CRA") > cra && count(server, " CUA") > cua);
			}
		}
	}

	@Test
	public void createShowsInOthersList() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = openLobby(server, "alice");
			try (Peer bob = new Peer(server, "bob")) {
				click(R.id.btn_make_room);
				type(R.id.edit_meeting_title, "Weekly");
				type(R.id.edit_max_person, "3");
				click(R.id.btn_ok);
				waitFor("the meeting screen", () -> front() == null && shows(main.getWindow().getDecorView(), "alice"));
				// The title and the maximum of 3 that alice typed must reach another lobby user in
				// the SRG announcement.
				bob.await("SRG\b1\b" + b64("Weekly") + "\b1\b3\b");
			}
		}
	}

	@Test
	public void enterWithPassword() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = openLobby(server, "alice");
			try (Peer bob = new Peer(server, "bob")) {
				// A non-empty password field, pw1, locks the room.
				bob.send("CMR", bob.h, b64("bob"), "5", "pw1", b64("Locked"), "0", "1", "M4");
				waitFor("the meeting in the list", () -> shows(lobby(), "Locked"));
				inRow(R.id.meeting_list, "Locked", R.id.btn_enter_room).performClick();
				type(R.id.edit_password, "nope");
				click(R.id.btn_ok);
				// Idling lets the toast appear. A wrong password is turned away in the app itself,
				// so no CER reaches the server.
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(Utility.getString(R.string.MLMSG_19), toast());
				assertFalse(server.log.stream().anyMatch(l -> l.endsWith(" CER")));
				inRow(R.id.meeting_list, "Locked", R.id.btn_enter_room).performClick();
				type(R.id.edit_password, "pw1");
				click(R.id.btn_ok);
				waitFor("bob in the meeting", () -> shows(main.getWindow().getDecorView(), "bob") && shows(main.getWindow().getDecorView(), "alice"));
			}
		}
	}

	/** A room gone before it is entered gives SEN; back in the lobby, the next meeting is left with COA; quit. */
	@Test
	public void missingRoomBackToLobbyAndQuit() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = openLobby(server, "alice");
			Peer bob = new Peer(server, "bob");
			bob.send("CMR", bob.h, b64("bob"), "5", "", b64("Gone"), "0", "1", "M4");
			waitFor("the meeting in the list", () -> shows(lobby(), "Gone"));
			// bob drops his socket without leaving, so the server closes his room; alice's list
			// still shows it because nothing has refreshed it.
			bob.close();
			waitFor("the room closed", () -> server.log.stream().anyMatch(l -> l.endsWith("room 1 closed")));
			inRow(R.id.meeting_list, "Gone", R.id.btn_enter_room).performClick();
			// Entering the vanished room brings up an alert with the no-such-room message.
			waitFor("the error", () -> front() instanceof AlertDialog && shows(front().getWindow().getDecorView(), Utility.getString(R.string.err_msg_no_exist_room_0008)));
			answer(DialogInterface.BUTTON_POSITIVE);
			waitFor("the lobby again", LobbyTest::lobbyInFront);

			meetingAndBack(main);
			// Exactly one COA is expected: entering the missing room sent none, and leaving the
			// real meeting sent one.
			waitFor("COA and the lobby again", () -> count(server, " COA") == 1 && lobbyInFront());
			// From the lobby, this close button asks whether to quit the app; yes finishes main.
			click(R.id.img_chat_close);
			answer(DialogInterface.BUTTON_POSITIVE);
			waitFor("the app finishing", main::isFinishing);
		}
	}

	@Test
	public void oneToOneAnswers() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = openLobby(server, "alice");
			try (Peer bob = new Peer(server, "bob")) {
				// The SPCR reply bob expects: his handle and name, 101 and alice's name, followed
				// by the answer word each step checks.
				String ask = "SPCR\b" + bob.h + "\b" + b64("bob") + "\b101\b" + b64("alice") + "\b";
				bob.send("CPC", bob.h, b64("bob"), "101", b64("alice"));
				// No to the 1:1 request makes the app answer Cancel.
				answer(DialogInterface.BUTTON_NEGATIVE);
				bob.await(ask + "Cancel");
				bob.send("CPC", bob.h, b64("bob"), "101", b64("alice"));
				// This time the question is left open until it times out, after which the app
				// answers Timeout on its own.
				waitFor("the question", () -> front() instanceof AlertDialog);
				bob.await(ask + "Timeout");
				bob.send("CPC", bob.h, b64("bob"), "101", b64("alice"));
				answer(DialogInterface.BUTTON_POSITIVE);
				bob.await(ask + "OK");
				// The CPCR with MakeRoom and layout M2 opens the 1:1 room, which both members must
				// then be seen in.
				bob.send("CPCR", bob.h, b64("bob"), "101", b64("alice"), "MakeRoom", "0", "16", "", "M2");
				waitFor("both in a room", () -> shows(main.getWindow().getDecorView(), "bob") && shows(main.getWindow().getDecorView(), "alice"));
			}
		}
	}

	@Test
	public void messageFromTheLobby() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = openLobby(server, "alice");
			// back from a meeting, the lobby's rights are cleared
			meetingAndBack(main);
			waitFor("the lobby again", LobbyTest::lobbyInFront);
			try (Peer bob = new Peer(server, "bob")) {
				click(R.id.btn_list_user);
				waitFor("bob in the user list", () -> shows(lobby(), "bob"));
				// bob writes first: the chat that opens takes alice's reply
				bob.send("CNS", bob.h, b64("bob"), "101", b64("alice"), b64("Hi alice"), "0");
				waitFor("bob's line in the chat", () -> !lobbyInFront() && shows(front().getWindow().getDecorView(), "Hi alice"));
				type(R.id.chat_message, "Hello bob");
				click(R.id.chat_send);
				// The sixth field of bob's SNS holds the base64 text alice sent.
				assertEquals("Hello bob", new String(Base64.decode(bob.await("SNS").split("\b")[5], 0), StandardCharsets.UTF_8));
				click(R.id.img_chat_close);
				waitFor("the lobby again", LobbyTest::lobbyInFront);
				// The message icon in bob's user-list row opens the chat directly, without bob
				// writing first.
				inRow(R.id.user_list, "bob", R.id.img_message).performClick();
				waitFor("the chat", () -> !lobbyInFront());
			}
		}
	}
}
