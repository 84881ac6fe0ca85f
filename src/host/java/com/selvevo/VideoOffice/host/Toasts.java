package com.selvevo.VideoOffice.host;

import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/**
 * The screen's part for toasts: a toast the app shows is reported once ("[toast] text") and drawn near the
 * bottom of the screen PNGs for as long as it stays up (2 s, or 3.5 s when long).
 */
final class Toasts {
	private static Toast s_Toast;
	private static long s_lShownAt;

	private Toasts() { }

	/** The text of a toast shown since the last call, else null. */
	static String next() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null || t == s_Toast) return null;
		s_Toast = t;
		s_lShownAt = System.currentTimeMillis();
		View v = t.getView();
		return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static void draw(Canvas canvas, int w, int h) {
		View v = s_Toast != null ? s_Toast.getView() : null;
		long up = s_Toast != null && s_Toast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
		if (v == null || System.currentTimeMillis() - s_lShownAt > up) return;
		v.measure(View.MeasureSpec.makeMeasureSpec(w - w / 8, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		canvas.save();
		canvas.translate((w - v.getMeasuredWidth()) / 2f, h - v.getMeasuredHeight() - h / 10f);
		v.draw(canvas);
		canvas.restore();
	}
}
