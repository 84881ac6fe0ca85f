/*
 * Runs one video tile: a RelativeLayout that holds a single remote or local video view, plus a
 * user-name label and two volume widgets. SetVideoView attaches a view only when the layout is
 * empty, wires up the listeners given at construction, and links the view back to this object. For
 * the local camera it also links the global audio input back to this object. RemoveVideoView
 * undoes those links and detaches the view, and Close also releases the volume widgets. The
 * long-click handlers read m_ChannelView when pressed, so they act on whichever view is attached
 * at that moment.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.Network.ChannelView;

public class ChannelLayout
{
	/**
	 * Text socket handle of the attached stream: copied from a ChannelView, set to this device's
	 * own socket handle for the camera, and reset to 0 on removal.
	 */
	public int	   m_nTextSockH        = 0;
	public short   m_nVideoIndex       = 0;
	
	public TextView       m_UserName        = null;
	public RelativeLayout m_VideoLayout     = null;
		
	public VolumeMeter     	m_VolumeCtrl      = null;
	public VolumeIndicator 	m_VolumeIndicator = null;
	
	public View    m_ChannelView      = null;
	
	public boolean m_bIsSetVideoView = false;

	public boolean m_bIsDragging        = false;
	public boolean m_bIsChangeVolume    = false;

	/**
	 * Installed on each attached view; both are null with the no-argument constructor, so no
	 * listeners are put on the view.
	 */
	private OnTouchListener     m_TouchListener = null;
	private OnLongClickListener m_LongClickListener = null;
		
	public ChannelLayout(OnTouchListener touchListener, OnLongClickListener longClickListener)
	{
		m_TouchListener = touchListener;
		m_LongClickListener = longClickListener;
	}
	
	public ChannelLayout()
	{
		m_TouchListener = null;
		m_LongClickListener = null;
	}
	
	/**
	 * Detaches the view without blanking the label, then closes and drops both volume widgets; the
	 * layout and label references are only dropped.
	 */
	public void Close()
	{
		RemoveVideoView(false, false);
		
		if(m_VolumeCtrl != null)
		{
			m_VolumeCtrl.Close();
			m_VolumeCtrl = null;
		}

		if(m_VolumeIndicator != null)
		{
			m_VolumeIndicator.Close();
			m_VolumeIndicator = null;
		}
		
		m_UserName = null;
		m_VideoLayout = null;
	}
		
	/**
	 * allClosed chooses between removing just the tracked view and emptying the whole layout,
	 * which also blanks the label and hides both volume widgets.
	 */
	public void RemoveVideoView(boolean allClosed, boolean isMainThread)
	{
		try 
		{
			if(m_ChannelView != null)
			{
				// Listeners are cleared first, so a view that lives on elsewhere no longer calls
				// back into this tile.
				m_ChannelView.setOnLongClickListener(null);
				m_ChannelView.setOnTouchListener(null);
							
				// Exact class match: only a CameraCapture instance, not a subclass, unlinks the
				// global audio input.
				if(m_ChannelView.getClass() == CameraCapture.class &&
					Global.g_pAudioInput != null)
				{
					Global.g_pAudioInput.m_ChannelLayout = null;
				}
			}
	
			if(m_VideoLayout != null)
			{
				if(allClosed == false) 
				{
					if(m_ChannelView != null)
					{
						// removeViewInLayout drops the child without requesting a layout pass;
						// with no tracked view, the layout is emptied instead.
						m_VideoLayout.removeViewInLayout(m_ChannelView);
					}
					else
					{
						m_VideoLayout.removeAllViews();
					}
				}
				else
				{
					m_VideoLayout.removeAllViews();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// A separate try, so the state below is reset even if detaching threw.
		try
		{
			m_nTextSockH = 0;
			m_bIsSetVideoView = false;
			
			if(allClosed) 
			{
				if(m_UserName != null) 
				{
					m_UserName.setTextColor(Color.WHITE);
					m_UserName.setText("");
				}
				
				if(m_VolumeCtrl != null)
				{
					m_VolumeCtrl.setVisibility(View.GONE);
				}
				
				if(m_VolumeIndicator != null)
				{
					m_VolumeIndicator.setVisibility(View.GONE);
				}
			}
		
			m_ChannelView = null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when a video view is already in the layout. The name turns green when nSockH
	 * equals the captain's socket handle, and a ChannelView stores that result; a null userId
	 * skips the check and leaves the name white.
	 */
	public void SetUserInfo(String userName, String userId, int nSockH)
	{
		try
		{
			if(m_VideoLayout != null && m_VideoLayout.getChildCount() > 0 &&
					m_UserName != null && userName != null)
			{
				boolean bIsCaptain = false;
				m_UserName.setText(userName); 
				m_UserName.setTextColor(Color.WHITE);
				
				if(userId != null)
				{
					if(Global.g_nCaptainTSockH == nSockH)
					{
						m_UserName.setTextColor(Color.GREEN);
						bIsCaptain = true;	
					}
					
					if(m_ChannelView != null &&
						m_ChannelView.getClass() == ChannelView.class)
					{
						((ChannelView)m_ChannelView).m_bCaptain = bIsCaptain;
					}
				}
				else
				{
					m_UserName.setTextColor(Color.WHITE);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Suppresses the NewApi lint for setBackground, which runs only on API 16 and later.
	 */
	@SuppressLint("NewApi")
	public void SetVideoView(View view, String userName, String userId, int nSockH)
	{
		try
		{
			// A layout that already has a child is left as it is, but the label and volume widgets
			// below are still updated.
			if(m_VideoLayout != null && m_VideoLayout.getChildCount() <= 0)
			{
				m_ChannelView = view;
				m_bIsSetVideoView = true;
							
				try
				{
					if(m_VideoLayout.getBackground() != null)
					{
						int sdk = Build.VERSION.SDK_INT;  
						// setBackground exists only from JELLY_BEAN (API 16), so older devices use
						// setBackgroundDrawable.
						if(sdk < Build.VERSION_CODES.JELLY_BEAN) 
						{
							m_VideoLayout.setBackgroundDrawable(null);
						}
						else
						{
							m_VideoLayout.setBackground(null);
						}
					}
										
					m_VideoLayout.addView(view);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
							
				// Listeners are installed even if addView threw above.
				if(m_LongClickListener != null) 
				{
					m_ChannelView.setOnLongClickListener(m_LongClickListener);
				}
			
				if(m_TouchListener != null) 
				{
					m_ChannelView.setOnTouchListener(m_TouchListener);
				}
							 
				if(view.getClass() == ChannelView.class)
				{
					ChannelView pChannelView = (ChannelView)view;		
						
					pChannelView.RecycleBitmapDrawable();
			
					// A remote view brings its own text socket handle; the camera instead takes
					// this device's handle and links the audio input to this tile.
					m_nTextSockH = pChannelView.m_nTextSockH;
					pChannelView.m_ChannelLayout = this;
				}
				else if(view.getClass() == CameraCapture.class)
				{
					CameraCapture pChannelView = (CameraCapture)view;		
						
					pChannelView.RecycleBitmapDrawable();
								
					pChannelView.m_ChannelLayout = this;
					m_nTextSockH = Global.g_nMySocketH;
								
					if(Global.g_pAudioInput != null)
					{
						Global.g_pAudioInput.m_ChannelLayout = this;
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			if(m_UserName != null && userName != null) 
			{
				m_UserName.setText(userName);
				m_UserName.setTextColor(Color.WHITE);
					
				if(Global.g_nCaptainTSockH == nSockH) 
				{
					m_UserName.setTextColor(Color.GREEN);
				}
				
				// A long press lazily creates the shared FPS paint (white, 10 dip, bold, black
				// shadow), vibrates for 35 ms and flips the attached view's FPS overlay. Any view
				// that is not a ChannelView is handled as a CameraCapture, and the audio input's
				// flag is set to match it.
				m_UserName.setOnLongClickListener(new OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						if(Global.g_FPSPaint == null)
						{
							Global.g_FPSPaint = new Paint();
										
							Global.g_FPSPaint.setDither(true);
							Global.g_FPSPaint.setColor(Color.WHITE);
										
							Global.g_FPSPaint.setStyle(Paint.Style.FILL);
							Global.g_FPSPaint.setTextSize(Utility.dipToPixels(10));
							Global.g_FPSPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
							Global.g_FPSPaint.setShadowLayer(2, 2, 2, Color.BLACK);
						}
									
						if(Global.g_Vibrator != null) 
						{
							Global.g_Vibrator.vibrate(35);
						}
										
						if(m_ChannelView != null &&
							m_ChannelView.getClass() == ChannelView.class)
						{
							((ChannelView)m_ChannelView).m_bShowFPS = !((ChannelView)m_ChannelView).m_bShowFPS;
						}
						else if(m_ChannelView != null)
						{
							((CameraCapture)m_ChannelView).m_bShowFPS = !((CameraCapture)m_ChannelView).m_bShowFPS;
										
							if(Global.g_pAudioInput != null)
							{
								Global.g_pAudioInput.m_bShowFPS = ((CameraCapture)m_ChannelView).m_bShowFPS;
							}
						}
									
						return true;
					}
				});
			}
				
			if(m_VolumeCtrl != null)
			{
				m_VolumeCtrl.setVisibility(View.VISIBLE);
							
				m_VolumeCtrl.setOnLongClickListener(new OnLongClickListener() 
				{
					@Override
					public boolean onLongClick(View v) 
					{
						if(Global.g_Vibrator != null) 
						{
							Global.g_Vibrator.vibrate(35);
						}
									
						if(m_ChannelView != null &&
							m_ChannelView.getClass() == ChannelView.class)
						{
							((ChannelView)m_ChannelView).m_bOscDisplay = !((ChannelView)m_ChannelView).m_bOscDisplay;
						}
						else if(m_ChannelView != null)
						{
							if(Global.g_pAudioInput != null)
							{
								// The audio input gets the negated current value before the camera
								// flag flips, so both end up with the same state.
								Global.g_pAudioInput.SetOscDisplay(!((CameraCapture)m_ChannelView).m_bOscDisplay);
							}
							((CameraCapture)m_ChannelView).m_bOscDisplay = !((CameraCapture)m_ChannelView).m_bOscDisplay;
						}
									
						return true;
					}
				});
			}
							
			if(m_VolumeIndicator != null)
			{
				m_VolumeIndicator.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}

	/**
	 * Divides both values by 10 with rounding, e.g. 47 gives 5 and 25 gives 3. A volume of 1 to 4
	 * rounds to 0 and is raised to 1 so a nonzero level still shows, while the score has no such
	 * floor.
	 */
	public void SetVolume(int nVolume, int nScore)
	{
		int nCurrVolume = Math.round(nVolume / 10f);
		int nCurrScore  = Math.round(nScore  / 10f);
						
		if(m_VolumeCtrl != null)
		{
			if(nCurrVolume == 0 && nVolume > 0) nCurrVolume = 1;
			m_VolumeCtrl.SetVolume(nCurrVolume, nCurrScore);
		}
	}
}
