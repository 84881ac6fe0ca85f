/*
 * Renders the same waveform as the helper, packaged as a SurfaceView that repaints itself. setInfo
 * sets the sample rate that sizes the 20 ms window. setData rebuilds the trace in the bitmap under
 * its lock and schedules a repaint through a Handler, and the overridden draw paints the scaled
 * bitmap. The bitmap stays 360 by 120 here; surfaceChanged only recomputes the scale and centring
 * offsets.
 */
package com.selvevo.VideoOffice.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class OscilliscopeView extends SurfaceView implements SurfaceHolder.Callback 
{
	SurfaceHolder m_pHolder		 = null;
	String		  m_strGraphName = null;
	
	Bitmap		   m_OscBitmap       = null;
	Canvas		   m_OscCanvas		 = null;
	Paint		   m_OscPaint		 = null;
	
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
	
	int       m_nSamplerate   = 16000;

	Paint		m_OutputPaint    = null;
	boolean		m_bOscUpdate 	 = false;
	boolean		m_bOscDisplay 	 = false;		//오실로스코프 그래프 표시 여부
	
	public OscilliscopeView(Context context) 
	{
		super(context);
		
		init();
	}

	public OscilliscopeView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs);
		
		init();
	}
	
	public OscilliscopeView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	
		init();
	}
	
	/**
	 * Every constructor calls this: it registers for surface callbacks, makes the background
	 * transparent, and builds the 1-pixel stroke paint and the empty bitmap.
	 */
	public void init()
	{
		m_pHolder	= getHolder();
		m_pHolder.addCallback(this);
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
		m_OscPaint = new Paint();
		m_OscPaint.setColor(Color.WHITE);
		m_OscPaint.setAntiAlias(true);
		m_OscPaint.setStyle(Paint.Style.STROKE);        
		m_OscPaint.setStrokeJoin(Paint.Join.ROUND);       
		m_OscPaint.setStrokeCap(Paint.Cap.ROUND);
		m_OscPaint.setStrokeWidth(1f);
		
		m_OscBitmap = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
		m_OscCanvas = new Canvas(m_OscBitmap);
		
		m_OscBitmap.eraseColor(Color.TRANSPARENT);
	}
	
	/**
	 * Same mapping as the helper: one column per pixel, row = (sample + 32768) / 65536 * bitmap
	 * height, so a silent sample sits at mid-height.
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
				// With setInfo(name, 8000) the window is 160 samples and fStep is about 0.444, so
				// each sample spans two or three columns.
				int nIndex = (int)fStepCount;
				
				int nDataValue = (int)((pBuffer[nIndex]+32768f)/Peak* m_nBitmapHeight);
				int nNextValue = nDataValue;
				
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
	 * Only the scale and offsets follow the surface, e.g. a 1080 by 360 surface gives factors of 3
	 * and 3 and zero offsets.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		m_nSurfaceWidth  = (short)width; 
		m_nSurfaceHeight = (short)height;
		
		m_fScaleSx = (float)m_nSurfaceWidth /m_nBitmapWidth; 
		m_fScaleSy = (float)m_nSurfaceHeight/m_nBitmapHeight;
		
		m_fScale   = Math.max(m_fScaleSx, m_fScaleSy); 
		
		m_nScaledWidth  = (int)(m_nBitmapWidth * m_fScaleSx);
		m_nScaledHeight = (int)(m_nBitmapHeight* m_fScaleSy);
		
		m_fScaledMoveX  = (m_nSurfaceWidth - m_nScaledWidth)/2/m_fScaleSx;
		m_fScaledMoveY  = (m_nSurfaceHeight- m_nScaledHeight)/2/m_fScaleSy;
	}
	
	/**
	 * Takes effect at the next setData; a higher rate puts more samples into the same 20 ms across
	 * 360 columns.
	 */
	public void setInfo(String strGraphName, int nSampleRate)
	{
		m_strGraphName = strGraphName;
		m_nSamplerate  = nSampleRate;
	}
	
	/**
	 * postInvalidate works from any thread and schedules the repaint on the UI thread.
	 */
	public void clear()
	{		
		m_OscBitmap.eraseColor(Color.TRANSPARENT);	
		postInvalidate();
	}
	
	/**
	 * Replaces the whole View draw, so only the scaled bitmap appears.
	 */
	@Override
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
	
	public void setData(short[] pBuffer, int nSize, int nOutputColor)
	{		
		synchronized(m_OscBitmap)
		{
			m_OscBitmap.eraseColor(Color.TRANSPARENT);
			m_OscPaint.setColor(nOutputColor);
			DrawOscilliscope(m_OscCanvas, pBuffer, nSize, m_OscPaint);
			
			// Throttles repaints: one is scheduled 60 ms ahead only when none is pending, so a
			// burst of setData calls within that time causes a single invalidate.
			if(!m_hUpdateBitmap.hasMessages(0))
			{
				m_hUpdateBitmap.sendEmptyMessageDelayed(0, 60);
			}
		}
	}
	
	/**
	 * Handler(Callback) uses the looper of the thread that constructs the view, and the delayed
	 * message is handled there.
	 */
	private Handler m_hUpdateBitmap = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message message)
		{			
			postInvalidate();
			return true;
		}
	});
	
	/**
	 * Meant as the final call, since draw, clear and setData use the bitmap, canvas and paint
	 * dropped here.
	 */
	public void release()
	{
		if(m_OscBitmap != null)
		{
			if(m_OscBitmap != null)
			{
				m_OscBitmap.recycle();
				m_OscBitmap = null;
			}
			
			m_OscCanvas = null;
		}
		
		m_OscBitmap = null;
		m_OscCanvas = null;
		m_OscPaint = null;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{		
		// SurfaceView skips drawing by default; clearing willNotDraw lets the overridden draw run.
		setWillNotDraw(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		
	}
}
