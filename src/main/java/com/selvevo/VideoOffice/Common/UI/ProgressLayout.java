/*
 * Draws a partial background fill in proportion to current/max progress under the layout's
 * children. Each setter stores its value and invalidates, and onDraw recomputes the fill width
 * from both.
 */
package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that fills the part of its width given by current/max progress with a
 * translucent bar behind its children (file transfer rows).
 */
public class ProgressLayout extends RelativeLayout
{
	private final Paint m_Paint = new Paint();
	private int m_nMaxProgress = 100;
	private int m_nCurrentProgress = 0;

	public ProgressLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_Paint.setColor(0x500D9BD8);
		// ViewGroups skip onDraw by default, so the fill would never be painted without this.
		setWillNotDraw(false);
	}

	public void setMaxProgress(int nMax)
	{
		m_nMaxProgress = nMax;
		invalidate();
	}

	public void setCurrentProgress(int nCurrent)
	{
		m_nCurrentProgress = nCurrent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// A zero or negative max or progress draws no bar rather than dividing by zero or going
		// negative.
		if (m_nMaxProgress <= 0 || m_nCurrentProgress <= 0)
			return;
		// Division is done in double so integer division cannot truncate it. For example 30/120
		// fills a quarter of the width. Progress above max is capped at the full width.
		float fRatio = Math.min(1f, (float) ((double) m_nCurrentProgress / m_nMaxProgress));
		canvas.drawRect(0, 0, getWidth() * fRatio, getHeight(), m_Paint);
	}
}
