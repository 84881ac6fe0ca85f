/*
 * Exercises desktop sharing in a joined meeting, with the test playing the other side through raw
 * sockets on the StandIn server's desktop-share port. These sockets speak a little-endian framed
 * protocol: frame builds the frames and ds reads them back. Each test joins as alice, turns on the
 * static StartupParam flags it needs, and drives menus, dialogs and touches. It polls with
 * waitFor, which mirrors the app's window into ScreenCapture again before every check. Text
 * commands travel as cmd 7 frames whose fields are separated by backspace and ended by a tab, and
 * got finds them. The last test checks SocketUtility.ReadTimeout on its own.
 */
package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.peer;
import static com.selvevo.VideoOffice.MeetingTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.DesktopShare.DSGlobal;
import com.selvevo.VideoOffice.DesktopShare.DSImageView;
import com.selvevo.VideoOffice.DesktopShare.JpegHeader_05_50;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.host.ScreenCapture;
import com.selvevo.videooffice.standard.R;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Desktop sharing against the stand-in server, the other side a socket on its desktop-share port: the app shares
 * its screen, views a shared desktop and asks for control of it, and is controlled after a remote-access grant.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenCapture.ShadowProjection.class)
public class DesktopShareTest {
	/**
	 * Controllers of every activity that join started, kept in start order so that end can tear
	 * them down newest first.
	 */
	private final List<ActivityController<? extends Activity>> m_Started = new ArrayList<>();

	/** As MeetingTest.joinMeeting, the main screen with the window focus, kept to be ended after the test. */
	Activity join(StandIn server, String name) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(server.uri(name, "room1")), RuntimeEnvironment.getApplication(), VideoOfficeIntro.class);
		// The launch passes through three activities. Each one is built, resumed and given window
		// focus, and the main looper then runs for three seconds of clock time. The intent it
		// started becomes the next one to build, and the third (index 2) is the main screen.
		for (int i = 0; i < 3; i++) {
			m_Started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().windowFocusChanged(true));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			if (i < 2) intent = shadowOf(m_Started.get(i).get()).getNextStartedActivity();
		}
		Activity main = m_Started.get(2).get();
		waitFor(main, "my name in the video tile", () -> shows(main.getWindow().getDecorView(), name));
		Global.g_bSystemExit = false;	// ending the main screen must not end the test JVM
		return main;
	}

	@After
	public void end() {
		// Each activity is paused, stopped and destroyed, newest first. A RuntimeException from
		// one is swallowed so the rest are still torn down.
		for (int i = m_Started.size() - 1; i >= 0; i--)
			try { m_Started.get(i).pause().stop().destroy(); } catch (RuntimeException e) { }
		// Tests set these static flags; resetting them keeps the next test from starting with
		// sharing or remote access on.
		StartupParam.m_bUseMyDesktopSharing = false;
		StartupParam.m_bSupportRemoteAccess = false;
	}

	/** Waits while the host mirrors the app's screen into its screen capture. */
	static void waitFor(Activity act, String what, BooleanSupplier cond) throws InterruptedException {
		MeetingTest.waitFor(what, () -> {
			ScreenCapture.mirror(act.getWindow().getDecorView(), null);
			return cond.getAsBoolean();
		});
	}

	/** The host's part: the screen-capture consent the app asks for is given. */
	static void consent(Activity main) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it saw, because a lambda cannot
		// assign a local variable.
		Intent[] asked = new Intent[1];
		waitFor(main, "the screen-capture consent", () -> (asked[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertTrue(ScreenCapture.answer(main, asked[0]));
	}

	/** A desktop-share socket of a user type (1 sharer, 2 viewer) on a channel; the frames it gets go to the queue. */
	static Socket ds(StandIn server, int channel, int type, LinkedBlockingQueue<byte[]> frames) throws Exception {
		Socket s = new Socket("127.0.0.1", server.dsPort);
		// The first frame, cmd 1 with empty data, announces the socket's user type and channel to
		// the server.
		s.getOutputStream().write(frame(1, type, 0, 0, channel, 0, 0, 0, new byte[0]));
		Thread t = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// Each frame is read as its 27-byte header, then the array is grown to 27 plus the
				// little-endian size at offset 12 and the data is read into the tail. For a size
				// of 5, the array becomes 32 bytes.
				for (byte[] f = new byte[27]; ; f = new byte[27]) {
					in.readFully(f);
					f = Arrays.copyOf(f, 27 + le(f, 12));
					in.readFully(f, 27, f.length - 27);
					frames.add(f);
				}
			} catch (Exception e) { }
		});
		// The thread is a daemon, so a reader still blocked on its socket cannot keep the JVM
		// alive; closing the socket ends its loop through the swallowed exception.
		t.setDaemon(true);
		t.start();
		return s;
	}

	/** 27-byte header (0xFF12, cmd, user type, frame type, image type, channel, size, x, y, state) and data. */
	static byte[] frame(int cmd, int type, int frameType, int imgType, int channel, int x, int y, int state, byte[] data) {
		// Offsets in the 27-byte header: magic 0-3, cmd 4, user type 5, frame type 6, image type
		// 7, channel 8-11, data size 12-15, x 16-19, y 20-23, state 24, and two zero bytes at
		// 25-26. The tests index these offsets directly, such as f[4] for the command.
		ByteBuffer b = ByteBuffer.allocate(27 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0xFF12).put((byte) cmd).put((byte) type).put((byte) frameType).put((byte) imgType);
		b.putInt(channel).putInt(data.length).putInt(x).putInt(y).put((byte) state).put(new byte[2]).put(data);
		return b.array();
	}

	static byte[] text(int channel, String text) {
		// A text command is cmd 7 from user type 1, with the text as data bytes in the platform
		// charset.
		return frame(7, 1, 0, 0, channel, 0, 0, 0, text.getBytes());
	}

	/** The fields of the first text command of that name that came (without the tab), or null. */
	static String[] got(LinkedBlockingQueue<byte[]> frames, String name) {
		// Only cmd 7 frames count. The data is read from offset 27 to one byte short of the end,
		// which drops the final tab, and is split on backspace so that element 0 is the command
		// name. Frames are searched in arrival order, so a repeated command yields its first copy.
		return frames.stream().filter(f -> f[4] == 7).map(f -> new String(f, 27, f.length - 28).split("\b"))
				.filter(f -> f[0].equals(name)).findFirst().orElse(null);
	}

	static int le(byte[] b, int o) {
		// Reads a little-endian 32-bit int at offset o, the form the frame header uses for its
		// numbers.
		return ByteBuffer.wrap(b, o, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/** An image frame from the sharer: the 11-byte tile header (x, y in 64-pixel units, width, height, quality, size), the data. */
	static byte[] image(int channel, int frameType, int imgType, int x, int y, int w, int h, byte[] data) {
		// The tile header holds x and y as single bytes, width and height as 16-bit values,
		// quality fixed at 50, and a 32-bit data size. So the data starts at frame offset 38 (27 +
		// 11), where shareMyScreen reads it.
		ByteBuffer b = ByteBuffer.allocate(11 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) x).put((byte) y).putShort((short) w).putShort((short) h).put((byte) 50).putInt(data.length).put(data);
		return frame(2, 1, frameType, imgType, channel, 0, 0, 0, b.array());
	}

	/** A red left half and a blue right half, as JPEG without its 623-byte header (Native.jpegCompress, quality 50). */
	static byte[] redBlue(int w, int h) {
		// Each pixel gets four RGBA bytes. Columns below w/2 set byte 0 (red), the rest set byte 2
		// (blue), and alpha is 255. For w = 192, columns 0 to 95 are red and 96 to 191 are blue.
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < w * h; i++) {
			rgba[i * 4 + (i % w < w / 2 ? 0 : 2)] = (byte) 255;
			rgba[i * 4 + 3] = (byte) 255;
		}
		// The output buffer is sized at four bytes per pixel plus 1024. jpegCompress returns the
		// encoded length, and the copy starts past the 623-byte header that the viewer adds back.
		byte[] jpeg = new byte[w * h * 4 + 1024];
		return Arrays.copyOfRange(jpeg, 623, Native.jpegCompress(rgba, w, h, jpeg));
	}

	static void menu(Activity main, int title) {
		// Opens the slider menu and renders each row through the adapter to read its title,
		// because rows are matched by their shown text rather than by id.
		main.findViewById(R.id.btn_settins_menu).performClick();
		ListView list = main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(R.id.title);
			if (t != null && t.getText().toString().equals(main.getString(title))) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + main.getString(title));
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same moment, so each call makes a separate event with
		// no meta state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void shareMyScreen() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = join(server, "alice");
			StartupParam.m_bUseMyDesktopSharing = true;
			menu(main, R.string.MLMSG_280);
			consent(main);
			waitFor(main, "CDSS START", () -> server.log.stream().anyMatch(l -> l.contains("CDSS")));
			LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			// Sharing runs on the meeting's room number as the desktop-share channel, and bob
			// joins it as a viewer (type 2).
			int channel = Integer.parseInt(Global.g_RoomNO);
			Socket bob = ds(server, channel, 2, frames);
			// A cmd 2 (image) frame with frame type 1 at offset 6 is taken as the full frame; the
			// lines below read its tile header from offset 27.
			waitFor(main, "a full frame", () -> frames.stream().anyMatch(f -> f[4] == 2 && f[6] == 1));
			byte[] f = frames.stream().filter(x -> x[4] == 2 && x[6] == 1).findFirst().get();
			// the viewer's part: the header for the tile's quality goes back in front, with the tile's size
			int w = (f[29] & 0xFF) | (f[30] & 0xFF) << 8, h = (f[31] & 0xFF) | (f[32] & 0xFF) << 8, n = le(f, 34);
			assertEquals(50, f[33]);
			byte[] jpeg = Arrays.copyOf(JpegHeader_05_50.Jpeg50Hdr, 623 + n);
			System.arraycopy(f, 38, jpeg, 623, n);
			// The tile's height and width go big-endian into bytes 163 to 166 of the copied header
			// before decoding.
			jpeg[163] = (byte) (h >> 8); jpeg[164] = (byte) h; jpeg[165] = (byte) (w >> 8); jpeg[166] = (byte) w;
			Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			View root = main.getWindow().getDecorView();
			// The app's screen is drawn into a bitmap of the decor view's size, to compare it
			// pixel by pixel with the decoded picture.
			Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shown));
			assertEquals(shown.getWidth(), picture.getWidth());
			long sum = 0;	// mean difference per colour channel
			// The blue, green and red of each pixel are compared (shifts 0, 8 and 16, leaving
			// alpha out). So the bound 8 * 3 * w * h allows a mean difference below 8 per channel;
			// for a 100 by 100 tile, that bound is 240000.
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					for (int sh = 0; sh < 24; sh += 8) sum += Math.abs((picture.getPixel(x, y) >> sh & 0xFF) - (shown.getPixel(x, y) >> sh & 0xFF));
			assertTrue("the picture is the app's screen", sum < 8 * 3L * w * h);

			// the viewer asks for control (CRR): alice allows it, the answer comes back to her too (SRRR); CRRL ends it
			StartupParam.m_bSupportRemoteAccess = true;
			// Field 1 of the server's SOK reply is taken as alice's own id, used in the CRR and
			// CRRL that bob sends.
			String me = got(frames, "SOK")[1];
			bob.getOutputStream().write(text(channel, "CRR\bYm9i\b" + me + "\t"));
			waitFor(main, "the control question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Both must hold: alice's sharing has gone into capture mode, and the SRRR answer has
			// reached bob's socket.
			waitFor(main, "alice under control", () -> Global.g_pMyDesktopSharing.IsCaptureMode() && got(frames, "SRRR") != null);
			bob.getOutputStream().write(text(channel, "CRRL\bYm9i\b" + me + "\t"));
			waitFor(main, "control given back", () -> !Global.g_pMyDesktopSharing.IsCaptureMode());

			menu(main, R.string.MLMSG_281);
			waitFor(main, "SEXIT at the viewer", () -> got(frames, "SEXIT") != null);
			// Exactly two CDSS lines must be in the log: the start seen earlier and now the stop.
			waitFor(main, "CDSS STOP", () -> server.log.stream().filter(l -> l.contains("CDSS")).count() == 2);
			bob.close();
		}
	}

	@Test
	public void viewAndAskForControl() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = join(server, "alice");
			StartupParam.m_bSupportRemoteAccess = true;
			Socket bob = peer(server, "bob", "room1");
			int channel = Integer.parseInt(Global.g_RoomNO);
			// Bob announces a share START on alice's room channel with a raw CDSS command; a log
			// line ending in viewer shows that alice has begun viewing.
			bob.getOutputStream().write(("CDSS\b" + channel + "\b0\bYm9i\bSTART\b0\t").getBytes());
			waitFor(main, "alice viewing", () -> server.log.stream().anyMatch(l -> l.endsWith("viewer")));
			LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			// This socket plays the sharer (type 1): it feeds tiles and text commands and receives
			// whatever the viewer sends.
			Socket share = ds(server, channel, 1, frames);
			// A full frame (frame type 1, image type 2) at tile 0,0 of 192 by 128, carrying the
			// redBlue JPEG data without its header.
			share.getOutputStream().write(image(channel, 1, 2, 0, 0, 192, 128, redBlue(192, 128)));
			DSImageView view = main.findViewById(R.id.ds_image);
			// The bitmap must be the same object as DSGlobal.g_ImageBitmap, so that later tiles
			// drawn into the shared bitmap show up in picture.
			waitFor(main, "the picture", () -> view.isShown() && view.GetImageBitmap() != null && view.GetImageBitmap() == DSGlobal.g_ImageBitmap);
			Bitmap picture = view.GetImageBitmap();
			assertEquals(192, picture.getWidth());
			assertTrue("red left", Color.red(picture.getPixel(40, 60)) > 240 && Color.blue(picture.getPixel(40, 60)) < 15);
			assertTrue("blue right", Color.blue(picture.getPixel(150, 60)) > 240 && Color.red(picture.getPixel(150, 60)) < 15);
			// a GIF tile of 2x1 pixels (green, white) at tile 1,1 goes through GifDecoder
			byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, (byte) 0x80, 0, 0, 0, (byte) 255, 0, (byte) 255, (byte) 255, (byte) 255,
					0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x44, 0x0A, 0, 0x3B };
			share.getOutputStream().write(image(channel, 2, 1, 1, 1, 2, 1, gif));
			// Tile coordinates are in 64-pixel units, so tile 1,1 lands at pixel 64,64. picture is
			// polled in place because it is the same shared bitmap.
			waitFor(main, "the GIF tile", () -> picture.getPixel(64, 64) == Color.GREEN && picture.getPixel(65, 64) == Color.WHITE);

			View control = main.findViewById(R.id.ds_control);
			control.performClick();
			// Tapping the control button makes the viewer send SRR. Its fields 1 and 2 are sent
			// back in CRRR, with TRUE as the grant.
			waitFor(main, "SRR at the sharer", () -> got(frames, "SRR") != null);
			String[] srr = got(frames, "SRR");
			share.getOutputStream().write(text(channel, "CRRR\b" + srr[1] + "\b" + srr[2] + "\bTRUE\t"));
			waitFor(main, "control granted", view::isCaptureMode);
			// a drag moves the sharer's cursor; a typed letter goes out as key down and up
			touch(view, MotionEvent.ACTION_DOWN, 50, 50);
			touch(view, MotionEvent.ACTION_MOVE, 90, 70);
			touch(view, MotionEvent.ACTION_UP, 90, 70);
			// This expects a cmd 3 frame with state 3 at offset 24 and a positive x at offset 16.
			waitFor(main, "the mouse move at the sharer", () -> frames.stream().anyMatch(f -> f[4] == 3 && f[24] == 3 && le(f, 16) > 0));
			((TextView) main.findViewById(R.id.ds_input)).setText("a");
			// Exactly two cmd 4 frames with 65 in the x field are expected, one for the key down
			// and one for the up.
			waitFor(main, "the key at the sharer", () -> frames.stream().filter(f -> f[4] == 4 && le(f, 16) == 65).count() == 2);
			control.performClick();
			// A second tap gives control back: SRRL goes to the sharer, and the view leaves
			// capture mode.
			waitFor(main, "SRRL at the sharer", () -> got(frames, "SRRL") != null && !view.isCaptureMode());
			share.getOutputStream().write(text(channel, "CARRL\b" + srr[1] + "\b" + srr[2] + "\t"));
			waitFor(main, "the end of remote control told", () -> ShadowDialog.getLatestDialog() != null
					&& shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.DSMSG_15)));

			share.close();	// the sharer leaves: SEXIT closes the view
			// Closing the sharer's socket must both hide the image view and clear the sidebar
			// global.
			waitFor(main, "the view closed", () -> !view.isShown() && Global.g_pDesktopShareSidebar == null);
			bob.close();
		}
	}

	@Test
	public void remoteControlOfMyScreen() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = join(server, "alice");
			StartupParam.m_bUseMyDesktopSharing = true;
			Socket bob = peer(server, "bob", "room1");
			waitFor(main, "bob in alice's meeting", () -> shows(main.getWindow().getDecorView(), "bob"));
			// Bob's handle is field 1 of the latest log line ending in " SCO"; reduce keeps the
			// last matching line.
			String bobH = server.log.stream().filter(l -> l.endsWith(" SCO")).reduce((a, b) -> b).get().split(" ")[1];
			// The CRCR names alice by her room and socket handle and carries bob's handle last, as
			// the remote-control request on bob's behalf.
			bob.getOutputStream().write(("CRCR\b" + Global.g_RoomNO + "\bYWxpY2U=\b" + Global.g_MyTSockH + "\bYm9i\b" + bobH + "\t").getBytes());
			waitFor(main, "the remote-control question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			consent(main);
			// After the yes and the screen-capture consent, the server must have sent SRET to
			// bob's handle.
			waitFor(main, "SRET 2 to bob", () -> server.log.stream().anyMatch(l -> l.equals("-> " + bobH + " SRET")));

			// bob views on the channel of his own handle, moves alice's cursor onto her menu button and clicks
			int channel = Integer.parseInt(bobH);
			LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			Socket view = ds(server, channel, 2, frames);
			waitFor(main, "alice's screen at bob", () -> frames.stream().anyMatch(f -> f[4] == 2));
			View button = main.findViewById(R.id.btn_settins_menu);
			int[] at = new int[2];
			button.getLocationOnScreen(at);
			// The centre of the menu button, in screen coordinates, is where bob's cursor frames
			// point.
			int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;
			// A cmd 3 frame with state 3 moves the cursor; the app must answer with a cmd 6 frame
			// carrying the same x and y at offsets 16 and 20.
			view.getOutputStream().write(frame(3, 2, 0, 0, channel, x, y, 3, new byte[0]));
			waitFor(main, "alice's cursor moved", () -> frames.stream().anyMatch(f -> f[4] == 6 && le(f, 16) == x && le(f, 20) == y));
			// States 1 and 2 then follow at the same point. The settings menu being open shows
			// that they acted as a click on the button.
			view.getOutputStream().write(frame(3, 2, 0, 0, channel, x, y, 1, new byte[0]));
			view.getOutputStream().write(frame(3, 2, 0, 0, channel, x, y, 2, new byte[0]));
			waitFor(main, "bob's click opened alice's menu", () -> Global.g_pSettingsMenu.IsOpen());
			view.close();
			bob.close();
		}
	}

	@Test
	public void aReadThatTimesOutReportsTheBytesItGot() throws Exception {
		// The static close flag is cleared first, so that a value left by another test cannot
		// affect the read.
		Global.g_bWantClose = false;
		try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
				SocketChannel client = SocketChannel.open(server.getLocalAddress()); SocketChannel app = server.accept()) {
			client.write(ByteBuffer.wrap(new byte[] { 1, 2, 3 }));
			app.configureBlocking(false);
			byte[] buffer = new byte[5];
			// Only 3 of the 5 requested bytes are ever sent. So the call must stop after its 300
			// timeout and return the count it got, with those bytes already at the start of the
			// buffer.
			assertEquals(3, SocketUtility.ReadTimeout(app, null, buffer, 5, 300));
			assertEquals(3, buffer[2]);
		}
	}
}
