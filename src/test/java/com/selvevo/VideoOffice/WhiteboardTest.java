package com.selvevo.VideoOffice;

import static com.selvevo.VideoOffice.MeetingTest.joinMeeting;
import static com.selvevo.VideoOffice.MeetingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.VideoOffice.host.Hand;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The whiteboard against the stand-in server, the other side being a member on plain sockets. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
	/** A member speaking the command protocol and the whiteboard frames (36-byte LE header, text or image body). */
	static final class Peer {
		final Socket cmd, wb;
		final String h;
		final DataInputStream in;
		long doc, page;	// the page its frames are about

		Peer(StandIn server, String name, String room) throws Exception {
			cmd = new Socket("127.0.0.1", server.cmdPort);
			cmd.getOutputStream().write(("CCA\b\b" + b64(name) + "\t").getBytes());
			h = read(cmd).split("\b")[1];
			cmd.getOutputStream().write(("CER\b" + h + "\b-1\b" + b64(room) + "\t").getBytes());
			while (!read(cmd).startsWith("SER")) ;
			wb = new Socket("127.0.0.1", server.cmdPort);
			wb.getOutputStream().write(("WS1\b" + h + "\t").getBytes());
			read(wb);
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
		waitFor("the board", () -> WBGlobal.g_DrawView != null && WBGlobal.g_DrawView.isShown() && WBGlobal.g_bDrawOk && WBGlobal.g_DrawView.GetDisplayRect() != null);
		return WBGlobal.g_DrawView;
	}

	/** View coordinates of page points: "x y x y ..." for Hand. */
	static String at(int... p) {
		RectF r = WBGlobal.g_DrawView.GetDisplayRect();
		float s = WBGlobal.g_DrawView.GetScale();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.length; i += 2) sb.append(r.left + p[i] * s + 0.5f * s).append(' ').append(r.top + p[i + 1] * s + 0.5f * s).append(' ');
		return sb.toString();
	}

	/** The colour the board shows at a page point (its drawings over its page), once the board has drawn itself. */
	static int seen(int x, int y) {
		View v = WBGlobal.g_DrawView;
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		int d = WBGlobal.g_DrawBitmap.getPixel(x, y);
		return Color.alpha(d) > 0x80 ? d : WBGlobal.g_bJpegOk ? WBGlobal.g_ImageBitmap.getPixel(x, y) : Color.WHITE;
	}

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

	@Test
	public void drawnStrokesGoOutAndComeInAtTheSamePlaceOnlyWithTheDrawRight() throws Exception {
		try (StandIn server = new StandIn()) {
			Peer bob = new Peer(server, "bob", "room1");	// the captain
			Activity main = joinMeeting(server, "alice", "room1");
			View v = board(main);

			Hand.stroke(v, at(100, 300, 300, 300));
			String[] wmt = bob.next("WMT");
			assertEquals("100 300", wmt[6] + " " + wmt[7]);
			for (String[] f = bob.next("WLT"); !f[8].equals("300"); ) f = bob.next("WLT");
			assertTrue(dark(seen(200, 300)));
			main.findViewById(R.id.btn_whiteboard_check).performClick();
			Hand.stroke(v, at(400, 400, 400, 400));
			assertEquals("400", bob.next("WCHK")[4]);
			main.findViewById(R.id.btn_whiteboard_eraser).performClick();
			Hand.stroke(v, at(200, 280, 200, 320));
			assertEquals("200", bob.next("WET")[5]);
			main.findViewById(R.id.btn_whiteboard_hand).performClick();
			Hand.stroke(v, at(500, 100, 520, 100));
			assertEquals("500", bob.next("WHP")[4]);

			bob.page = WBGlobal.g_nCurrPageID;
			bob.send("WMT", "1", bob.h, "", "0", "3", "600", "500", "True", "1");
			bob.send("WLT", "1", bob.h, "", "0", "3", "600", "500", "700", "500", "1");
			waitFor("bob's line on alice's board", () -> dark(seen(650, 500)));

			char[] rights = new char[34];
			Arrays.fill(rights, 'T');
			rights[6] = 'F';	// speakers may not draw on the whiteboard
			bob.cmd("CCRS\b1\b" + bob.h + "\b" + new String(rights));
			waitFor("the right taken", () -> !Global.g_MyAuthority.bWhiteboardDraw);
			Hand.stroke(v, at(100, 200, 300, 200));
			assertTrue(bob.quiet(1500, "WMT", "WLT", "WHP"));
			assertTrue(!dark(seen(200, 200)));
		}
	}

	@Test
	public void penColourWidthAndMaskGoWithTheNextStrokeAndClearAllEmptiesBothBoards() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			View v = board(main);

			main.findViewById(R.id.btn_whiteboard_color).performClick();
			ViewGroup grid = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
			grid.getChildAt(8).performClick();	// red
			main.findViewById(R.id.btn_whiteboard_stroke).performClick();
			dialog().findViewById(R.id.pen_stroke_line5).performClick();
			Hand.stroke(v, at(100, 300, 300, 300));
			String[] wmt = bob.next("WMT");
			assertEquals(Utility.ARGBtoRGB(Color.RED) + " 5 True", wmt[4] + " " + wmt[5] + " " + wmt[8]);
			assertEquals(Color.RED, seen(200, 300));

			main.findViewById(R.id.btn_whiteboard_maskpen).performClick();
			Hand.stroke(v, at(100, 400, 300, 400));
			assertEquals("False", bob.next("WMT")[8]);

			bob.page = WBGlobal.g_nCurrPageID;
			bob.send("WMT", "1", bob.h, "", "0", "3", "600", "500", "True", "9");
			bob.send("WLT", "1", bob.h, "", "0", "3", "600", "500", "700", "500", "9");
			waitFor("bob's line", () -> dark(seen(650, 500)));
			main.findViewById(R.id.btn_whiteboard_alleraser).performClick();
			bob.next("WINIT");
			assertTrue(Color.green(seen(200, 300)) > 200 && !dark(seen(650, 500)));
		}
	}

	@Test
	public void pagesComeWithTheirDrawingsAndChangeDeleteOnBothSides() throws Exception {
		try (StandIn server = new StandIn()) {
			Peer bob = new Peer(server, "bob", "room1");
			bob.send("MDRADPI", "1", bob.h, "", "");
			String[] mdpi = bob.next("MDPI");
			bob.doc = Long.parseLong(mdpi[3]);
			bob.page = Long.parseLong(mdpi[4]);
			bob.send("WMT", "1", bob.h, "", "0", "3", "100", "100", "True", "1");
			bob.send("WLT", "1", bob.h, "", "0", "3", "100", "100", "300", "100", "1");
			Activity main = joinMeeting(server, "alice", "room1");
			bob.cmd("CWS\b1\b" + bob.h + "\bDOCMIN\bS2");
			shownBoard();
			waitFor("bob's earlier line (MDWRDB…MDWRDE)", () -> dark(seen(200, 100)));

			main.findViewById(R.id.btn_show_list).performClick();
			dialog().findViewById(R.id.new_slide).performClick();
			long slide2 = Long.parseLong(bob.next("MDPI")[4]);
			assertEquals("" + slide2, bob.next("MDRCCDP")[4]);
			waitFor("slide 2 on alice's board", () -> WBGlobal.g_nCurrPageID == slide2 && !dark(seen(200, 100)));
			waitFor("not busy", () -> !Global.g_pSocketWBThread.IsBusy());
			main.findViewById(R.id.btn_prev).performClick();
			assertEquals("" + bob.page, bob.next("MDRCCDP")[4]);
			waitFor("slide 1 with its line", () -> WBGlobal.g_nCurrPageID == bob.page && dark(seen(200, 100)));

			bob.doc = 5001;
			bob.page = 5002;
			bob.send("MDDIB", "1", bob.h, "5001", Peer.b64("report.ppt"), "1", "2", bob.h, "", "", "", "1");
			bob.send("MDPI", "1", bob.h, "5001", "5002", Peer.b64("~page# 1"), "100", "2", bob.h, "1", "1", "0", "0");
			bob.send("MDDIE", "1", bob.h, "5001", Peer.b64("report.ppt"), "0", "1");
			waitFor("bob's document", () -> Global.g_pSocketWBThread.GetPageInfo(5002) != null);
			main.findViewById(R.id.btn_show_list).performClick();
			ListView list = dialog().findViewById(R.id.document_list);
			assertEquals(5, list.getCount());	// whiteboard, 2 slides, report.ppt and its page
			list.performItemClick(null, 4, 4);
			assertEquals("5002", bob.next("MDRCCDP")[4]);
			waitFor("the document's page", () -> WBGlobal.g_nCurrPageID == 5002);

			main.findViewById(R.id.btn_show_list).performClick();
			ListView list2 = dialog().findViewById(R.id.document_list);
			list2.getAdapter().getView(3, null, list2).findViewById(R.id.btn_delete).performClick();
			((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("5001", bob.next("MDDDI")[3]);
			main.findViewById(R.id.btn_show_list).performClick();
			ListView list3 = dialog().findViewById(R.id.document_list);
			list3.getAdapter().getView(2, null, list3).findViewById(R.id.btn_delete).performClick();
			((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("" + slide2, bob.next("MDDPI")[4]);
		}
	}

	@Test
	public void anInsertedImageIsUploadedShownAndServedToOthers() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			board(main);
			main.findViewById(R.id.btn_show_list).performClick();
			dialog().findViewById(R.id.insert_slide).performClick();
			Intent picker = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, picker.getAction());
			shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(400, 300))));

			String[] mdpi = bob.next("MDPI");
			assertEquals("2", mdpi[7]);
			bob.next("MPUOK");
			assertEquals(mdpi[4], bob.next("MDRCCDP")[4]);
			waitFor("the image on alice's board", () -> WBGlobal.g_bJpegOk && WBGlobal.g_nJpegWidth == 400 && Color.blue(seen(200, 150)) > 200);
			bob.page = Long.parseLong(mdpi[4]);
			bob.send("MDRPD", "1", bob.h, mdpi[3], mdpi[4]);
			String[] img = bob.next("IMAGE");
			assertEquals(mdpi[4], img[2]);
			assertTrue(Integer.parseInt(img[1]) > 166);
		}
	}

	@Test
	public void pinchAndDragZoomAndPanWithinLimitsAndTheOtherSideRotatesAndScrolls() throws Exception {
		try (StandIn server = new StandIn()) {
			Activity main = joinMeeting(server, "alice", "room1");
			Peer bob = new Peer(server, "bob", "room1");
			View v = board(main);
			bob.doc = 7001;
			bob.page = 7002;
			bob.send("MDDIB", "1", bob.h, "7001", Peer.b64("photo.jpg"), "1", "2", bob.h, "", "", "", "1");
			bob.send("MDPI", "1", bob.h, "7001", "7002", Peer.b64("photo.jpg"), "100", "2", bob.h, "1", "1", "0", "0");
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			try (java.io.FileInputStream f = new java.io.FileInputStream(jpeg(600, 400))) { f.transferTo(jpg); }
			bob.send(1, jpg.toByteArray());
			bob.send("MDRCCDP", "1", bob.h, "7001", "7002", "100");
			waitFor("bob's picture", () -> WBGlobal.g_bJpegOk && WBGlobal.g_nJpegWidth == 600);

			float fit = WBGlobal.g_DrawView.GetScale(), cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
			Hand.pinch(v, cx + " " + cy + " 200 400");
			assertTrue(WBGlobal.g_DrawView.GetScale() > fit * 1.5);
			Hand.pinch(v, cx + " " + cy + " 200 5000");
			assertEquals(WBGlobal.g_fMaxZoomRatio, WBGlobal.g_DrawView.GetScale(), 0.001);
			main.findViewById(R.id.btn_whiteboard_drag).performClick();
			float left = WBGlobal.g_DrawView.GetDisplayRect().left;
			Hand.stroke(v, (cx + 40) + " " + cy + " " + (cx - 40) + " " + cy);
			assertEquals(left - 80, WBGlobal.g_DrawView.GetDisplayRect().left, 10);
			Hand.pinch(v, cx + " " + cy + " 5000 200");
			assertEquals(Math.min(WBGlobal.g_fMinZoomRatio, fit), WBGlobal.g_DrawView.GetScale(), 0.001);
			assertTrue(bob.quiet(500, "WMT", "WLT"));	// no stray dot from the pinches

			Hand.pinch(v, cx + " " + cy + " 200 4000");
			bob.send("WSM", "1", bob.h, "", "300", "200");
			float s = WBGlobal.g_DrawView.GetScale();
			waitFor("scrolled to bob's point", () -> Math.abs(WBGlobal.g_DrawView.GetDisplayRect().left + 300 * s) < 2);
			bob.send("MDPRT", "1", bob.h, "7001", "7002", "90");
			waitFor("turned", () -> WBGlobal.g_nJpegWidth == 400 && WBGlobal.g_nJpegHeight == 600);
		}
	}
}
