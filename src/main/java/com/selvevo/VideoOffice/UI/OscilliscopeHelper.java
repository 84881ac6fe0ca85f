/*
 * Draws a 20 ms slice of 16-bit audio samples as a waveform path into a private bitmap, then
 * paints that bitmap scaled onto a caller's canvas. setData clears the bitmap and rebuilds the
 * trace while holding the bitmap's lock, and draw copies the bitmap to the canvas under the same
 * lock. surfaceChanged resizes the bitmap when needed and recomputes the scale factors and
 * centring offsets. release frees the bitmap, canvas and paint, so it is meant as the final call.
 */
package com.selvevo.VideoOffice.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceHolder;

public class OscilliscopeHelper 
{
	SurfaceHolder m_pHolder		 = null;
	String		  m_strGraphName = null;
	
	Bitmap		   m_OscBitmap       = null;
	Canvas		   m_OscCanvas		 = null;
	Paint		   m_OscPaint		 = null;
	
	/**
	 * Bitmap size in pixels; starts at 360 by 120 until surfaceChanged passes other values.
	 */
	int   			m_nBitmapWidth    =  360;
	int   			m_nBitmapHeight   =  120;
	
	int    		  m_nScaledWidth     = 360;
	int     	  m_nScaledHeight    = 120;
	
	short		   m_nSurfaceWidth    = 0;
	short		   m_nSurfaceHeight   = 0;
	float		   m_fScale           = 1.f;
	float		   m_fScaleSx         = 1.f;
	float		   m_fScaleSy         = 1.f;
	float		   m_fScaledMoveX     = 0.f;
	float		   m_fScaledMoveY     = 0.f;
	
	/**
	 * Sizes the sample window; nothing in this class changes it from 16000.
	 */
	int       m_nSamplerate   = 16000;

	Paint		m_OutputPaint    = null;
	boolean		m_bOscUpdate 	 = false;
	boolean		m_bOscDisplay 	 = false;		//오실로스코프 그래프 표시 여부
	
	public OscilliscopeHelper()
	{		
		m_OscPaint = new Paint();
		m_OscPaint.setColor(Color.WHITE);
		m_OscPaint.setAntiAlias(true);
		m_OscPaint.setStyle(Paint.Style.STROKE);        
		m_OscPaint.setStrokeJoin(Paint.Join.ROUND);       
		m_OscPaint.setStrokeCap(Paint.Cap.ROUND);
		m_OscPaint.setStrokeWidth(2f);
		
		m_OscBitmap = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
		m_OscCanvas = new Canvas(m_OscBitmap);
		
		m_OscBitmap.eraseColor(Color.TRANSPARENT);
	}
	
	/**
	 * Plots one column per bitmap pixel, mapping a sample s to row (s + 32768) / 65536 * height;
	 * with height 120, 0 lands on row 60, -32768 on row 0 at the top, and 32767 on row 119.
	 */
	public void DrawOscilliscope(Canvas canvas, short[] pBuffer, int nSize, Paint paint)
	{
		m_bOscUpdate = true;
		
		try
		{
			int   nBitmapWidth = m_nBitmapWidth;
			// samples per pixel for a 20 ms window
			float fStep        = (float)(m_nSamplerate * 0.02 / nBitmapWidth);
			
			float Peak       = 65536f;
			
			Path path = new Path();
			float fStepCount = 0;
			
			for(int i = 0; i < nBitmapWidth; i++)
			{
				// At 16000 Hz the window is 320 samples over 360 columns, so fStep is about 0.889
				// and (int)fStep is 0, which compares each sample with itself; at 48000 Hz fStep
				// is about 2.67 and the neighbour is two samples ahead.
				int nIndex = (int)fStepCount;
				
				int nDataValue = (int)((pBuffer[nIndex]+32768f)/Peak* m_nBitmapHeight);
				int nNextValue = nDataValue;
				
				// The neighbour is read only while it lies before nSize; otherwise the column
				// keeps its own sample.
				if(nIndex+fStep < nSize)
				{
					nNextValue = (int)((pBuffer[nIndex+(int)fStep]+32768f)/Peak* m_nBitmapHeight);
				}
				
				// plot the smaller of the two samples
				if(nDataValue <= nNextValue) nNextValue = nDataValue;
				
				if(i == 0) path.moveTo(i, nNextValue);
				else       path.lineTo(i, nNextValue);
				
				fStepCount += fStep;
			}
					
			canvas.drawPath(path, paint);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		m_bOscUpdate = false;
	}
		
	/**
	 * The bitmap's width comes from nSampleRate capped at 640 and its height from nEncodeBitrate
	 * capped at 480; a zero or negative result leaves the bitmap and scale unchanged.
	 */
	public void surfaceChanged(int width, int height, int nSampleRate, int nEncodeBitrate)
	{
		try
		{
			m_nSurfaceWidth  = (short)width; 
			m_nSurfaceHeight = (short)height;
					
			int nBitmapWidth  = Math.min(nSampleRate,   640);
			int nBitmapHeight = Math.min(nEncodeBitrate, 480);
								
			if(nBitmapWidth <= 0 || nBitmapHeight <=0)
					return;            
						
			// The bitmap is reallocated only when its size changes. The old one is swapped out and
			// recycled under its lock to release its pixel memory at once.
			if(m_nBitmapWidth != nBitmapWidth || m_nBitmapHeight != nBitmapHeight)
			{                             
				m_nBitmapWidth    = nBitmapWidth;
				m_nBitmapHeight   = nBitmapHeight;
						    
				Bitmap pOldBitmap = m_OscBitmap;
				Bitmap pNewBitmap = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
				pNewBitmap.eraseColor(Color.TRANSPARENT);
				
				if(pOldBitmap != null)
				{
					// Locking the old bitmap makes a draw or setData that still holds it finish
					// before it is recycled.
					synchronized(pOldBitmap)
					{
						m_OscCanvas = new Canvas(pNewBitmap);
						m_OscBitmap = pNewBitmap;
						pOldBitmap.recycle();
					}
				}
				else
				{
					m_OscCanvas = new Canvas(pNewBitmap);
					m_OscBitmap = pNewBitmap;
				}
			}
						
			// Each axis is stretched to fill the surface, e.g. a 720 by 240 surface over a 360 by
			// 120 bitmap gives 2 and 2. The offsets are the centring gap left by integer
			// truncation, divided by the scale because draw scales before it positions.
			m_fScaleSx = (float)m_nSurfaceWidth /m_nBitmapWidth; 
			m_fScaleSy = (float)m_nSurfaceHeight/m_nBitmapHeight;
					
			m_fScale   = Math.max(m_fScaleSx, m_fScaleSy); 
						
			m_nScaledWidth  = (int)(m_nBitmapWidth * m_fScaleSx);
			m_nScaledHeight = (int)(m_nBitmapHeight* m_fScaleSy);
						
			m_fScaledMoveX  = (m_nSurfaceWidth - m_nScaledWidth)/2/m_fScaleSx;
			m_fScaledMoveY  = (m_nSurfaceHeight- m_nScaledHeight)/2/m_fScaleSy;						
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void clear()
	{		
		m_OscBitmap.eraseColor(Color.TRANSPARENT);	
	}
	
	/**
	 * save and restore keep the scaling from affecting whatever the caller draws afterwards.
	 */
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.scale(m_fScaleSx, m_fScaleSy);
		
		synchronized(m_OscBitmap)
		{
			canvas.drawBitmap(m_OscBitmap, m_fScaledMoveX, m_fScaledMoveY, m_OscPaint);
		}

		canvas.restore();
	}	
	
	/**
	 * Erasing, recolouring and redrawing all happen under the bitmap lock, so draw never shows a
	 * half-built trace.
	 */
	public void setData(short[] pBuffer, int nSize, int nOutputColor)
	{		
		synchronized(m_OscBitmap)
		{
			m_OscBitmap.eraseColor(Color.TRANSPARENT);
			m_OscPaint.setColor(nOutputColor);
			DrawOscilliscope(m_OscCanvas, pBuffer, nSize, m_OscPaint);
		}
	}
	
	/**
	 * Meant as the final call: draw, clear and setData all use the objects released here.
	 */
	public void release()
	{
		if(m_OscBitmap != null)
		{
			m_OscBitmap.recycle();
			m_OscBitmap = null;
		}
		
		m_OscCanvas = null;
		m_OscBitmap = null;
		
		m_OscCanvas = null;
		m_OscPaint = null;
	}
}
