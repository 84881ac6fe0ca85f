package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.joinMeeting;
import static com.selvevo.VideoOffice.MeetingTest.peer;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.DesktopShare.DSGlobal;
import com.selvevo.VideoOffice.DesktopShare.DSImageView;
import com.selvevo.VideoOffice.DesktopShare.JpegHeader_05_50;
import com.selvevo.VideoOffice.host.ScreenCapture;
import com.selvevo.videooffice.standard.R;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Desktop sharing against the stand-in server: the app shares its screen, views a shared desktop, is controlled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenCapture.ShadowProjection.class)
public class DesktopShareTest {
	@After
	public void reset() {
		StartupParam.m_bUseMyDesktopSharing = false;
	}

	/** Waits while the host mirrors the app's screen into its projection. */
	static void waitFor(Activity act, String what, BooleanSupplier cond) throws InterruptedException {
		MeetingTest.waitFor(what, () -> {
			ScreenCapture.mirror(act.getWindow().getDecorView(), null);
			return cond.getAsBoolean();
		});
	}

	/** A desktop-share socket of the given user type (1 sharer, 2 viewer) on a channel; frames read go to the queue. */
	static Socket ds(StandIn server, int channel, int type, LinkedBlockingQueue<byte[]> frames) throws Exception {
		Socket s = new Socket("127.0.0.1", server.dsPort);
		s.getOutputStream().write(frame(1, type, 0, 0, channel, 0, 0, new byte[0]));
		Thread t = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] f = new byte[27];
					in.readFully(f);
					f = Arrays.copyOf(f, 27 + le(f, 12));
					in.readFully(f, 27, f.length - 27);
					frames.add(f);
				}
			} catch (Exception e) { }
		});
		t.setDaemon(true);
		t.start();
		return s;
	}

	static byte[] frame(int cmd, int type, int frameType, int imgType, int channel, int x, int y, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(27 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0xFF12).put((byte) cmd).put((byte) type).put((byte) frameType).put((byte) imgType);
		b.putInt(channel).putInt(data.length).putInt(x).putInt(y).put(new byte[3]).put(data);
		return b.array();
	}

	static int le(byte[] b, int o) {
		return ByteBuffer.wrap(b, o, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	static Bitmap screen(Activity act) {
		View root = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	/** Mean difference per colour channel of two pictures of the same size. */
	static double diff(Bitmap a, Bitmap b) {
		long sum = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				for (int sh = 0; sh < 24; sh += 8) sum += Math.abs(((a.getPixel(x, y) >> sh) & 0xFF) - ((b.getPixel(x, y) >> sh) & 0xFF));
		return sum / (3.0 * a.getWidth() * a.getHeight());
	}

	static void menu(Activity main, int title) {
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

	/** A picture with a red left half and a blue right half, as JPEG without its 623-byte header (Native.jpegCompress). */
	static byte[] tile(int w, int h) {
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < w * h; i++) {
			rgba[i * 4 + (i % w < w / 2 ? 0 : 2)] = (byte) 255;
			rgba[i * 4 + 3] = (byte) 255;
		}
		byte[] jpeg = new byte[w * h * 4 + 1024];
		int n = Native.jpegCompress(rgba, w, h, jpeg);
		return Arrays.copyOfRange(jpeg, 623, n);
	}

	/** An image frame from the sharer: the 11-byte sub-header (x, y in 64-pixel units, size, quality) and the data. */
	static byte[] image(int channel, int frameType, int imgType, int x, int y, int w, int h, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(11 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) x).put((byte) y).putShort((short) w).putShort((short) h).put((byte) 50).putInt(data.length).put(data);
		return frame(2, 1, frameType, imgType, channel, 0, 0, b.array());
	}

	static DSImageView imageView(View v) {
		if (v instanceof DSImageView) return (DSImageView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				DSImageView d = imageView(((ViewGroup) v).getChildAt(i));
				if (d != null) return d;
			}
		return null;
	}

	static boolean got(LinkedBlockingQueue<byte[]> frames, String text) {
		return frames.stream().anyMatch(f -> f[4] == 7 && new String(f, 27, f.length - 27).startsWith(text));
	}

	@Test
	public void viewSharedDesktop() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Socket bob = peer(server, "bob", "room1");
			int channel = Integer.parseInt(Global.g_RoomNO);
			bob.getOutputStream().write(("CDSS\b" + channel + "\b0\bYm9i\bSTART\b0\t").getBytes());
			waitFor(main, "alice viewing on the desktop-share port", () -> server.log.stream().anyMatch(l -> l.endsWith("viewer")));
			LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			Socket share = ds(server, channel, 1, frames);
			share.getOutputStream().write(image(channel, 1, 2, 0, 0, 192, 128, tile(192, 128)));
			DSImageView view = imageView(main.getWindow().getDecorView());
			waitFor(main, "the picture", () -> view.isShown() && view.GetImageBitmap() != null && view.GetImageBitmap() == DSGlobal.g_ImageBitmap);
			Bitmap picture = view.GetImageBitmap();
			assertEquals(192, picture.getWidth());
			assertTrue("red left", Color.red(picture.getPixel(40, 60)) > 240 && Color.blue(picture.getPixel(40, 60)) < 15);
			assertTrue("blue right", Color.blue(picture.getPixel(150, 60)) > 240 && Color.red(picture.getPixel(150, 60)) < 15);

			// a GIF tile of 2x1 pixels (green, white) at tile 1,1 goes through GifDecoder
			byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, (byte) 0x80, 0, 0, 0, (byte) 255, 0, (byte) 255, (byte) 255, (byte) 255,
					0x2C, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x44, 0x0A, 0, 0x3B };
			share.getOutputStream().write(image(channel, 2, 1, 1, 1, 2, 1, gif));
			waitFor(main, "the GIF tile", () -> picture.getPixel(64, 64) == Color.GREEN && picture.getPixel(65, 64) == Color.WHITE);

			share.close();	// the sharer leaves: SEXIT closes the view
			waitFor(main, "the view closed", () -> !view.isShown() && Global.g_pDesktopShareSidebar == null);
			bob.close();
		}
	}

	/** The host's part: the screen-capture consent the app asks for is given. */
	static void consent(Activity main) throws InterruptedException {
		Intent[] asked = new Intent[1];
		waitFor(main, "the screen-capture consent", () -> (asked[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertTrue(ScreenCapture.answer(main, asked[0]));
	}

	static byte[] mouse(int channel, int x, int y, int state) {
		byte[] f = frame(3, 2, 0, 0, channel, x, y, new byte[0]);
		f[24] = (byte) state;
		return f;
	}

	@Test
	public void remoteControlOfMyScreen() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			((ShadowViewRootImpl) Shadow.extract(main.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
			StartupParam.m_bUseMyDesktopSharing = true;
			Socket bob = peer(server, "bob", "room1");
			waitFor(main, "bob in alice's meeting", () -> MeetingTest.shows(main.getWindow().getDecorView(), "bob"));
			String bobH = server.log.stream().filter(l -> l.endsWith(" SCO")).reduce((a, b) -> b).get().split(" ")[1];
			bob.getOutputStream().write(("CRCR\b" + Global.g_RoomNO + "\bYWxpY2U=\b" + Global.g_MyTSockH + "\bYm9i\b" + bobH + "\t").getBytes());
			waitFor(main, "the remote-control question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			consent(main);

			int channel = Integer.parseInt(bobH);
			LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			Socket view = ds(server, channel, 2, frames);
			waitFor(main, "alice's screen at bob", () -> frames.stream().anyMatch(f -> f[4] == 2));
			View button = main.findViewById(R.id.btn_settins_menu);
			int[] at = new int[2];
			button.getLocationOnScreen(at);
			int x = at[0] + button.getWidth() / 2, y = at[1] + button.getHeight() / 2;
			view.getOutputStream().write(mouse(channel, x, y, 3));
			waitFor(main, "alice's cursor moved", () -> frames.stream().anyMatch(f -> f[4] == 6 && le(f, 16) == x && le(f, 20) == y));
			view.getOutputStream().write(mouse(channel, x, y, 1));
			view.getOutputStream().write(mouse(channel, x, y, 2));
			waitFor(main, "bob's click opened alice's menu", () -> Global.g_pSettingsMenu.IsOpen());
			view.close();
			bob.close();
		}
	}

	@Test
	public void shareMyScreen() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			StartupParam.m_bUseMyDesktopSharing = true;
			menu(main, R.string.MLMSG_280);
			consent(main);
			waitFor(main, "CDSS START", () -> server.log.stream().anyMatch(l -> l.contains("CDSS")));
			LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
			Socket bob = ds(server, Integer.parseInt(Global.g_RoomNO), 2, frames);
			byte[][] full = new byte[1][];
			waitFor(main, "a full frame", () -> {
				for (byte[] f; (f = frames.poll()) != null; ) if (f[4] == 2 && f[6] == 1) full[0] = f;
				return full[0] != null;
			});
			// sub-header: x, y, width, height, quality, size; then the JPEG without its 623-byte header
			byte[] f = full[0];
			int w = (f[29] & 0xFF) | (f[30] & 0xFF) << 8, h = (f[31] & 0xFF) | (f[32] & 0xFF) << 8, n = le(f, 34);
			assertEquals(50, f[33]);
			byte[] jpeg = new byte[623 + n];
			System.arraycopy(JpegHeader_05_50.Jpeg50Hdr, 0, jpeg, 0, 623);
			System.arraycopy(f, 38, jpeg, 623, n);
			jpeg[163] = (byte) (h >> 8); jpeg[164] = (byte) h; jpeg[165] = (byte) (w >> 8); jpeg[166] = (byte) w;
			Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			Bitmap shown = screen(main);
			assertEquals(shown.getWidth(), picture.getWidth());
			assertTrue("the picture is the app's screen", diff(picture, shown) < 8);

			menu(main, R.string.MLMSG_281);
			waitFor(main, "SEXIT to the viewer", () -> frames.stream().anyMatch(x -> x[4] == 7 && new String(x, 27, x.length - 27).startsWith("SEXIT")));
			waitFor(main, "CDSS STOP", () -> server.log.stream().filter(l -> l.contains("CDSS")).count() == 2);
			bob.close();
		}
	}
}
