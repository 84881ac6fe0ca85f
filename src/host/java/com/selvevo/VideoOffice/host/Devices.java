/*
 * Fakes the phone hardware the app uses under Robolectric. install() resets shared state and
 * registers two camera infos, a microphone source and a listener on speaker data, while
 * surfaces(), key() and drag() are driven by the host for windows and input. The Clock paces both
 * microphone reads and DeviceSpeaker's blocking writes to real time. heard() gathers speaker bytes
 * into one-second blocks that a single background thread reduces to RMS and a dominant frequency.
 * DeviceCamera runs a feeder thread that builds frames with picture() and posts them to the main
 * looper.
 */
package com.selvevo.VideoOffice.host;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's devices and no more: the display's surfaces for SurfaceViews, hardware keys, the system's drag
 * and drop; a back (id 0) and a front (id 1) camera that feed the preview callback a moving test picture
 * (colour bars, upright on the front camera, lying on the back one, with a white square crossing them) in
 * NV21 at the preview size and rate set in the parameters; a microphone giving a tone (env TONE, Hz, default
 * 440) that swells three times a second as speech would (Speex's VBR takes a steady tone for background
 * noise); a speaker that plays in real time and sums up each second written to it (RMS and dominant
 * frequency), printed and kept in {@link #played}.
 */
public final class Devices {
	/** The surface size of each SurfaceView the display has given one. */
	private static final Map<SurfaceView, Point> s_Surfaces = new WeakHashMap<>();
	/** One entry a played second: {second, rms, dominant Hz}. */
	public static final List<double[]> played = new CopyOnWriteArrayList<>();
	private static final int[][] BARS = { { 235, 235, 235 }, { 235, 235, 16 }, { 16, 235, 235 }, { 16, 235, 16 },
			{ 235, 16, 235 }, { 235, 16, 16 }, { 16, 16, 235 }, { 16, 16, 16 } };
	/**
	 * One daemon thread, so seconds reach played in the order they were heard and the thread never
	 * keeps the JVM alive.
	 */
	private static final ExecutorService s_Figure = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "speaker figure"); t.setDaemon(true); return t; });
	/**
	 * The second being filled, sized to the current sample rate; s_nFill counts the samples set so
	 * far.
	 */
	private static short[] s_Second = new short[0];
	private static int s_nFill = 0, s_nSecond = 0;

	public static void install() {
		played.clear();
		s_nSecond = s_nFill = 0;
		s_Surfaces.clear();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		double hz = Double.parseDouble(System.getenv().getOrDefault("TONE", "440"));
		// One clock for all recordings, so the sample count, and with it the tone's phase, carries
		// on from one read to the next.
		Clock mic = new Clock();
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				int rate = rec.getSampleRate();
				for (int i = 0; i + 1 < size; i += 2) {
					double t = (double) (mic.n + i / 2) / rate;
					// Time comes from the running sample count (at 8000 Hz sample 4000 is t = 0.5
					// s); the envelope swings the peak between 1600 and 8000 three times a second.
					short s = (short) Math.round(8000 * (0.6 + 0.4 * Math.sin(6 * Math.PI * t)) * Math.sin(2 * Math.PI * hz * t));
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
				// Blocks until the samples just produced are due, so reads return at the pace a
				// real microphone fills them.
				mic.play(size / 2, 0, rate);
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener(Devices::heard);
	}

	/**
	 * The display's part for SurfaceViews: a view shown with a size gets its surface (surfaceCreated, then
	 * surfaceChanged on each new size), and loses it (surfaceDestroyed) once hidden or gone from the windows.
	 */
	public static void surfaces(View... roots) {
		Map<SurfaceView, Point> shown = new HashMap<>();
		for (View r : roots) if (r != null) find(r, shown);
		// Views gone from the windows lose their surface first; keys and callbacks are copied
		// because entries change while looping.
		for (SurfaceView v : new ArrayList<>(s_Surfaces.keySet()))
			if (!shown.containsKey(v)) {
				SurfaceHolder h = v.getHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().getCallbacks())) cb.surfaceDestroyed(h);
				s_Surfaces.remove(v);
			}
		shown.forEach((v, size) -> {
			Point old = s_Surfaces.put(v, size);
			// An unchanged size sends nothing, a new view gets surfaceCreated then surfaceChanged,
			// and a resized one only surfaceChanged.
			if (size.equals(old)) return;
			SurfaceHolder h = v.getHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<>(((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder().getCallbacks())) {
				if (old == null) cb.surfaceCreated(h);
				cb.surfaceChanged(h, PixelFormat.RGBA_8888, size.x, size.y);
			}
		});
	}

	/** A hardware key (e.g. VOLUME_DOWN) pressed and released on the window in front. */
	public static void key(Window.Callback front, String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		long t = SystemClock.uptimeMillis();
		front.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		front.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
	}

	/**
	 * Drag and drop: a long press on the tile in from (the app starts its drag with that view as its local
	 * state), then the system's part, the drag events through the window, dropped on the middle of to.
	 */
	public static void drag(View from, View to) {
		Map<SurfaceView, Point> tiles = new HashMap<>();
		find(from, tiles);
		// The long press goes to the first SurfaceView inside from, else to from itself.
		View v = tiles.isEmpty() ? from : tiles.keySet().iterator().next();
		v.performLongClick();
		int[] at = new int[2];
		to.getLocationInWindow(at);
		float x = at[0] + to.getWidth() / 2f, y = at[1] + to.getHeight() / 2f;
		for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
			to.getRootView().dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, v, null, null, null, null, action != DragEvent.ACTION_DRAG_STARTED));
	}

	private static void find(View v, Map<SurfaceView, Point> shown) {
		// A hidden or detached subtree is skipped, and a SurfaceView with zero width or height
		// counts as not shown.
		if (!v.isShown() || !v.isAttachedToWindow()) return;
		if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0) shown.put((SurfaceView) v, new Point(v.getWidth(), v.getHeight()));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), shown);
	}

	/** Real time of a stream of samples: play() waits until all but the samples allowed ahead have passed. */
	static final class Clock {
		/**
		 * t0 is the nanoTime at which sample 0 is due, n the samples counted so far.
		 */
		long t0 = 0, n = 0;

		synchronized void play(int samples, long ahead, int rate) {
			long now = System.nanoTime();
			// A stream more than 200 ms behind restarts from now instead of rushing to catch up.
			if (t0 == 0 || now - t0 - n * 1000000000L / rate > 200000000L) t0 = now - n * 1000000000L / rate;	// (re)started
			n += samples;
			// Sleeps until sample n minus ahead is due: at 16000 Hz with t0 just set, 1600 samples
			// and ahead 0 wait 100 ms.
			long ms = (t0 + (n - ahead) * 1000000000L / rate - now) / 1000000;
			if (ms > 0) try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
	}

	private static synchronized void heard(AudioTrack track, byte[] b, AudioFormat fmt) {
		int rate = fmt.getSampleRate() > 0 ? fmt.getSampleRate() : 16000;
		// A format without a rate is taken as 16000 Hz, and a rate change discards the partly
		// filled second.
		if (s_Second.length != rate) { s_Second = new short[rate]; s_nFill = 0; }
		for (int i = 0; i + 1 < b.length; i += 2) {
			// The low byte is masked to 0..255 and the high byte keeps its sign, rebuilding the
			// signed little-endian sample.
			s_Second[s_nFill++] = (short) ((b[i] & 255) | (b[i + 1] << 8));
			if (s_nFill < rate) continue;
			// Copied before reuse, as the buffer refills while the background task still reads
			// this second.
			short[] sec = s_Second.clone();
			int n = ++s_nSecond;
			Date at = new Date();
			s_nFill = 0;
			s_Figure.execute(() -> {	// summed up away from the app's audio thread
				double sum = 0;
				for (short s : sec) sum += (double) s * s;
				double[] f = { n, Math.sqrt(sum / rate), dominant(sec, rate) };
				played.add(f);
				System.out.printf("host: speaker, second %d (%tT): rms %.0f, %.0f Hz%n", n, at, f[1], f[2]);
			});
		}
	}

	/** The strongest frequency of a second of samples (FFT of the first 2^k of them). */
	private static double dominant(short[] s, int rate) {
		int n = Integer.highestOneBit(s.length);
		double[] re = new double[n], im = new double[n];
		// Bit-reversed order for an in-place radix-2 FFT: shifting the reversed index right by
		// leading zeros of n plus one keeps log2(n) bits, e.g. 29 for n = 8.
		for (int i = 0; i < n; i++) re[Integer.reverse(i) >>> Integer.numberOfLeadingZeros(n) + 1] = s[i];
		for (int len = 2; len <= n; len <<= 1)
			for (int i = 0; i < n; i += len)
				for (int k = 0; k < len / 2; k++) {
					double a = -2 * Math.PI * k / len, c = Math.cos(a), d = Math.sin(a);
					int p = i + k, q = p + len / 2;
					double xr = re[q] * c - im[q] * d, xi = re[q] * d + im[q] * c;
					re[q] = re[p] - xr; im[q] = im[p] - xi; re[p] += xr; im[p] += xi;
				}
		// Bin 0, the DC level, is never chosen, and only bins below n/2 are searched.
		int best = 1;
		for (int k = 1; k < n / 2; k++) if (re[k] * re[k] + im[k] * im[k] > re[best] * re[best] + im[best] * im[best]) best = k;
		// At 16000 Hz n is 8192, so bins are about 1.95 Hz apart and a 440 Hz tone lands on bin
		// 225, about 439.5 Hz.
		return (double) best * rate / n;
	}

	/** The camera: after startPreview, frames at the preview rate go to the preview callback on the main looper. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		private volatile Thread m_Feeder;
		private volatile boolean m_bBusy;

		@Implementation
		@Override
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			if (!p.get("preview-size-values").contains("1280x720")) p.set("preview-size-values", "176x144,320x240,640x480,1280x720");
			return p;
		}

		@Implementation
		@Override
		protected void startPreview() {
			super.startPreview();
			// A running feeder is kept, so a second startPreview starts no extra thread.
			if (m_Feeder != null) return;
			Handler main = new Handler(Looper.getMainLooper());
			boolean front = getLastOpenedCameraId() == 1;
			m_Feeder = new Thread(() -> {
				// Size and rate are read once at thread start; the loop runs while this thread is
				// still m_Feeder, which stopPreview and release clear.
				Camera.Size size = getParameters().getPreviewSize();
				System.out.println("host: " + (front ? "front" : "back") + " camera previews " + size.width + "x" + size.height);
				int fps = Math.max(1, getParameters().getPreviewFrameRate());
				for (int t = 0; m_Feeder == Thread.currentThread(); t++) {
					if (!m_bBusy) {	// a frame the app has not taken yet is dropped, as a camera does
						byte[] frame = picture(size.width, size.height, t, front);
						m_bBusy = true;
						main.post(() -> { m_bBusy = false; if (isPreviewing()) invokePreviewCallback(frame); });
					}
					// The wait is 1000/fps ms rounded down, e.g. 66 ms at 15 fps.
					try { Thread.sleep(1000 / fps); } catch (InterruptedException e) { return; }
				}
			}, "camera");
			m_Feeder.setDaemon(true);
			m_Feeder.start();
		}

		@Implementation
		@Override
		protected void stopPreview() {
			super.stopPreview();
			m_Feeder = null;
		}

		@Implementation
		@Override
		protected void release() {
			super.release();
			m_Feeder = null;
		}
	}

	/** NV21 colour bars moving by 4 pixels a frame, with a white square crossing them. */
	static byte[] picture(int w, int h, int t, boolean front) {
		// NV21: a full-size Y plane, then V and U interleaved at half resolution both ways, e.g.
		// 38016 bytes at 176x144.
		byte[] f = new byte[w * h * 3 / 2];
		int sq = h / 4, sx = (t * 6) % Math.max(1, w - sq), sy = (t * 3) % Math.max(1, h - sq);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// Bars run along x on the front camera and along y on the back, each an eighth of
				// that side and shifted 4 pixels a frame; at width 320 a bar is 40 pixels.
				int[] c = BARS[((front ? x : y) + t * 4) * 8 / (front ? w : h) % 8];
				if (x >= sx && x < sx + sq && y >= sy && y < sy + sq) c = BARS[0];
				// BT.601 integer RGB to YUV; V then U are written once per 2x2 block, at the even
				// pixel and its right neighbour.
				f[y * w + x] = (byte) ((66 * c[0] + 129 * c[1] + 25 * c[2] + 128 >> 8) + 16);
				if ((x & 1) == 0 && (y & 1) == 0) {
					int uv = w * h + (y / 2) * w + x;
					f[uv] = (byte) ((112 * c[0] - 94 * c[1] - 18 * c[2] + 128 >> 8) + 128);
					f[uv + 1] = (byte) ((-38 * c[0] - 74 * c[1] + 112 * c[2] + 128 >> 8) + 128);
				}
			}
		return f;
	}

	/** The clock: SystemClock.sleep on the app's own threads waits in real time, as on a device (the main looper's time stays the host's). */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class DeviceClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// Only the main looper keeps Robolectric's paused clock; other threads really sleep
			// and keep their interrupt flag if woken.
			if (Looper.myLooper() == Looper.getMainLooper()) ShadowPausedSystemClock.sleep(ms);
			else try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
	}

	/** The speaker: a blocking write waits while the track's buffer is full, as a real one plays it out. */
	@Implements(AudioTrack.class)
	public static class DeviceSpeaker extends ShadowAudioTrack {
		@RealObject private AudioTrack m_Track;
		private final Clock m_Clock = new Clock();

		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			byte[] b = new byte[size * 2];
			for (int i = 0; i < size; i++) {
				b[2 * i] = (byte) data[off + i];
				b[2 * i + 1] = (byte) (data[off + i] >> 8);
			}
			int n = native_write_byte(b, 0, b.length, format, blocking);
			if (n <= 0) return n;
			// A blocking write waits until all but one buffer of frames has played in real time;
			// the count is returned in shorts, the unit written, and failed or empty writes return
			// unpaced.
			if (blocking) m_Clock.play(size, m_Track.getBufferSizeInFrames(), m_Track.getSampleRate());
			return size;
		}
	}
}
