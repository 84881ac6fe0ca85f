/*
 * Stands in for the system's media projection under Robolectric. answer recognises the consent
 * intent, wraps a Projection in a binder and returns it to the activity as a RESULT_OK result. The
 * app's MediaProjection then creates virtual displays through ShadowProjection, which calls the
 * real method and records each display in s_Displays. mirror renders the root view plus any dialog
 * into one bitmap and scales it onto every recorded display, dropping those whose surface is gone.
 * Displays are recorded only when ShadowProjection is among the run's shadows.
 */
package com.selvevo.VideoOffice.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's screen capture, as the system does it: the consent screen that
 * MediaProjectionManager.createScreenCaptureIntent opens is answered with RESULT_OK and a projection,
 * and the screen in front (with its dialog) is drawn into each virtual display the projection made,
 * five times a second. Robolectric has no projection of its own.
 */
public final class ScreenCapture {
	/**
	 * Copy-on-write, so mirror can remove a dead display while it iterates over the list.
	 */
	private static final List<VirtualDisplay> s_Displays = new CopyOnWriteArrayList<>();
	// Robolectric's RGBA_8888 ImageReader holds the bytes as B,G,R,A: drawn with R and B swapped they read R,G,B,A
	private static final Paint s_Paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	static {
		// Rows are output R, G, B, A with five coefficients each: red takes input blue, blue takes
		// input red, and green and alpha pass through.
		s_Paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 })));
	}
	/**
	 * Earliest wall-clock time for the next mirror pass; 0 lets the first call through.
	 */
	private static long s_lNext = 0;

	/** Answers the consent intent the activity started for result; false for any other intent. */
	public static boolean answer(Activity activity, Intent intent) {
		MediaProjectionManager manager = activity.getSystemService(MediaProjectionManager.class);
		// filterEquals ignores extras, so a freshly built consent intent matches the one the app
		// started.
		if (manager == null || !intent.filterEquals(manager.createScreenCaptureIntent())) return false;
		Binder binder = new Binder();
		// attachInterface makes IMediaProjection.Stub.asInterface on this binder return the
		// Projection itself rather than a proxy.
		binder.attachInterface(new Projection(binder), IMediaProjection.Stub.DESCRIPTOR);
		Bundle extras = new Bundle();
		extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
		Media.encoders(activity.getWindow().getDecorView());
		// Delivered to the activity's onActivityResult as if the consent screen had returned.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtras(extras));
		return true;
	}

	/** Draws the screen into the live virtual displays (main thread), at most every 200 ms. */
	public static void mirror(View root, Dialog dialog) {
		// Also skips a root that is not laid out yet, since createBitmap rejects zero sizes.
		if (s_Displays.isEmpty() || System.currentTimeMillis() < s_lNext || root.getWidth() <= 0 || root.getHeight() <= 0) return;
		s_lNext = System.currentTimeMillis() + 200;
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// Black underlay for pixels the root leaves transparent.
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		if (dialog != null) {
			View dv = dialog.getWindow().getDecorView();
			// Half-transparent black dims the activity, then the dialog's decor view is drawn
			// centred; e.g. root 1080x1920 and dialog 900x600 place it at (90, 660).
			canvas.drawColor(0x80000000);
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		for (VirtualDisplay display : s_Displays) {
			Surface surface = display.getSurface();
			// A released display no longer has a valid surface; removing it mid-loop is allowed by
			// the copy-on-write list.
			if (surface == null || !surface.isValid()) {
				s_Displays.remove(display);
				continue;
			}
			Canvas out = surface.lockHardwareCanvas();
			Matrix m = new Matrix();
			// Each axis is scaled on its own to fill the surface; e.g. 1080x1920 into 540x960
			// scales by 0.5 on both.
			m.setScale((float) out.getWidth() / screen.getWidth(), (float) out.getHeight() / screen.getHeight());
			out.drawBitmap(screen, m, s_Paint);
			surface.unlockCanvasAndPost(out);
		}
		// A new bitmap is built every pass, so this one is freed at once.
		screen.recycle();
	}

	/** The projection the consent hands out: started by MediaProjection, stop() tells its callback. */
	private static final class Projection extends IMediaProjection.Default {
		private final Binder m_Binder;
		/**
		 * Set by start; stop tells no one before start has run.
		 */
		private IMediaProjectionCallback m_Callback;

		Projection(Binder binder) { m_Binder = binder; }

		@Override public void start(IMediaProjectionCallback callback) { m_Callback = callback; }
		@Override public void stop() throws RemoteException { if (m_Callback != null) m_Callback.onStop(); }
		@Override public boolean canProjectVideo() { return true; }
		@Override public boolean isValid() { return true; }
		@Override public Binder asBinder() { return m_Binder; }
	}

	/** Keeps the virtual displays a projection makes, to draw the screen into them. */
	@Implements(MediaProjection.class)
	public static class ShadowProjection {
		@RealObject private MediaProjection m_Real;

		@Implementation
		protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder, VirtualDisplay.Callback callback, Handler handler) {
			// Through the reflector the framework's own method runs, not this shadow again.
			VirtualDisplay display = reflector(ProjectionReflector.class, m_Real).createVirtualDisplay(builder, callback, handler);
			if (display != null) s_Displays.add(display);
			return display;
		}

		/** As the system does: a callback is required only of apps that target Android 14 or later. */
		@Implementation
		protected boolean shouldMediaProjectionRequireCallback() {
			return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
		}
	}

	@ForType(MediaProjection.class)
	interface ProjectionReflector {
		@Direct
		VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder, VirtualDisplay.Callback callback, Handler handler);
	}
}
