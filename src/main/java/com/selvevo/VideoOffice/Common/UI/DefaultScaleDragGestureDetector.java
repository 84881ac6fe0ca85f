/*
 * Feeds every touch event to a platform scale detector, a platform tap detector and its own drag
 * tracker, and turns their results into four callbacks. Drag tracking follows the centre of all
 * pointers still down. A drag starts only once that centre has moved the touch slop away from
 * where it was last anchored. After that, each move reports its delta. Subclasses may override the
 * public callback methods, and the defaults forward to the listener when one is set.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Turns touch events into pinch-scale, drag (the pointers' centre moving past the touch slop),
 * single-tap and double-tap callbacks. Subclasses override the callbacks; by default they go to
 * the OnScaleDragListener, if one is set.
 */
public class DefaultScaleDragGestureDetector
{
	public interface OnScaleDragListener
	{
		void onDrag(float dx, float dy);
		void onScale(float scaleFactor, float focusX, float focusY);
		void onSingleTab(float x, float y);
		void onDoubleTab(float x, float y);
	}

	private final ScaleGestureDetector m_ScaleDetector;
	private final GestureDetector m_TapDetector;
	/**
	 * Scaled touch slop in pixels, the distance the centre must move before a drag begins.
	 */
	private final float m_fTouchSlop;
	private OnScaleDragListener m_Listener = null;
	/**
	 * Last anchored or reported centre, which is the base for the next drag delta.
	 */
	private float m_fLastX, m_fLastY;
	private boolean m_bDragging = false;

	public DefaultScaleDragGestureDetector(Context context)
	{
		m_fTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				float f = detector.getScaleFactor();
				// Degenerate spans can give a non-finite factor, which would break any matrix it
				// is applied to, so such a step is dropped.
				if (Float.isNaN(f) || Float.isInfinite(f))
					return false;
				DefaultScaleDragGestureDetector.this.onScale(f, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		m_TapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				onSingleTab(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				onDoubleTab(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnScaleDragListener(OnScaleDragListener listener)
	{
		m_Listener = listener;
	}

	public boolean isScaling()
	{
		return m_ScaleDetector.isInProgress();
	}

	public void onDrag(float dx, float dy)
	{
		if (m_Listener != null)
			m_Listener.onDrag(dx, dy);
	}

	public void onScale(float scaleFactor, float focusX, float focusY)
	{
		if (m_Listener != null)
			m_Listener.onScale(scaleFactor, focusX, focusY);
	}

	public void onSingleTab(float x, float y)
	{
		if (m_Listener != null)
			m_Listener.onSingleTab(x, y);
	}

	public void onDoubleTab(float x, float y)
	{
		if (m_Listener != null)
			m_Listener.onDoubleTab(x, y);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		// Both detectors see every event before the drag tracking below, so a pinch can report
		// scale and drag from the same stream.
		m_ScaleDetector.onTouchEvent(ev);
		m_TapDetector.onTouchEvent(ev);

		// Centre of the pointers still down (a lifting pointer is left out).
		int action = ev.getActionMasked();
		// On ACTION_POINTER_UP the lifting pointer is still in the event; leaving it out gives the
		// centre of the fingers that remain.
		int skip = (action == MotionEvent.ACTION_POINTER_UP) ? ev.getActionIndex() : -1;
		float sx = 0, sy = 0;
		int n = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (i == skip)
				continue;
			sx += ev.getX(i);
			sy += ev.getY(i);
			n++;
		}
		// Nothing is left to average, which happens only if the one pointer in the event is the
		// one lifting.
		if (n == 0)
			return true;
		float x = sx / n, y = sy / n;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			m_bDragging = false;
			m_fLastX = x;
			m_fLastY = y;
			break;
		// When a finger is added or lifted the centre jumps, so it is re-anchored here; otherwise
		// that jump would be reported as a drag.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			m_fLastX = x;
			m_fLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Before the slop is crossed the anchor stays at the down point. With a slop of 16, a
			// move of (10, 12) gives about 15.6 and no drag. A later (12, 12) gives about 17, and
			// the whole delta, slop included, is reported at once.
			float dx = x - m_fLastX, dy = y - m_fLastY;
			if (!m_bDragging)
				m_bDragging = Math.hypot(dx, dy) >= m_fTouchSlop;
			if (m_bDragging) {
				onDrag(dx, dy);
				m_fLastX = x;
				m_fLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_bDragging = false;
			break;
		}
		// Always returns true so that the whole gesture keeps being delivered.
		return true;
	}
}
