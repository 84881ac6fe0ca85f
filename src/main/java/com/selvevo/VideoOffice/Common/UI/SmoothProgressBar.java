/*
 * Animates a thin indeterminate bar by redrawing itself on every animation frame while running.
 * Each frame derives a phase from the time since start, and each colour draws one section whose
 * ends are eased positions across the width. The loop ends when stop or detach clears the running
 * flag, because onDraw then stops posting the next frame.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin indeterminate bar: coloured sections sweep left to right with an ease-in-out motion
 * between progressiveStart() and progressiveStop().
 */
public class SmoothProgressBar extends View
{
	private static final int[] COLORS = { 0xFF0D9BD8, 0xFF4FC3F7, 0xFF0277BD, 0xFF81D4FA };
	private static final long CYCLE_MS = 1600;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean m_bRunning = false;
	private long m_lStartTime = 0;

	public SmoothProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void progressiveStart()
	{
		if (!m_bRunning) {
			m_bRunning = true;
			// The start time is kept on a repeated start, so the animation does not jump back.
			m_lStartTime = SystemClock.uptimeMillis();
		}
		postInvalidateOnAnimation();
	}

	public void progressiveStop()
	{
		m_bRunning = false;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// The self-posting redraw loop is ended when the view leaves the window.
		m_bRunning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int nDefault = (int) (4 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(nDefault, heightMeasureSpec));
	}

	private static float ease(float u)
	{
		// Cosine ease from 0 to 1: 0 gives 0, 0.5 gives 0.5 and 0.25 gives about 0.15, so sections
		// move slowly near both ends and fast in the middle.
		return (float) (1 - Math.cos(Math.PI * Math.max(0f, Math.min(1f, u)))) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!m_bRunning)
			return;
		// The fraction through the 1600 ms cycle, for example 400 ms gives 0.25.
		float phase = ((SystemClock.uptimeMillis() - m_lStartTime) % CYCLE_MS) / (float) CYCLE_MS;
		int w = getWidth(), n = COLORS.length;
		for (int i = 0; i < n; i++) {
			// With four colours the sections are a quarter-cycle apart. Each spans 0.125 of phase
			// before easing, so it looks short at the edges and long in the middle.
			float start = (phase + (float) i / n) % 1f;
			m_Paint.setColor(COLORS[i]);
			canvas.drawRect(w * ease(start), 0, w * ease(start + 0.5f / n), getHeight(), m_Paint);
		}
		// Each drawn frame asks for the next one, which keeps the animation going while running.
		postInvalidateOnAnimation();
	}
}
