/*
 * Draws a fading rectangular outline into an offscreen bitmap that onDraw copies to the screen.
 * setVolume with a value above 1 restarts a handler loop that ticks every 20 ms. The loop bounces
 * the stroke alpha between 0 and 255 and redraws the border through drawBlink until the blink
 * count and the alpha both reach zero. Drawing needs the bitmap and canvas that onSizeChanged
 * creates for a positive size.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class VolumeIndicator extends View
{
	private Bitmap m_Bitmap			= null;
	private Canvas m_Canvas			= null;
	private Paint	  m_Paint			= null;
	private int		  m_nBitmapWidth	= 0;
	private int		  m_nBitmapHeight	= 0;
	
	private int m_nColor 	= Color.CYAN;
	private int	m_Alpha		= 255;
	private int	m_AlphaDelta	= 5;
	/**
	 * Ticks left before the fade may stop; each loud sample resets it to 50, so steady loud input
	 * keeps the loop running.
	 */
	private int	m_nBlinkCount	= 50;
	private int m_nBlinkInterval = 20;
	
	private boolean	m_bUpdate = false;

	public VolumeIndicator(Context context) {
		super(context);
		init( context );
	}
	
	public VolumeIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}
	
	public VolumeIndicator(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		init( context );
	}
	
	private void drawBlink(Canvas canvas, Paint paint)
	{
		// m_bUpdate guards against re-entry; canvas stays null until a sized bitmap exists, so
		// ticks before layout draw nothing.
		if ( !m_bUpdate && canvas != null )
		{
			m_bUpdate = true;
			canvas.drawRect(0, 0, m_nBitmapWidth, m_nBitmapHeight, paint);
			invalidate();
			m_bUpdate = false;
		}
	}
	
	private void init(Context context)
	{
		m_Paint = new Paint();
		m_Paint.setColor(m_nColor);
		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeJoin(Paint.Join.ROUND);
		m_Paint.setStrokeCap(Paint.Cap.ROUND);
		m_Paint.setStrokeWidth(5.0f);
	}
	
	public void Close()
	{
		if (m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		
		m_Canvas = null;
		m_Bitmap = null;
		m_Canvas = null;
		m_Paint = null;
		
		m_hBlinkHander.removeMessages( 0 );
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (m_Bitmap != null)
		{
			synchronized (m_Bitmap) 
			{
				canvas.drawBitmap(m_Bitmap, 0, 0, m_Paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (m_nBitmapWidth != w || m_nBitmapHeight != h)
		{
			m_nBitmapWidth = w;
			m_nBitmapHeight = h;
			
			if (m_Bitmap != null)
			{
				m_Bitmap.recycle();
				m_Bitmap = null;
			}
			
			m_Canvas = null;
			
			if (m_nBitmapWidth > 0 && m_nBitmapHeight > 0)
			{
				m_Bitmap = Bitmap.createBitmap( m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888 );
				m_Canvas = new Canvas(m_Bitmap);
				
				m_Bitmap.eraseColor(Color.TRANSPARENT);
			}
		}
		
	}
	
	/**
	 * Clears the bitmap and draws the border once in the given color; m_nColor is left unchanged,
	 * so the next blink tick redraws with the base color at the current alpha.
	 */
	public void setColor(int nColor)
	{
		if (m_Bitmap != null)
		{
			synchronized (m_Bitmap) 
			{
				m_Bitmap.eraseColor(Color.TRANSPARENT);
				m_Paint.setColor( nColor );
				drawBlink(m_Canvas, m_Paint);
			}
		}
	}
	
	public void setVolume(int nVolume)
	{
		if (nVolume > 1)
		{
			m_nBlinkCount = 50;
			// Drops any pending tick before scheduling a new one, so repeated calls never run two
			// loops at once.
			m_hBlinkHander.removeMessages( 0 );
			m_hBlinkHander.sendEmptyMessageDelayed( 0, m_nBlinkInterval );
		}
		else
		{
			m_nBlinkCount--;
			if (m_nBlinkCount < 0)
				m_nBlinkCount = 0;
		}
	}
	
	// Fades the border in and out until the blink count runs out and the alpha reaches zero
	private Handler m_hBlinkHander = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			int nColor = 0;
			// The count drops on every tick and may go below zero; the loop ends only when the
			// count is no longer positive and the alpha has reached 0.
			if (--m_nBlinkCount > 0 || m_Alpha > 0)
			{
				m_Alpha += m_AlphaDelta;
				if (m_Alpha > 255)
				{
					// Starting at 255 with delta 5, the first tick overshoots to 260 and is
					// clamped, turning the fade downward: 255, 235 ... 15, then -5 clamped to 0,
					// then up again, so one full cycle takes 26 ticks, about 520 ms.
					m_AlphaDelta = -20;
					m_Alpha = 255;
				}
				else if (m_Alpha <= 0)
				{
					m_AlphaDelta = 20;
					m_Alpha = 0;
				}				
				
				nColor = ColorUtils.setAlphaComponent(m_nColor, m_Alpha);
				m_Paint.setColor( nColor );
				drawBlink(m_Canvas, m_Paint);
				
				m_hBlinkHander.sendEmptyMessageDelayed(0, m_nBlinkInterval);
			}
			else
			{
				m_Alpha = 0;
				nColor = ColorUtils.setAlphaComponent(m_nColor, m_Alpha);
				m_Paint.setColor( nColor );
				drawBlink(m_Canvas, m_Paint);
			}
			
			return true;
		}
	});
}
