/*
 * Shows one conference video in a borderless, full-window dialog and, when soft keys are to be
 * hidden, re-hides the system bars 1.5 seconds after they reappear or the user taps. OpenDialog
 * points slot 0 of the global channel layouts at the dialog's video area, sets the video count to
 * 1 and asks the video main to redraw its channel views. CloseDialog closes every global channel
 * layout, dismisses the dialog and, for a captain, sends a message through the VO manager. The
 * hide timer, the system UI listener and enableFullScreen all act on the same dialog window and
 * share m_nLastSystemUIVisibility.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

public class VideoConfFullScreen implements View.OnSystemUiVisibilityChangeListener
{
	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null;
	private View m_ParentView = null;
	/**
	 * Last flags seen by onSystemUiVisibilityChange; starting at 0 means the first callback can
	 * never schedule a re-hide.
	 */
	private int m_nLastSystemUIVisibility = 0;
	/**
	 * Bound to the looper of the thread that creates this object, which is where the re-hide
	 * runnable runs.
	 */
	private final Handler m_LeanBackHandler = new Handler();
	
	public VideoConfFullScreen(View mainView)
	{
		m_ParentView = mainView;
	}
	
	@SuppressLint("InlinedApi") private void enableFullScreen(boolean bOn)
	{
		try
		{
			// Before OpenDialog or after CloseDialog there is no window to change, so the call
			// does nothing.
			if(m_PopupDialog == null)
				return;
		
	        // These layout flags are set in both modes so content keeps laying out behind the bars
	        // and does not shift when they show or hide.
	        int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			
	        if (bOn) 
	        {
	            // Only with bOn are the bars actually hidden; with false the layout flags stay but
	            // the bars are shown.
	            newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
	        }
	        
	        int finalNewVis = newVis;
	        m_PopupDialog.getWindow().getDecorView().setSystemUiVisibility(finalNewVis);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private final Runnable mEnterLeanback = new Runnable() 
	{
	    @Override
	    public void run() 
	    {
	        enableFullScreen(true);
	    }
	};
	
	private void resetHideTimer() 
	{
	    // Removing any pending run first means repeated taps push the re-hide back instead of
	    // queueing several, so the bars hide 1500 ms after the last reset.
	    m_LeanBackHandler.removeCallbacks(mEnterLeanback);
	    m_LeanBackHandler.postDelayed(mEnterLeanback, 1500);
	}
	
	public void CloseDialog()
	{
		Global.g_bVideoFullScreenMode = false;
		
		if(Global.g_ChannelLayout != null)
		{
			// Every slot up to MAX_CHANNEL_COUNT is closed and nulled, not only the slot 0 the
			// dialog uses.
			for(int i = 0; i < Define.MAX_CHANNEL_COUNT; i++)
			{
				if(Global.g_ChannelLayout[i] != null)
				{
					Global.g_ChannelLayout[i].Close();
					Global.g_ChannelLayout[i] = null;
				}
			}
		}
		
		if(m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
		}	
		
		if(Global.g_bIsCaptain)
		{
			if(Global.g_pVOManager != null)
			{
				Global.g_pVOManager.Send_CRFS();
			}
		}
	}
	
	@SuppressLint("InflateParams") public void OpenDialog()
	{
		// Stops a second dialog from opening; CloseDialog nulls the field so a later call can open
		// again.
		if(m_PopupDialog != null)
			return;

		LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_PopupWindowView = inflater.inflate(R.layout.fragment_video_fullscreen, null, false);
		
		// Replaces slot 0 with a layout bound to views inside the dialog; with g_nMaxVideoCount
		// set to 1, loops bounded by that count see only this slot.
		Global.g_ChannelLayout[0] = new ChannelLayout();
		Global.g_ChannelLayout[0].m_nVideoIndex = 0;
		Global.g_ChannelLayout[0].m_VideoLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.video_layout_01);
		Global.g_ChannelLayout[0].m_UserName = (TextView)m_PopupWindowView.findViewById(R.id.video_name_text_01);
		
		Global.g_nMaxVideoCount = 1;
		if(StartupParam.m_bShowNameOnFullScreen == false)
			Global.g_ChannelLayout[0].m_UserName.setVisibility(View.INVISIBLE);
		
		m_PopupDialog = new Dialog(m_ParentView.getContext());
		m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_PopupDialog.setContentView(m_PopupWindowView);
				
		// Color 0 is fully transparent, and clearing FLAG_DIM_BEHIND leaves what is behind the
		// dialog undimmed.
		m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_PopupDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);		

		if(Global.g_bHideSoftkey)
		{
			// Both hooks only schedule a re-hide, so enableFullScreen(true) is called right away
			// to hide the bars as the dialog opens.
			m_PopupDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
			m_PopupWindowView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					resetHideTimer();		
				}
			});
			enableFullScreen(true);
		}

		// Not cancelable, so back does not cancel the dialog; the key listener below handles it
		// instead.
		m_PopupDialog.setCancelable(false);
		m_PopupDialog.show();
		m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
			}
		});
		m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Volume keys are always consumed so the window's default volume handling does not
				// also run; only the down event is forwarded, so one press adjusts once.
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
					if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
					Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
					return true;
				}
				
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_BACK:
						// Back on its down event asks the main object to leave full screen;
						// returning false does not cancel the dialog because it is not cancelable.
						Global.g_pVOMain.SetVideoFullScreen(false, true);
						break;
					}
				}
				return false;
			}
		});
		// Makes the hardware volume keys in this window control the app's configured output
		// stream.
		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
		
		if(Global.g_bVOInitialized && Global.g_pVideoMain != null)
		{
			// Dropping a pending message first collapses repeated requests into one redraw 100 ms
			// later, after the new slot 0 views exist.
			Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
			Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
		}
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		// Example: the last flags held HIDE_NAVIGATION and the new value lacks it, as when the
		// bars come back, so a re-hide is scheduled; a change that keeps the flag set schedules
		// nothing.
		if ((m_nLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) 
	    {
	        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) 
	        {
	            resetHideTimer();
	        }
	    }
	    m_nLastSystemUIVisibility = visibility;
	}	
}
