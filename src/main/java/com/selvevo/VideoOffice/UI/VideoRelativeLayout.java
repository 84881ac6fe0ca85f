/*
 * Records its size on every resize and fills that whole area with solid red when drawn.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class VideoRelativeLayout extends RelativeLayout
{
	private int m_nSurfaceWidth = 0;
	private int m_nSurfaceHeight = 0;
	

	public VideoRelativeLayout(Context context) {
		super(context);
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_nSurfaceWidth = w;
		m_nSurfaceHeight = h;
	}
	
	/**
	 * super.draw is not called, so this rectangle is all this method paints; the size comes from
	 * the last onSizeChanged and is 0 by 0 before the first.
	 */
	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
		canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, paint);
	}
}
