// Stand-in for the BlinkingLoader library (app.m4ntis:blinkingloader), which no registry serves.
// Replaces its BlinkingLoader view: a row of dots that blink one after another until
// stoptBlinking() (sic, the library's spelling) is called.
package app.m4ntis.blinkingloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BlinkingLoader extends View
{
	private static final int DOT_COUNT	= 3;
	private static final int STEP_MS	= 300;

	private final Paint	m_Paint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	private int			m_nLitDot	= 0;
	private boolean		m_bBlinking	= true;

	private final Runnable m_Step = new Runnable() {
		@Override
		public void run() {
			m_nLitDot = (m_nLitDot + 1) % DOT_COUNT;
			invalidate();
			if(m_bBlinking)
				postDelayed(this, STEP_MS);
		}
	};

	public BlinkingLoader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_Paint.setColor(0xFFFF6D00);
	}

	/** Stops the blinking and leaves all dots dimmed. */
	public void stoptBlinking()
	{
		m_bBlinking = false;
		removeCallbacks(m_Step);
		m_nLitDot = -1;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(m_bBlinking)
			postDelayed(m_Step, STEP_MS);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(m_Step);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fCell = (float) getWidth() / DOT_COUNT;
		float fRadius = Math.min(fCell, getHeight()) / 4f;
		for(int i = 0; i < DOT_COUNT; i++) {
			m_Paint.setAlpha(i == m_nLitDot ? 255 : 70);
			canvas.drawCircle(fCell * (i + 0.5f), getHeight() / 2f, fRadius, m_Paint);
		}
	}
}
