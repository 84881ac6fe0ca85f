package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;

import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.VideoOffice.host.Hand;
import com.selvevo.videooffice.standard.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Whiteboard tests' ground: the stand-in server, the other side being a member on plain sockets. One test class per job, each in its own JVM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WhiteboardTest {
	/** A member speaking the command protocol and the whiteboard frames (36-byte LE header, text or image body). */
	static final class Peer {
		final Socket cmd, wb;
		final String h;
		final DataInputStream in;
		long doc, page;	// the page its frames are about

		/**
		 * Command messages are fields joined by 0x08 and ended by 0x09. The login reply's second
		 * field is the handle that the room entry and WS1 name the member by, and replies are
		 * skipped until the one starting with SER.
		 */
		Peer(StandIn server, String name, String room) throws Exception {
			cmd = new Socket("127.0.0.1", server.cmdPort);
			cmd.getOutputStream().write(("CCA\b\b" + b64(name) + "\t").getBytes());
			h = read(cmd).split("\b")[1];
			cmd.getOutputStream().write(("CER\b" + h + "\b-1\b" + b64(room) + "\t").getBytes());
			while (!read(cmd).startsWith("SER")) ;
			wb = new Socket("127.0.0.1", server.cmdPort);
			wb.getOutputStream().write(("WS1\b" + h + "\t").getBytes());
			read(wb);
			// Whiteboard reads time out after 30 s, so a frame that never comes fails the test
			// with SocketTimeoutException rather than hanging it.
			wb.setSoTimeout(30000);
			in = new DataInputStream(wb.getInputStream());
		}

		static String b64(String s) { return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP); }

		static String read(Socket s) throws Exception {
			StringBuilder sb = new StringBuilder();
			for (int c; (c = s.getInputStream().read()) != '\t'; ) sb.append((char) c);
			return sb.toString();
		}

		void cmd(String text) throws Exception { cmd.getOutputStream().write((text + "\t").getBytes()); }

		void send(int type, byte[] body) throws Exception {
			byte[] fr = new byte[36 + body.length];
			// Nine little-endian 32-bit values: two fixed marks, type (1 image, 3 text), sender
			// handle, body length, 1 for images or else 3, then 1 where the server puts the room
			// number, then document and page. Only the low 32 bits of each value are written.
			long[] v = { 0x5989, 0xFF03, type, Long.parseLong(h), body.length, type == 1 ? 1 : 3, 1, doc, page };
			for (int i = 0; i < 36; i++) fr[i] = (byte) (v[i / 4] >> (8 * (i % 4)));
			System.arraycopy(body, 0, fr, 36, body.length);
			OutputStream out = wb.getOutputStream();
			out.write(fr);
		}

		void send(String... f) throws Exception { send(3, (String.join("\b", f) + "\t").getBytes(StandardCharsets.ISO_8859_1)); }

		/** The next frame whose command is one of cmds ("IMAGE" for an image frame: its size), others skipped. */
		String[] next(String... cmds) throws Exception {
			while (true) {
				byte[] hd = new byte[36];
				in.readFully(hd);
				int[] v = new int[9];
				for (int i = 0; i < 36; i++) v[i / 4] |= (hd[i] & 0xFF) << (8 * (i % 4));
				byte[] body = new byte[v[4]];
				in.readFully(body);
				// A text body's last byte, the 0x09, is dropped before splitting. An image frame
				// becomes {"IMAGE", body length, page id}.
				String[] f = v[2] == 1 ? new String[] { "IMAGE", "" + v[4], "" + v[8] } : new String(body, 0, Math.max(0, body.length - 1), StandardCharsets.ISO_8859_1).split("\b");
				if (Arrays.asList(cmds).contains(f[0])) return f;
			}
		}

		/** True when none of cmds comes within ms. */
		boolean quiet(int ms, String... cmds) throws Exception {
			wb.setSoTimeout(ms);
			try { next(cmds); return false; } catch (SocketTimeoutException e) { return true; } finally { wb.setSoTimeout(30000); }
		}
	}

	/** Into the board mode by its button; returns the board once its page is ready to draw on. */
	static View board(Activity main) throws Exception {
		main.findViewById(R.id.btn_mode_whiteboard).performClick();
		return shownBoard();
	}

	static View shownBoard() throws Exception {
		// The board counts as ready only once a display rectangle exists, because at() needs it.
		waitFor("the board", () -> WBGlobal.g_DrawView != null && WBGlobal.g_DrawView.isShown() && WBGlobal.g_bDrawOk && WBGlobal.g_DrawView.GetDisplayRect() != null);
		return WBGlobal.g_DrawView;
	}

	/** View coordinates of page points: "x y x y ..." for Hand. */
	static String at(int... p) {
		RectF r = WBGlobal.g_DrawView.GetDisplayRect();
		float s = WBGlobal.g_DrawView.GetScale();
		StringBuilder sb = new StringBuilder();
		// Display left/top plus point times scale, plus half a scale to land mid-pixel. With left
		// 10, top 20 and scale 2, the point (100, 300) becomes (211, 621).
		for (int i = 0; i < p.length; i += 2) sb.append(r.left + p[i] * s + 0.5f * s).append(' ').append(r.top + p[i + 1] * s + 0.5f * s).append(' ');
		return sb.toString();
	}

	/** The colour the board shows at a page point (its drawings over its page), once the board has drawn itself. */
	static int seen(int x, int y) {
		View v = WBGlobal.g_DrawView;
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		int d = WBGlobal.g_DrawBitmap.getPixel(x, y);
		// The drawing layer wins where its alpha is above 0x80; otherwise the page image shows if
		// one loaded, else white.
		return Color.alpha(d) > 0x80 ? d : WBGlobal.g_bJpegOk ? WBGlobal.g_ImageBitmap.getPixel(x, y) : Color.WHITE;
	}

	/**
	 * Dark means the channels average below 160: black counts, white (255 each) does not.
	 */
	static boolean dark(int c) { return Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 160; }

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static File jpeg(int w, int h) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		File f = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, out); }
		return f;
	}
}
