/*
 * Checks meeting file sharing by running the app as alice through Robolectric against a StandIn
 * server, while bob is a Peer that speaks the wire format directly over two sockets. Every message
 * is a set of fields joined by '\b' and ended by '\t', with names in Base64, and read and send
 * keep that framing. Each test joins with join, opens the dialog with openFileShare and uploads
 * through pick. It then checks what bob, alice's list or the server log sees, and quit leaves the
 * meeting so the next test starts clean. The @Before and @After pair turns
 * StartupParam.m_bSupportFileSharing on only for these tests.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** File sharing in a meeting against the stand-in server: upload, download, delete, the list for a latecomer. */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {
	/** A second member on plain sockets: the command socket (messages kept) and the file-share socket. */
	static class Peer implements Closeable {
		/**
		 * cmd carries framed commands. fs is a second connection to the same port; its FS1
		 * greeting makes it the file-share channel, and after that it carries raw file bytes.
		 */
		final Socket cmd, fs;
		final String h;
		/**
		 * The reader thread adds to this list while the test thread reads and removes from it, so
		 * it needs a concurrent list.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();

		/**
		 * The order matters. The CCA reply is read here, before the reader thread starts, so the
		 * handle h is not swallowed into got. Only then does CER enter the room, and the FS1
		 * greeting on fs must carry that same h.
		 */
		Peer(StandIn server, String room) throws Exception {
			cmd = new Socket("127.0.0.1", server.cmdPort);
			send("CCA", "", b64("bob"));
			// h is the second field of the reply: a reply of "X\b42\b..." gives h = "42".
			h = read(cmd.getInputStream()).split("\b")[1];
			Thread t = new Thread(() -> {
				try {
					// The loop ends when read returns null at end of stream, and an IOException
					// after close ends it quietly. The thread is a daemon, so it never holds the
					// JVM open.
					for (String m; (m = read(cmd.getInputStream())) != null; ) got.add(m);
				} catch (IOException e) { }
			});
			t.setDaemon(true);
			t.start();
			send("CER", h, "-1", b64(room));
			fs = new Socket("127.0.0.1", server.cmdPort);
			fs.getOutputStream().write(("FS1\b" + h + "\t").getBytes());
			// The server answers FS1 with a lone '\t', so nothing is sent on fs until the socket
			// has been accepted.
			assertEquals('\t', fs.getInputStream().read());
		}

		void send(String... f) throws IOException {
			// ISO-8859-1 writes one byte per char, so the ASCII and Base64 fields keep their exact
			// length on the wire.
			cmd.getOutputStream().write((String.join("\b", f) + "\t").getBytes(StandardCharsets.ISO_8859_1));
		}

		void waitFor(String id, String end) throws InterruptedException {
			// removeIf both checks for a match and consumes it, so a second waitFor with the same
			// id needs a new message. end matches the closing fields, for example the Base64 name
			// plus "\b20000".
			MeetingTest.waitFor("bob gets " + id + " ..." + end, () -> got.removeIf(m -> m.startsWith(id + "\b") && m.endsWith(end)));
		}

		/**
		 * The bytes go out on fs only after the server's SFUO for this name. The length announced
		 * in CFUS must equal data.length, or the two sides disagree on where the file ends.
		 */
		void upload(String name, byte[] data) throws Exception {
			send("CFUS", "", b64("bob"), b64(name), "" + data.length);
			waitFor("SFUO", b64(name));
			fs.getOutputStream().write(data);
		}

		/**
		 * The download runs in two steps: CFDS asks for the file, SFDO confirms its name and size,
		 * CFDTS starts the transfer, and then exactly size bytes are read from fs. readFully
		 * blocks until all of them arrive or the stream ends.
		 */
		byte[] download(String name, int size) throws Exception {
			send("CFDS", "", b64("bob"), b64(name));
			waitFor("SFDO", b64(name) + "\b" + size);
			send("CFDTS", "", b64("bob"), b64(name), "" + size);
			byte[] b = new byte[size];
			new DataInputStream(fs.getInputStream()).readFully(b);
			return b;
		}

		@Override
		public void close() throws IOException {
			cmd.close();
			fs.close();
		}
	}

	static String b64(String s) {
		// The text is encoded as UTF-8 and then as standard Base64, so b64("bob") gives "Ym9i".
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads byte by byte up to the '\t', which is left out of the result. If the stream ends
		// first, it returns null and drops any partial bytes.
		for (int c; (c = in.read()) != '\t'; b.write(c)) if (c < 0) return null;
		return b.toString("ISO-8859-1");
	}

	/** All the visible texts under v, joined. */
	static String text(View v) {
		// Hidden or gone views add nothing, so the text of a removed row stops matching. Each
		// TextView adds its text followed by '|'.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Taps the first shown row of the list whose texts hold s. */
	static void row(ListView l, String s) throws InterruptedException {
		waitFor("a row " + s, () -> text(l).contains(s));
		// The wait above ensures some shown child holds s before this unbounded scan starts. The
		// child index counts only visible rows, so getFirstVisiblePosition is added to get the
		// adapter position.
		for (int i = 0; ; i++) if (text(l.getChildAt(i)).contains(s)) { l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0); return; }
	}

	static boolean alert(String s) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked. It must be an AlertDialog that is still showing, with
		// s somewhere in its visible text.
		return d instanceof AlertDialog && d.isShowing() && text(d.getWindow().getDecorView()).contains(s);
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Random is seeded with n, so the content depends only on the size, and two calls with the
		// same n give the same bytes.
		new Random(n).nextBytes(b);
		return b;
	}

	/** The app from a launch URI through VideoOfficeIntro and PermissionCheckActivity to the meeting, as MeetingTest.joinMeeting. */
	static ActivityController<? extends Activity> join(String uri, String name) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri), RuntimeEnvironment.getApplication(), VideoOfficeIntro.class);
		ActivityController<? extends Activity> c = null;
		// Robolectric never runs a started activity by itself. Each pass builds the activity that
		// the previous one started and then idles the main looper for 3 seconds, so after the
		// third pass c holds the meeting screen.
		for (int i = 0; i < 3; i++) {
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			if (i < 2) intent = shadowOf(c.get()).getNextStartedActivity();
		}
		Activity main = c.get();
		waitFor("my name in the video tile", () -> MeetingTest.shows(main.getWindow().getDecorView(), name));
		return c;
	}

	/** Opens File Share from the settings menu; gives the dialog's view. */
	static View openFileShare(Activity main) throws InterruptedException {
		main.findViewById(R.id.btn_settins_menu).performClick();
		row(main.findViewById(R.id.list_slidermenu), "File Share");
		waitFor("the file share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Upload: the picker the app starts, the file picked in it, its result back to the app. */
	static void pick(Activity main, View fs, String name) throws InterruptedException {
		fs.findViewById(R.id.btn_file_upload).performClick();
		// The picker the app started is built here from the captured intent. Its chosen row's
		// result code and intent are then handed back to the app through receiveResult.
		Intent pick = shadowOf(main).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
		row(picker.findViewById(android.R.id.list), name);
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Closes the file share and any notice, leaves the meeting and ends the main screen (the next test starts clean). */
	static void quit(ActivityController<? extends Activity> c, View fs, StandIn server) throws InterruptedException {
		Activity main = c.get();
		// fs is null when no file share dialog was opened, as in the reconnect test.
		if (fs != null) fs.findViewById(R.id.img_chat_close).performClick();
		if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
		main.onBackPressed();
		waitFor("the quit question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A COA line in the server log shows the app really left the meeting before its lifecycle
		// is ended.
		waitFor("COA at the server", () -> server.log.stream().anyMatch(l -> l.contains(" COA")));
		c.pause().stop().destroy();
	}

	@Before
	public void fileSharing() {
		// Granting these permissions up front lets the launch chain in join pass
		// PermissionCheckActivity without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// This static flag is shared by every test in the JVM, which is why @After resets it.
		StartupParam.m_bSupportFileSharing = true;
	}

	@After
	public void productDefault() {
		StartupParam.m_bSupportFileSharing = false;
	}

	@Test
	public void uploadReachesTheOthersAndTooLargeIsRefused() throws Exception {
		byte[] notes = bytes(20000);
		Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), notes);
		try (RandomAccessFile huge = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "huge.bin"), "rw")) {
			// The file is one byte over MAXSHAREFILE_SIZE. setLength creates it at that size
			// without writing any content.
			huge.setLength((long) StartupParam.MAXSHAREFILE_SIZE + 1);
		}
		try (StandIn server = new StandIn()) {
			ActivityController<? extends Activity> c = join(server.uri("alice", "room1"), "alice");
			Activity main = c.get();
			Peer bob = new Peer(server, "room1");
			View fs = openFileShare(main);
			pick(main, fs, "notes.txt");
			// bob must first see SFUI with the name and the size 20000, and only then download and
			// compare byte for byte.
			bob.waitFor("SFUI", b64("notes.txt") + "\b20000");
			assertArrayEquals(notes, bob.download("notes.txt", 20000));
			waitFor("notes.txt in alice's list", () -> text(fs).contains("notes.txt"));

			pick(main, fs, "huge.bin");
			waitFor("the size notice", () -> alert("too large"));
			// Only one CFUS, the one for notes.txt, reached the server, so the oversized file was
			// refused in the app before any request went out.
			assertEquals(1, server.log.stream().filter(l -> l.contains(" CFUS")).count());
			bob.close();
			quit(c, fs, server);
		}
	}

	@Test
	public void latecomerGetsTheListAndDownloadsByteForByte() throws Exception {
		byte[] report = bytes(50000);
		try (StandIn server = new StandIn(); Peer bob = new Peer(server, "room1")) {
			// bob uploads before alice joins, so alice can only learn of the file from the list a
			// latecomer receives.
			bob.upload("report.pdf", report);
			MeetingTest.waitFor("the upload at the server", () -> server.log.stream().anyMatch(l -> l.contains("uploaded report.pdf")));
			ActivityController<? extends Activity> c = join(server.uri("alice", "room1"), "alice");
			Activity main = c.get();
			View fs = openFileShare(main);
			ListView list = fs.findViewById(R.id.user_info_list);
			row(list, "report.pdf");
			assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_delete).getVisibility()); // not the captain
			fs.findViewById(R.id.btn_file_download).performClick();
			File got = new File(StorageInfo.GetDownloadDirectory(false) + "report.pdf");
			waitFor("the download", () -> alert(main.getString(R.string.MLMSG_120)));
			// The download is checked by its content on disk, not only by the notice.
			assertArrayEquals(report, Files.readAllBytes(got.toPath()));
			ShadowDialog.getLatestDialog().dismiss();

			// the same name twice in the list, once on the server: after the captain's delete one row stays, for a file that is gone
			bob.upload("report.pdf", report);
			// There are two rows when the first and last positions of the name differ.
			waitFor("two rows", () -> text(list).indexOf("report.pdf") != text(list).lastIndexOf("report.pdf"));
			bob.send("DELFLE", "", "0", b64("report.pdf"));
			waitFor("one row", () -> text(list).indexOf("report.pdf") == text(list).lastIndexOf("report.pdf"));
			fs.findViewById(R.id.btn_file_download).performClick();
			// The selected row has vanished, so nothing is selected and the download answers with
			// MLMSG_427.
			waitFor("no selection, its row is gone", () -> alert(main.getString(R.string.MLMSG_427)));
			ShadowDialog.getLatestDialog().dismiss();
			row(list, "report.pdf");
			fs.findViewById(R.id.btn_file_download).performClick();
			// The remaining row names a file the server no longer has, so the refusal comes from
			// the server.
			waitFor("the server's answer", () -> alert("The file does not exist."));
			quit(c, fs, server);
		}
	}

	@Test
	public void captainDeletesForAll() throws Exception {
		try (StandIn server = new StandIn()) {
			ActivityController<? extends Activity> c = join(server.uri("alice", "room1"), "alice");
			Activity main = c.get();
			Peer bob = new Peer(server, "room1");
			View fs = openFileShare(main);
			ListView list = fs.findViewById(R.id.user_info_list);
			bob.upload("slides.ppt", bytes(3000));
			row(list, "slides.ppt");
			// alice entered the room first, so her row shows the delete button, and row 0 is the
			// only file.
			list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
			waitFor("the delete question", () -> alert("slides.ppt"));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// bob receives a DELINFO for the name, so the delete reaches the other members too.
			bob.waitFor("DELINFO", b64("slides.ppt"));
			waitFor("the row gone", () -> !text(list).contains("slides.ppt"));
			bob.close();
			quit(c, fs, server);
		}
	}

	/** The server closes the file-share socket before its 0x09, then resets it: each time the app connects that socket again (not the whiteboard's). */
	@Test
	public void fileShareSocketClosedEarlyIsReconnected() throws Exception {
		// Port 0 gives the proxy a free ephemeral port.
		try (StandIn server = new StandIn(); ServerSocket proxy = new ServerSocket(0)) {
			AtomicInteger dropped = new AtomicInteger();
			Thread t = new Thread(() -> {
				try {
					while (true) {
						Socket a = proxy.accept();
						// Each accepted connection gets its own thread, so one stalled socket does
						// not hold up the others.
						new Thread(() -> pass(a, server.cmdPort, dropped)).start();
					}
				} catch (IOException e) { }
			});
			t.setDaemon(true);
			t.start();
			// The server port appears Base64-encoded in the VOServerPort parameter, so the encoded
			// proxy port is swapped in and the app connects through the proxy.
			String uri = server.uri("alice", "room1").replace("VOServerPort=" + b64("" + server.cmdPort), "VOServerPort=" + b64("" + proxy.getLocalPort()));
			ActivityController<? extends Activity> c = join(uri, "alice");
			waitFor("a file-share socket at the server", () -> server.log.stream().anyMatch(l -> l.contains(" FS1")));
			// Exactly two drops before an FS1 reached the server means the app opened the
			// file-share socket a third time and that attempt went through.
			assertEquals(2, dropped.get());
			quit(c, null, server);
		}
	}

	/** Passes one of the app's sockets on to the server, except the first two file-share sockets: after its FS1 the first is closed, the second reset. */
	static void pass(Socket a, int port, AtomicInteger dropped) {
		try {
			String first = read(a.getInputStream());
			// Connections that close before sending a whole message are simply closed.
			if (first == null) { a.close(); return; }
			// The first dropped socket (count 1) gets linger off and closes normally. The second
			// (count 2) gets linger on with timeout 0, so close sends a reset instead.
			if (first.startsWith("FS1") && dropped.get() < 2) { a.setSoLinger(dropped.incrementAndGet() == 2, 0); a.close(); return; }
			Socket b = new Socket("127.0.0.1", port);
			// read stripped the '\t', so the first message is passed on with it added back.
			b.getOutputStream().write((first + "\t").getBytes(StandardCharsets.ISO_8859_1));
			new Thread(() -> {
				try {
					// Server-to-app bytes are copied on a separate thread while this thread copies
					// app-to-server, until either side ends.
					b.getInputStream().transferTo(a.getOutputStream());
				} catch (IOException e) { }
			}).start();
			a.getInputStream().transferTo(b.getOutputStream());
		} catch (IOException e) { }
	}
}
