/*
 * Sets up a meeting for the media tests. alice is the app, running with the host's devices; bob is
 * a member made of a command socket plus a video and an audio socket, each run by a Media thread.
 * join() logs bob in, reads his handle and opens his media sockets before he enters, then starts a
 * reader that collects his commands. until() is the one wait loop: it idles the main looper and
 * pumps surfaces until a condition holds or 90 s pass. level() and bars() turn played audio and
 * pictures into numbers the subclasses compare.
 */
package com.selvevo.VideoOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.selvevo.VideoOffice.host.Devices;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audio and video in a meeting, each job in a test class of its own (a JVM each): alice (the app, with the host's
 * camera and microphone) and bob, a member on plain sockets whose media sockets send back, as his, what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MediaTest {
	StandIn m_Server;
	Activity m_Main;
	/**
	 * bob's command socket; commands he sends go out through bobSends.
	 */
	Socket m_Bob;
	Media m_Video, m_Audio;
	/**
	 * The commands bob receives, without their tab, filled by the reader thread started in join.
	 */
	final List<String> m_Cmds = new CopyOnWriteArrayList<>();

	/** One of bob's media sockets: keeps the frames relayed to it and, while echo is on, sends each back as his. */
	static final class Media extends Thread {
		final Socket s;
		final boolean video;
		final int h;
		final List<byte[]> got = new CopyOnWriteArrayList<>();
		volatile boolean echo;

		Media(StandIn server, int h, boolean video) throws IOException {
			this.h = h;
			this.video = video;
			// Only audio echoes from the start, so alice hears bob's copy of her tone; a video
			// echo has to be turned on.
			echo = !video;
			s = new Socket("127.0.0.1", server.cmdPort);
			// Registers the socket under bob's handle before any frame is read.
			s.getOutputStream().write(((video ? "VS1\b" : "AS1\b") + h + "\t").getBytes());
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			int hs = video ? 18 : 16;
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				// Skips the server's reply up to its tab; frames follow.
				while (in.read() != '\t') { }
				for (int b; (b = in.read()) >= 0; ) {
					// Any byte other than this socket's marker is skipped, so reading finds its
					// place again at the next frame.
					if (b != (video ? 0xF2 : 0xF1)) continue;
					byte[] f = new byte[hs];
					f[0] = (byte) b;
					in.readFully(f, 1, hs - 1);
					// The payload length comes from the header: a 4-byte value at 1 for video, a
					// 2-byte value at 2 for audio. An audio header holding 320 gives a frame of
					// 336 bytes.
					f = Arrays.copyOf(f, hs + (video ? le(f, 1, 4) : le(f, 2, 2)));
					in.readFully(f, hs, f.length - hs);
					// A copy is kept before the sender field below is rewritten, so got holds the
					// frame as alice sent it.
					got.add(f.clone());
					// Writes h little-endian into the four bytes at 5 for video or 6 for audio, so
					// the echoed frame arrives as bob's.
					for (int i = 0; i < 4; i++) f[(video ? 5 : 6) + i] = (byte) (h >> (8 * i));
					if (echo) s.getOutputStream().write(f);
				}
			} catch (IOException e) { }
		}
	}

	static int le(byte[] b, int o, int n) {
		int v = 0;
		// Little-endian: bytes {0x40, 0x01} give 0x0140 = 320. Masking with 255 stops a negative
		// byte from spreading its sign bits.
		for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[o + i] & 255);
		return v;
	}

	/** Runs the main looper and the display's surfaces until cond holds. */
	void until(String what, BooleanSupplier cond) throws InterruptedException {
		// The limit is 90 s of wall clock, since the media threads run in real time while the
		// looper is stepped in 10 ms slices.
		for (long end = System.currentTimeMillis() + 90000; !cond.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Dialog d = ShadowDialog.getLatestDialog();
			// Surfaces of a showing dialog are pumped along with those of the main window.
			Devices.surfaces(m_Main.getWindow().getDecorView(), d != null && d.isShowing() ? d.getWindow().getDecorView() : null);
		}
	}

	void idle(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Measures wall-clock time, not looper time; until keeps the looper and surfaces running
		// meanwhile.
		until(ms + " ms", () -> System.currentTimeMillis() > end);
	}

	View view(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A view in a showing dialog takes precedence over one with the same id in the main
		// window.
		View v = d != null && d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
		return v != null ? v : m_Main.findViewById(id);
	}

	void bobSends(String... f) throws IOException {
		m_Bob.getOutputStream().write((String.join("\b", f) + "\t").getBytes());
	}

	boolean bobGot(String id, String field) {
		// The field must equal one of the split fields exactly, not merely appear inside one.
		return m_Cmds.stream().anyMatch(c -> c.startsWith(id + "\b") && Arrays.asList(c.split("\b")).contains(field));
	}

	/** The level of the last two seconds played once they match (within 5 %), else 0; loud ones carry the tone (the mixer's catch-up raises it a little). */
	double level() {
		List<double[]> p = Devices.played;
		if (p.size() < 2) return 0;
		double a = p.get(p.size() - 2)[1], b = p.get(p.size() - 1)[1];
		// Any loud entry must be within 30 of 440 in its third value.
		for (double[] f : p.subList(p.size() - 2, p.size())) if (f[1] > 300) assertEquals("the tone played", 440, f[2], 30);
		// For 2100 and 2000 the gap of 100 is under 105, so 2000 is returned; for 2100 and 1900
		// the gap of 200 is over 105, so the result is 0.
		return Math.abs(a - b) < 0.05 * Math.max(a, b) ? Math.min(a, b) : 0;
	}

	/** alice joins room1; bob logs in, opens his media sockets, then enters, so he gets the app's first key frame. */
	@Before
	public void join() throws Exception {
		// The host devices are installed before the app starts, so they are in place when it opens
		// its camera and microphone.
		Devices.install();
		m_Server = new StandIn();
		m_Main = MeetingTest.joinMeeting(m_Server, "alice", "room1");
		m_Bob = new Socket("127.0.0.1", m_Server.cmdPort);
		bobSends("CCA", "", Base64.encodeToString("bob".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		InputStream in = m_Bob.getInputStream();
		StringBuilder sco = new StringBuilder();
		// Reads the SCO reply byte by byte up to its tab; bob's handle is the second field.
		for (int c; (c = in.read()) != '\t'; ) sco.append((char) c);
		int h = Integer.parseInt(sco.toString().split("\b")[1]);
		m_Video = new Media(m_Server, h, true);
		m_Audio = new Media(m_Server, h, false);
		// The reader starts only after SCO has been read from the same stream, so the login reply
		// never lands in m_Cmds.
		Thread t = new Thread(() -> {
			StringBuilder sb = new StringBuilder();
			try {
				for (int c; (c = in.read()) >= 0; ) if (c != '\t') sb.append((char) c); else { m_Cmds.add(sb.toString()); sb.setLength(0); }
			} catch (IOException e) { }
		});
		t.setDaemon(true);
		t.start();
		// CER is sent last, after the media sockets exist, so bob is registered when the app sends
		// its first key frame.
		bobSends("CER", "" + h, "-1", Base64.encodeToString("room1".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		// bob has entered once alice's video view shows a tile for his handle.
		until("bob's tile", () -> Global.g_pVideoMain.GetChannelView(h) != null);
	}

	@After
	public void leave() throws IOException {
		if (m_Bob != null) m_Bob.close();
		// Closing the server ends the media sockets as well, so their threads stop.
		m_Server.close();
	}

	/** How many of the test picture's colour bars a picture shows along its middle row. */
	static int bars(Bitmap b) {
		int seen = 0;
		int[] bars = { 0xEBEBEB, 0xEBEB10, 0x10EBEB, 0x10EB10, 0xEB10EB, 0xEB1010, 0x1010EB, 0x101010 };
		for (int x = 0; x < b.getWidth(); x++)
			for (int k = 0, c = b.getPixel(x, b.getHeight() / 2); k < 8; k++)
				if (Math.abs(Color.red(c) - (bars[k] >> 16)) + Math.abs(Color.green(c) - (bars[k] >> 8 & 255)) + Math.abs(Color.blue(c) - (bars[k] & 255)) < 90)
					seen |= 1 << k;
		// Each table colour sets one bit when any middle-row pixel comes within a summed channel
		// distance of 90, so the count is of distinct colours seen, not of pixels.
		return Integer.bitCount(seen);
	}
}
