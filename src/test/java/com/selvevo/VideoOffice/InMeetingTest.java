/*
 * Covers what a joined user does inside a meeting: chat, private messages and blocking, the
 * participant list, captain authority and rights, conference info, and quitting with a successor.
 * Alice runs in the app, started by join through the three launch activities. Bob and carol are
 * Peer sockets that speak the server's text protocol directly, and each collects every message
 * sent to it. Tests drive the UI through settings, pick, userMenu and front, where front finds the
 * topmost shown dialog. They poll with MeetingTest.waitFor against the app, the peers' inboxes and
 * the server's log. CallTest also uses join.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.shows;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** In a meeting: chat, private messages, participants, authority, conference info, quitting. */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest {
	/** A member on a plain socket (MeetingTest.peer); what the server sends it is collected. */
	static final class Peer implements Closeable {
		/**
		 * The socket that MeetingTest.peer connected as a member.
		 */
		final Socket s;
		/**
		 * Every message the server sent, each split into fields. The list is copy-on-write because
		 * the reader thread appends while the test thread iterates.
		 */
		final List<String[]> got = new CopyOnWriteArrayList<>();
		/**
		 * The peer's own handle, taken from its SUA.
		 */
		final String h;

		Peer(StandIn server, String name, String room) throws Exception {
			s = MeetingTest.peer(server, name, room);
			Thread t = new Thread(() -> {
				StringBuilder sb = new StringBuilder();
				try {
					// Bytes are read one at a time and taken as single chars. A tab ends a
					// message, which is split on backspace with limit -1 so that trailing empty
					// fields are kept and field positions stay fixed.
					for (int c; (c = s.getInputStream().read()) >= 0; )
						if (c != '\t') sb.append((char) c); else { got.add(sb.toString().split("\b", -1)); sb.setLength(0); }
				} catch (IOException e) { }
			});
			// The thread is a daemon, so a reader blocked on its socket does not hold the JVM;
			// close ends the loop through the swallowed IOException.
			t.setDaemon(true);
			t.start();
			waitFor(name + " in the room", () -> get("SUA") != null);
			h = get("SUA")[2];	// its own SUA comes first
		}

		String[] get(String id, String... f) {
			// Returns the first message with that command name. When a value is given, field 3
			// must also equal it, and messages with three fields or fewer are skipped. For
			// example, get("SSCS", bob.h) finds the SSCS naming bob, not one for another member.
			for (String[] m : got) if (m[0].equals(id) && (f.length == 0 || (m.length > 3 && m[3].equals(f[0])))) return m;
			return null;
		}

		void send(String... f) throws IOException {
			// Fields are joined with backspace and ended with a tab. The text is encoded as
			// ISO-8859-1, so each char below 256 goes out as one byte, and the base64 fields stay
			// ASCII.
			s.getOutputStream().write((String.join("\b", f) + "\t").getBytes(StandardCharsets.ISO_8859_1));
		}

		@Override
		public void close() throws IOException {
			s.close();
		}
	}

	/**
	 * Controllers of the activities that join started, so that end can destroy them newest first.
	 */
	private final List<ActivityController<? extends Activity>> m_Started = new ArrayList<>();

	static String b64(String s) {
		// Names and texts travel base64-encoded over UTF-8 in the protocol fields that the peers
		// send and read.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** As MeetingTest.joinMeeting, from a given launch URI, keeping the activities to end them after the test. */
	VideoOfficeMain join(String uri, String name) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), VideoOfficeIntro.class);
		// The intro comes first, then each of the next two activities is built from the intent the
		// previous one started; the third is the main screen. Each gets three seconds of
		// main-looper time to run its startup.
		for (int i = 0; i < 3; i++) {
			m_Started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			if (i < 2) intent = shadowOf(m_Started.get(i).get()).getNextStartedActivity();
		}
		VideoOfficeMain main = (VideoOfficeMain) m_Started.get(2).get();
		// Waits until alice's name is on screen and the app reports itself initialized, so that
		// tests start from a live meeting.
		waitFor("the meeting", () -> shows(main.getWindow().getDecorView(), name) && Global.g_bVOInitialized);
		Global.g_bSystemExit = false;	// leaving the meeting must not end the test JVM
		return main;
	}

	@After
	public void end() {
		// Controllers are ended newest first. A RuntimeException from one is swallowed so the rest
		// are still torn down.
		for (int i = m_Started.size() - 1; i >= 0; i--)
			try { m_Started.get(i).pause().stop().destroy(); } catch (RuntimeException e) { }
	}

	static Dialog front() {
		// Shown dialogs are searched from the last one back, and the first one still showing
		// counts as the dialog in front. Returns null if none is showing.
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing()) return l.get(i);
		return null;
	}

	static boolean front(String text) {
		return front() != null && shows(front().getWindow().getDecorView(), text);
	}

	/**
	 * Presses the positive button of the front dialog, which must be an AlertDialog.
	 */
	static void yes() {
		((AlertDialog) front()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Picks an item of the settings menu by its id (SettingsMenu.MenuClickListener). */
	static void settings(VideoOfficeMain main, int id) {
		// After the button opens the slider menu, each row whose adapter id equals the given id is
		// clicked with that id. The main looper is then run so that work posted by the click
		// finishes before the caller checks.
		main.m_SettingsButton.performClick();
		ListView l = main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItemId(i) == id) l.performItemClick(l.getAdapter().getView(i, null, l), i, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the popup menu of a view as a finger would and picks the item; fails when it is disabled. */
	static void pick(View anchor, int item) {
		// Long-clickable views open their menu on a long press and other views on a tap. The
		// shadow's listener is then called with the item, as a tap on it would.
		if (anchor.isLongClickable()) anchor.performLongClick(); else anchor.performClick();
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem mi = pm.getMenu().findItem(item);
		assertTrue("menu item enabled", mi.isEnabled());
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(mi);
	}

	/** The user menu button of a participant in UserInfoDialog. */
	static View userMenu(String name) {
		// Only rows the list has laid out as children are searched, so a participant scrolled out
		// of view is reported as missing.
		ListView l = front().findViewById(R.id.user_info_list);
		for (int i = 0; i < l.getChildCount(); i++)
			if (((TextView) l.getChildAt(i).findViewById(R.id.user_name)).getText().toString().equals(name))
				return l.getChildAt(i).findViewById(R.id.authority_select);
		throw new AssertionError("no " + name + " in the participants");
	}

	@Test
	public void chatGoesOutAndComesBackWithBadgeAndCopy() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server.uri("alice", "room1"), "alice");
			try (Peer bob = new Peer(server, "bob", "room1")) {
				main.m_ChattingButton.performClick();
				Dialog chat = front();
				TextView edit = chat.findViewById(R.id.chat_message);
				// A whitespace-only message must not be sent, which the count of exactly one CTS
				// below checks.
				edit.setText("   ");
				chat.findViewById(R.id.chat_send).performClick();
				edit.setText("a <b> & c");
				chat.findViewById(R.id.chat_send).performClick();
				waitFor("my line from the echo", () -> shows(chat.getWindow().getDecorView(), "a <b> & c"));
				assertEquals(1, server.log.stream().filter(l -> l.endsWith(" CTS")).count());
				// Bob receives the text HTML-escaped and base64-encoded in field 7 of STU.
				assertEquals(b64("a &lt;b&gt; &amp; c"), bob.get("STU")[7]);

				chat.findViewById(R.id.img_chat_close).performClick();
				// Bob's CTS arrives while the chat is closed, so it counts toward the badge.
				// FF0000 is the text colour, checked below as 0xFFFF0000.
				bob.send("CTS", "0", "1", bob.h, b64("bob"), "FF0000", "0", "0", b64("hello"));
				waitFor("the badge", () -> main.m_ChattingBadge.isShown() && main.m_ChattingBadge.getText().toString().equals("1"));
				main.m_ChattingButton.performClick();
				// Opening the chat hides the badge.
				assertFalse(main.m_ChattingBadge.isShown());
				Dialog chat2 = front();
				waitFor("bob's line", () -> shows(chat2.getWindow().getDecorView(), "bob") && shows(chat2.getWindow().getDecorView(), "hello"));
				TextView line = chat2.findViewById(R.id.recv_message);
				assertEquals(0xFFFF0000, line.getCurrentTextColor());
				pick(line, R.id.action_copy_clipboard);
				ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
				assertEquals("hello", cb.getPrimaryClip().getItemAt(0).getText().toString());
			}
		}
	}

	@Test
	public void privateMessageReachesOnlyItsUserUnlessBlocked() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server.uri("alice", "room1"), "alice");
			try (Peer bob = new Peer(server, "bob", "room1"); Peer carol = new Peer(server, "carol", "room1")) {
				waitFor("both in the tiles", () -> shows(main.getWindow().getDecorView(), "carol") && shows(main.getWindow().getDecorView(), "bob"));
				main.m_ChattingButton.performClick();
				Dialog chat = front();
				// a tap on a private line picks its sender, also on a row that the scrolling list reuses for a later line
				carol.send("CNS", carol.h, b64("carol"), String.valueOf(Global.g_nMySocketH), b64("alice"), b64("hi"), "0");
				waitFor("carol's line", () -> shows(chat.getWindow().getDecorView(), "hi"));
				for (int i = 0; i < 20; i++)
					bob.send("CNS", bob.h, b64("bob"), String.valueOf(Global.g_nMySocketH), b64("alice"), b64("line " + i), "0");
				waitFor("bob's last line", () -> shows(chat.getWindow().getDecorView(), "line 19"));
				ListView lines = chat.findViewById(R.id.chat_list);
				// Each visible row is tapped, and every one must set bob as the target, so a row
				// reused for a later line picks the sender of the line it now shows.
				for (int i = 0; i < lines.getChildCount(); i++) {
					lines.getChildAt(i).performClick();
					assertEquals("bob", ((TextView) chat.findViewById(R.id.chat_target)).getText().toString());
				}
				chat.findViewById(R.id.chat_target).performClick();
				ListView users = front().findViewById(R.id.user_list);
				for (int i = 0; i < users.getAdapter().getCount(); i++)
					if (((ChannelInfo) users.getAdapter().getItem(i)).m_strName.equals("bob")) users.performItemClick(null, i, i);
				assertEquals("bob", ((TextView) chat.findViewById(R.id.chat_target)).getText().toString());
				((TextView) chat.findViewById(R.id.chat_message)).setText("psst");
				chat.findViewById(R.id.chat_send).performClick();
				waitFor("SNS at bob", () -> bob.get("SNS") != null);
				assertEquals(b64("psst"), bob.get("SNS")[5]);
				// No log line sends SNS to carol's handle, so the private message went only to
				// bob.
				assertFalse(server.log.contains("-> " + carol.h + " SNS"));

				// Bob sends CMP. Once the server has logged it, alice's next private message must
				// show the refusal, and bob's SNS count stays at one.
				bob.send("CMP", bob.h, "bob", "X");
				waitFor("CMP at the server", () -> server.log.contains("<- " + bob.h + " CMP"));
				((TextView) chat.findViewById(R.id.chat_message)).setText("again");
				chat.findViewById(R.id.chat_send).performClick();
				waitFor("the refusal", () -> front(Utility.getString(R.string.err_msg_status_refuse_message_0024)));
				assertEquals(1, bob.got.stream().filter(m -> m[0].equals("SNS")).count());
			}
		}
	}

	@Test
	public void participantsFollowJoinsAndLeaves() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server.uri("alice", "room1"), "alice");
			try (Peer bob = new Peer(server, "bob", "room1")) {
				waitFor("bob in the tiles", () -> shows(main.getWindow().getDecorView(), "bob"));
				settings(main, 0);
				assertTrue(front("bob") && front(Utility.getString(R.string.auth_captain)));
				Peer carol = new Peer(server, "carol", "room1");
				// The title counts participants: it shows (3) after carol joins and (2) after she
				// leaves.
				waitFor("carol listed", () -> front("carol") && front(Utility.getString(R.string.participant_list) + " (3)"));
				carol.close();
				waitFor("carol gone", () -> !front("carol") && front(Utility.getString(R.string.participant_list) + " (2)"));
			}
		}
	}

	@Test
	public void authorityRequestedGivenTakenAndSet() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server.uri("alice", "room1"), "alice");
			try (Peer bob = new Peer(server, "bob", "room1"); Peer carol = new Peer(server, "carol", "room1")) {
				waitFor("both in the tiles", () -> shows(main.getWindow().getDecorView(), "carol") && shows(main.getWindow().getDecorView(), "bob"));
				settings(main, 0);
				// Releasing bob's authority must reach bob as an SSCS naming his handle.
				pick(userMenu("bob"), R.id.action_release_authority);
				waitFor("SSCS for bob", () -> bob.get("SSCS", bob.h) != null);

				String ask = String.format(Utility.getString(R.string.msg_confirmation_for_give_authority), "bob");
				bob.send("CRR", "1", bob.h, b64("bob"));
				waitFor("the question", () -> front(ask));
				// Back does not close the question; it stays until a button is pressed.
				front().onBackPressed();
				assertTrue("the question waits for an answer", front(ask));
				((AlertDialog) front()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				// Declining answers with SSCN. The same request is then accepted with yes,
				// answered by an SSCO naming bob.
				waitFor("SSCN for bob", () -> bob.get("SSCN") != null);
				bob.send("CRR", "1", bob.h, b64("bob"));
				waitFor("the question again", () -> front(ask));
				yes();
				waitFor("SSCO for bob", () -> bob.get("SSCO", bob.h) != null);

				// In this dialog the participant box is checked and OK pressed; bob must then get
				// an SCRS whose field 3 has 'T' at index 1.
				settings(main, 4);
				front().findViewById(R.id.participant_check).performClick();
				front().findViewById(R.id.btn_ok).performClick();
				waitFor("SCRS", () -> bob.get("SCRS") != null && bob.get("SCRS")[3].charAt(1) == 'T');

				settings(main, 0);
				// Force-closing carol, confirmed with yes, sends her an SBU naming her own handle.
				pick(userMenu("carol"), R.id.action_force_close);
				yes();
				waitFor("SBU for carol", () -> carol.get("SBU") != null && carol.get("SBU")[2].equals(carol.h));
				pick(userMenu("bob"), R.id.action_give_captain);
				yes();
				// Giving captain moves it to bob: bob gets SAU, alice drops to General, and her
				// video mode button stays enabled.
				waitFor("bob captain, alice general", () -> bob.get("SAU") != null && !Global.g_bIsCaptain && Global.g_MyRight.equals("General"));
				assertTrue(main.findViewById(R.id.btn_mode_video).isEnabled());

				// As captain, bob sends a rights table in CCRS, and alice's video mode button must
				// follow it and become disabled.
				bob.send("CCRS", "1", bob.h, "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTFFF");
				waitFor("alice's buttons follow the table", () -> !main.findViewById(R.id.btn_mode_video).isEnabled());
				// A CBA naming alice's socket handle makes her show the force-close notice and
				// finish.
				bob.send("CBA", "1", String.valueOf(Global.g_nMySocketH), b64("alice"));
				waitFor("the notice", () -> front(Utility.getString(R.string.msg_quit_force_close_by_captain)));
				waitFor("alice leaves", main::isFinishing);
			}
		}
	}

	@Test
	public void conferenceInfoShowsTitleCaptainTimeAndCount() throws Exception {
		try (StandIn server = new StandIn()) {
			VideoOfficeMain main = join(server.uri("alice", "room1"), "alice");
			try (Peer bob = new Peer(server, "bob", "room1")) {
				waitFor("bob in the tiles", () -> shows(main.getWindow().getDecorView(), "bob"));
				settings(main, 2);
				Dialog d = front();
				assertEquals("room1", ((TextView) d.findViewById(R.id.room_title)).getText().toString());
				assertEquals("alice", ((TextView) d.findViewById(R.id.captain_name)).getText().toString());
				assertEquals("2", ((TextView) d.findViewById(R.id.conf_user_number)).getText().toString());
				// Only the hh:mm:ss shape is checked; (?s) lets the text run over several lines
				// around it.
				assertTrue(((TextView) d.findViewById(R.id.conf_time)).getText().toString().matches("(?s).*\\d\\d:\\d\\d:\\d\\d.*"));
			}
		}
	}

	@Test
	public void captainQuitsThroughQuitDialogNamingTheSuccessor() throws Exception {
		try (StandIn server = new StandIn()) {
			// With this base64-encoded launch parameter, the quit dialog comes up with a list to
			// pick the successor from.
			VideoOfficeMain main = join(server.uri("alice", "room1") + "/TransferHostAuthorityMethod=" + b64("1"), "alice");
			try (Peer bob = new Peer(server, "bob", "room1")) {
				waitFor("bob in the tiles", () -> shows(main.getWindow().getDecorView(), "bob"));
				main.onBackPressed();
				AlertDialog quit = (AlertDialog) front();
				assertNotNull(quit.getListView());
				// OK stays disabled until a row is chosen. Row 0 is then picked, and bob is the
				// only other member.
				assertFalse(quit.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
				quit.getListView().performItemClick(quit.getListView().getAdapter().getView(0, null, quit.getListView()), 0, 0);
				quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// An SAU naming bob's own handle shows he became captain, and alice's screen must
				// be finishing.
				waitFor("bob made captain", () -> bob.get("SAU") != null && bob.get("SAU")[2].equals(bob.h));
				assertTrue(main.isFinishing());
			}
		}
	}
}
