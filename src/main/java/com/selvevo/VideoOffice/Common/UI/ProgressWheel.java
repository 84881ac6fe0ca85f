/*
 * Draws a grey full ring, a coloured arc of m_nProgress degrees starting at 12 o'clock, and a
 * centred number. The number converts those degrees back to the 0..max range. Setters only store
 * values and invalidate, and onDraw fits everything into the padded area on each pass.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc (0..360 degrees, from 12 o'clock) shows a level; the centre shows the
 * level scaled to the max progress (e.g. the volume).
 */
public class ProgressWheel extends View
{
	private final Paint m_RimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_BarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_TextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_Oval = new RectF();
	/**
	 * Stored in degrees (0..360), not in units of max.
	 */
	private int m_nProgress = 0;
	private int m_nMaxProgress = 100;

	public ProgressWheel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float fBarWidth = 8 * getResources().getDisplayMetrics().density;
		m_RimPaint.setStyle(Paint.Style.STROKE);
		m_RimPaint.setStrokeWidth(fBarWidth);
		m_RimPaint.setColor(0x55888888);
		m_BarPaint.setStyle(Paint.Style.STROKE);
		m_BarPaint.setStrokeWidth(fBarWidth);
		m_BarPaint.setStrokeCap(Paint.Cap.ROUND);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);
		m_TextPaint.setFakeBoldText(true);
		setBarColor(Color.parseColor("#0D9BD8"));
	}

	public void resetCount()
	{
		m_nProgress = 0;
		invalidate();
	}

	public void setMaxProgress(int nMax)
	{
		m_nMaxProgress = nMax;
		invalidate();
	}

	public void setBarColor(int color)
	{
		m_BarPaint.setColor(color);
		m_TextPaint.setColor(color);
		invalidate();
	}

	/** @param nDegrees 0..360 */
	public void setProgress(int nDegrees)
	{
		// Values outside 0..360 are clamped so the arc never wraps past a full circle or runs
		// backwards.
		m_nProgress = Math.max(0, Math.min(360, nDegrees));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Defaults to 100 dp wherever the parent leaves the size open.
		int nDefault = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(nDefault, widthMeasureSpec), resolveSize(nDefault, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the oval's edge, so taking off one stroke width keeps the ring
		// inside the view. Too small an area draws nothing.
		float size = Math.min(w, h) - m_BarPaint.getStrokeWidth();
		if (size <= 0)
			return;
		float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
		m_Oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		canvas.drawArc(m_Oval, 0, 360, false, m_RimPaint);
		// Android measures angles from 3 o'clock, so -90 starts the arc at 12 o'clock.
		canvas.drawArc(m_Oval, -90, m_nProgress, false, m_BarPaint);
		m_TextPaint.setTextSize(size / 4);
		// Turns degrees back into the max scale, for example 180 degrees with max 100 shows 50.
		String strText = Integer.toString(Math.round(m_nProgress * m_nMaxProgress / 360f));
		// ascent is negative, so subtracting half of (descent + ascent) moves the baseline down to
		// centre the digits vertically.
		canvas.drawText(strText, cx, cy - (m_TextPaint.descent() + m_TextPaint.ascent()) / 2, m_TextPaint);
	}
}
