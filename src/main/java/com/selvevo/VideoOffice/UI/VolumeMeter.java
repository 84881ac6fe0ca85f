/*
 * Draws a vertical level meter of MAX_VOLUME stacked cells into an offscreen bitmap and copies it
 * to the screen. SetVolume stores a level and a peak cell and requests a redraw. onDraw then
 * repaints from scratch: a faint backdrop, every cell in its dim color, cells 1 to the level in
 * bright colors, and the peak cell on top. onSizeChanged sets the cell geometry and drops the
 * bitmap, which onDraw recreates at the new size.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.selvevo.VideoOffice.Global;

public class VolumeMeter extends View
{
	public final static byte				MAX_VOLUME			= 10;
	
	/**
	 * Twelve entries indexed by cell number; onDraw reads dim entries 1 to 10 and bright entries
	 * from 1 upward.
	 */
	private final static String[] 	m_DimColorString		= { "#00400000", "#40108400", "#40108400", "#40298400", "#405A8400", "#405A8400", "#40848400", "#40845200", "#40842900", "#40940000", "#40A50000", "#40A50000"};
	private final static String[] 	m_ColorString			= { "#FF94FF00", "#FF94FF00", "#FF94FF00", "#FFADFF00", "#FFDEFF00", "#FFDEFF00", "#FFFFFF00", "#FFFFD600", "#FFFFAD00", "#FFFF6B00", "#FFFF0000", "#FFFF0000"};
	private static int[]					m_DimColor				= null;
	private static int[]					m_Color					= null;
	
	private Xfermode					m_xfermodeClear		= null;
	
	private Bitmap							m_Bitmap				= null;
	private Canvas							m_Canvas				= null;
	private Paint								m_DrawPaint			= null;
	
	private Rect								m_MarginRect		= new Rect(0, 0, 0, 0);
	private Rect								m_DrawRect			= new Rect(0, 0, 0, 0);
	
	private float								m_fCellHeight			= 0;
	private int									m_nViewWidth			= 0;
	private int									m_nViewHeight		= 0;
	private int									m_nSecondVolume	= 0;
	private int									m_nVolume				= 0;
	private int									m_nCurrentColor		= Color.WHITE;
	private int									m_nColorIndex		= 0;
	
	public VolumeMeter(Context context) {
		super(context);
		init(context);
	}

	public VolumeMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VolumeMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		setBackgroundColor(Color.TRANSPARENT);
		
		if (m_DimColor == null)
		{
			m_DimColor = new int[m_DimColorString.length];
			for( int i = 0; i < m_DimColorString.length; i++ )
				m_DimColor[i] = Color.parseColor( m_DimColorString[i] );
		}
		
		if (m_Color == null)
		{
			m_Color = new int[m_ColorString.length];
			for( int i = 0; i < m_ColorString.length; i++ )
				m_Color[i] = Color.parseColor( m_ColorString[i] );
		}
		
		if (m_xfermodeClear == null)
			m_xfermodeClear = new PorterDuffXfermode( PorterDuff.Mode.CLEAR );
		
		if (m_DrawPaint == null)
			m_DrawPaint = new Paint();
	}

	public void Close()
	{
		if (m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		m_Canvas = null;
	}
	
	public int GetCurrentColor()
	{
		return m_nCurrentColor;
	}
	
	public int GetRotateColor()
	{
		m_nColorIndex++;
		// Advances before reading, so the first call returns entry 1, and the index wraps to 0
		// after entry 11.
		if (m_nColorIndex >= m_Color.length)
			m_nColorIndex = 0;
		
		return m_Color[m_nColorIndex];
	}
	
	public void SetVolume(int nVolume, int nSecondVolume)
	{
		// Calls made while the app is paused or closing are dropped, so the stored level can lag
		// until a later call.
		if (Global.g_bAppPaused || Global.g_bWantClose)
			return;
		
		if (m_nVolume != nVolume || m_nSecondVolume != nSecondVolume)
		{
			m_nVolume = nVolume;
			m_nSecondVolume = nSecondVolume;
			// Both values index the color table directly, so they must stay within 0 to 11; onDraw
			// also expects the level to be at most MAX_VOLUME so cells stay inside the margins.
			// postInvalidate allows this call from a non-UI thread.
			m_nCurrentColor = m_Color[m_nSecondVolume];
			postInvalidate();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		if ( m_Bitmap == null )
		{
	    	// Needs a positive size from onSizeChanged, since createBitmap rejects zero
	    	// dimensions; this also rebuilds the bitmap after Close or a resize.
	    	m_Bitmap = Bitmap.createBitmap(m_nViewWidth, m_nViewHeight, Bitmap.Config.ARGB_8888);
	    	m_Canvas = new Canvas( m_Bitmap );
		}
		
		if ( m_Bitmap != null && m_Canvas != null )
		{
			float left = getWidth();
			float bottom = getHeight();
			
			m_DrawRect.left = 0;
			m_DrawRect.top = 0;
			m_DrawRect.right = (int)left;
			m_DrawRect.bottom = (int)bottom;
			
			// CLEAR wipes the bitmap to transparent; the xfermode is reset before the next fill,
			// or every later draw would erase too.
			m_DrawPaint.setXfermode( m_xfermodeClear );
			m_DrawPaint.setStyle( Style.FILL );
			m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
			m_DrawPaint.setXfermode( null );
			m_DrawPaint.setStyle( Style.FILL );
			m_DrawPaint.setColor( Color.argb(40, 0, 0, 0 ) );
			m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
			  	
		  	int i = 0;
		  	for( i = 1; i <= MAX_VOLUME; i++ )
		  	{
		  		m_DrawPaint.setStyle( Style.FILL );
		  		m_DrawPaint.setColor( m_DimColor[i] );
		  		
		  		m_DrawRect.left = m_MarginRect.left;
		  		// Cell i sits MAX_VOLUME - i cell heights below the top margin, so cell 1 is at
		  		// the bottom. A 40x300 view gets a 10..290 band with 28 px cells, cell 1 spanning
		  		// 262..290 and cell 10 spanning 10..38.
		  		m_DrawRect.top = (int)( m_MarginRect.top + m_fCellHeight * (MAX_VOLUME - i) );
		  		m_DrawRect.right = m_MarginRect.right;
		  		m_DrawRect.bottom = (int)( m_DrawRect.top + m_fCellHeight );
		  		
		  		m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
		  		
		  		m_DrawPaint.setStyle( Style.STROKE );
		  		// Black masked to alpha 0x80 gives the dim cells a half-opaque outline; lit cells
		  		// get opaque black.
		  		m_DrawPaint.setColor( Color.BLACK & 0x80FFFFFF );
		  		m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
		  	}
		  	if (m_nVolume > 0)
			{
				for( i = 1; i <= m_nVolume; i++ )
			  	{
			  		m_DrawPaint.setStyle( Style.FILL );
			  		m_DrawPaint.setColor( m_Color[i] );
			  		
			  		m_DrawRect.left = m_MarginRect.left;
			  		m_DrawRect.top = (int)( m_MarginRect.top + m_fCellHeight * (MAX_VOLUME - i) );
			  		m_DrawRect.right = m_MarginRect.right;
			  		m_DrawRect.bottom = (int)( m_DrawRect.top + m_fCellHeight );
			  		
			  		m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
			  		
			  		m_DrawPaint.setStyle( Style.STROKE );
			  		m_DrawPaint.setColor( Color.BLACK );
			  		m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
			  	}
			}
			
			// Drawn last, the peak cell stays visible even when it lies above the current level.
			if (m_nSecondVolume > 0)
			{
				m_DrawPaint.setStyle( Style.FILL );
				m_DrawPaint.setColor( m_Color[m_nSecondVolume] );
				
				m_DrawRect.left = m_MarginRect.left;
				m_DrawRect.top = (int)( m_MarginRect.top + m_fCellHeight * (MAX_VOLUME - m_nSecondVolume) );
		  		m_DrawRect.right = m_MarginRect.right;
		  		m_DrawRect.bottom = (int)( m_DrawRect.top + m_fCellHeight );
		  		
		  		m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
		  		
		  		m_DrawPaint.setStyle( Style.STROKE );
		  		m_DrawPaint.setColor( Color.BLACK );
		  		m_Canvas.drawRect( m_DrawRect, m_DrawPaint );
			  	
			}
			canvas.drawBitmap(m_Bitmap, 0, 0, null);
		}
	  	
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		m_nViewWidth = w;
		m_nViewHeight = h;
		
		// All four margins are a quarter of the width, so a 40 px wide view keeps a 10 px inset on
		// every side, top and bottom included.
		m_MarginRect.left = (int)( m_nViewWidth / 4.0 );
		m_MarginRect.top = (int)( m_nViewWidth / 4.0 );
	  	m_MarginRect.right = (int)( m_nViewWidth - ( (double)m_nViewWidth / 4.0 ) );
	  	m_MarginRect.bottom = (int)( m_nViewHeight - ( (double)m_nViewWidth / 4.0 ) );
	  	
	  	m_fCellHeight = (float)m_MarginRect.height() / (float)MAX_VOLUME;
	  	
		// Dropping the bitmap here makes the next onDraw allocate one that matches the new size.
		if (m_Bitmap != null)
		{
			m_Bitmap.recycle();
			m_Bitmap = null;
		}
		m_Canvas = null;
	}

}
