/*
 * Turns host steps into multi-touch gestures and file picks. stroke() and pinch() parse numbers
 * with floats() and send synthetic MotionEvents straight to a view, 10 ms apart. started()
 * remembers the last picker intent the app launched. pick() answers it later through the
 * activity's controller, taking the app through pause, stop, restart and resume as if it had left
 * for the picker and come back.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * What a hand does beyond a tap, for the host: a one-finger stroke through points and a two-finger
 * pinch on a view (coordinates in the view's pixels), and picking a file in the system picker the
 * app opened with startActivityForResult, answered as the picker would (RESULT_OK, a file Uri; the video
 * picker's is the file's media-store entry).
 *   stroke ID x1 y1 x2 y2 [x y ...] | pinch ID cx cy span1 span2 | pick FILE
 */
public final class Hand {
	private static final int STEP = 8;	// pixels between move events
	/**
	 * The latest picker launched and not yet answered; a newer picker replaces it.
	 */
	private static Intent s_Picker;

	public static void stroke(View v, String args) {
		float[] p = floats(args);
		long t0 = SystemClock.uptimeMillis(), t = t0;
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		for (int i = 2; i + 1 < p.length; i += 2) {
			// Each segment gets one move per 8 pixels, at least one: (0,0) to (100,0) gives 12
			// moves of about 8.3 pixels.
			int n = Math.max(1, (int) (Math.hypot(p[i] - p[i - 2], p[i + 1] - p[i - 1]) / STEP));
			for (int k = 1; k <= n; k++)
				v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 10, MotionEvent.ACTION_MOVE,
						p[i - 2] + (p[i] - p[i - 2]) * k / n, p[i - 1] + (p[i + 1] - p[i - 1]) * k / n, 0));
		}
		// The finger lifts at the last point, 10 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t + 10, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
	}

	/** Two fingers left and right of (cx, cy), their distance going from span1 to span2. */
	public static void pinch(View v, String args) {
		float[] p = floats(args);
		float cx = p[0], cy = p[1];
		long t0 = SystemClock.uptimeMillis(), t = t0;
		v.dispatchTouchEvent(two(t0, t, MotionEvent.ACTION_DOWN, 1, cx, cy, p[2]));
		// The second finger's down carries pointer index 1 in the action's index bits.
		v.dispatchTouchEvent(two(t0, t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, p[2]));
		for (int k = 1; k <= 10; k++)
			v.dispatchTouchEvent(two(t0, t += 10, MotionEvent.ACTION_MOVE, 2, cx, cy, p[2] + (p[3] - p[2]) * k / 10));
		v.dispatchTouchEvent(two(t0, t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, p[3]));
		v.dispatchTouchEvent(two(t0, t + 10, MotionEvent.ACTION_UP, 1, cx, cy, p[3]));
	}

	private static MotionEvent two(long t0, long t, int action, int count, float cx, float cy, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half the span left of cx and pointer 1 half right, both at cy.
			coords[i].x = cx + (i == 0 ? -span : span) / 2;
			coords[i].y = cy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(t0, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** An intent for another app: a picker is kept open until a pick step answers it. */
	static void started(Intent intent) {
		String a = intent.getAction();
		// Only pick, get-content and open-document intents count as pickers; others are just
		// printed.
		if (Intent.ACTION_PICK.equals(a) || Intent.ACTION_GET_CONTENT.equals(a) || Intent.ACTION_OPEN_DOCUMENT.equals(a)) s_Picker = intent;
		System.out.println("host: " + (s_Picker == intent ? "picker open: " : "not handled: ") + intent);
	}

	/** Answers the open picker as a person picking FILE would: the activity comes back with RESULT_OK and the file's Uri. */
	static void pick(ActivityController<? extends Activity> c, String path) throws Exception {
		File f = new File(path).getAbsoluteFile();
		if (s_Picker == null) throw new IllegalStateException("no picker open");
		if (!f.isFile()) throw new IllegalArgumentException("no file " + path);
		// The checks come first, so a failed pick leaves the activity untouched; the lifecycle
		// then mimics coming back from the picker before the result arrives.
		c.pause().stop().restart();
		// the video picker answers with the file's entry in the device's media store
		Intent data = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(s_Picker.getData()) ? Media.picked(path) : new Intent().setData(Uri.fromFile(f));
		shadowOf(c.get()).receiveResult(s_Picker, Activity.RESULT_OK, data);
		// Cleared once answered, so a second pick without a new picker fails.
		s_Picker = null;
		c.resume();
	}

	private static float[] floats(String s) {
		String[] w = s.trim().split("\\s+");
		float[] f = new float[w.length];
		for (int i = 0; i < w.length; i++) f[i] = Float.parseFloat(w[i]);
		return f;
	}
}
