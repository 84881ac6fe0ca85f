/*
 * Shows the video conference grid for one layout mode, which is given as a string when the
 * fragment is built. onCreateView picks the layout for that mode and sets how many channel slots
 * it holds. onViewCreated and onResumePrcs then bind the shared Global.g_ChannelLayout slots to
 * per-channel views, which are found by adding the slot index to the first resource id. The mode
 * radio buttons send a mode change and ask the main screen to switch view. Touches show the
 * toolbar, and a delayed handler message hides it again. A long press on a channel view starts a
 * drag, and dropping it on another slot sends two position reassignments. onPause closes and
 * clears the slots, and onResume builds them again.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

/**
 * The fragment itself is the drag, touch and long-click listener; it is passed to every
 * ChannelLayout it creates and set on each slot's video layout. The only constructor takes an
 * argument, which lint flags for fragments, so that check is suppressed.
 */
@SuppressLint("ValidFragment")
public class VideoConfFragment extends BaseFragment implements View.OnDragListener, View.OnTouchListener, View.OnLongClickListener {
	/**
	 * Bound only in the MHD, M1 and M1S modes; in every other mode it stays null.
	 */
	public ImageView			m_FullScreenButton = null;
	/**
	 * Number of channel slots the current layout uses. onCreateView sets it, and the slot loops in
	 * onViewCreated, onLongClick, onDrag, onPausePrcs and onResumePrcs all read it. Those loops
	 * index Global.g_ChannelLayout from 0 up to this count.
	 */
	public short 				m_nMaxVideoCount = 1;

	/**
	 * Compared case-insensitively in every lifecycle method, so it must not be null.
	 */
	private String				m_strVideoMode = null;
	/**
	 * Set to false by the single-video modes. onLongClick and onDrag do nothing without it, and
	 * onViewCreated copies it to Global.g_bAllowDrag.
	 */
	private boolean				m_bAllowDrag = true;
	
	/**
	 * Root view saved in onViewCreated; onResumePrcs looks up channel views through it after the
	 * slots were cleared by onPausePrcs.
	 */
	private View				m_MainView = null;
	/**
	 * Its touches reach onTouch, where they only restart the hide timer and do not toggle the
	 * toolbar.
	 */
	private HorizontalScrollView m_ToolbarScrollView = null;
	private LinearLayout 		m_ToolbarLayout = null;
	/**
	 * Its touches reach onTouch, where they toggle the toolbar.
	 */
	private RelativeLayout		m_LayoutContainer = null;
	/**
	 * One radio button per mode; all stay null until onViewCreated binds them, which is why the
	 * toolbar enable and disable methods check each one for null.
	 */
	private RadioButton 		m_Button_HD = null;
	private RadioButton 		m_Button_M1 = null;
	private RadioButton 		m_Button_M1S = null;
	private RadioButton 		m_Button_MHDP1 = null;
	private RadioButton 		m_Button_M1P1 = null;
	private RadioButton 		m_Button_M2 = null;
	private RadioButton 		m_Button_M4 = null;
	private RadioButton 		m_Button_M5 = null;
	private RadioButton 		m_Button_M6 = null;
	private RadioButton 		m_Button_M8 = null;
	private RadioButton 		m_Button_M10 = null;
	private RadioButton 		m_Button_M13 = null;
	private RadioButton 		m_Button_M16 = null;
	private RadioButton 		m_Button_MA = null;
	private RadioButton 		m_Button_MB = null;
	private RadioButton 		m_Button_MC = null;
	
	/**
	 * The mode string chooses the layout in onCreateView and is assumed to be non-null from then
	 * on.
	 */
	public VideoConfFragment(String strVideoMode)
	{
		m_strVideoMode = strVideoMode;
	}
	
	/**
	 * Greys out and disables every bound mode button; onViewCreated calls it when the user may not
	 * change the video mode. Any exception is swallowed.
	 */
	public void DisableToolbar()
	{
		try 
		{		
			if (m_Button_HD != null)
			{
				m_Button_HD.setEnabled(false);
				// MULTIPLY with this opaque grey scales each colour channel of the background
				// down, so the button looks dimmed.
				m_Button_HD.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M1 != null)
			{
				m_Button_M1.setEnabled(false);
				m_Button_M1.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M1S != null)
			{
				m_Button_M1S.setEnabled(false);
				m_Button_M1S.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M1P1 != null)
			{
				m_Button_M1P1.setEnabled(false);
				m_Button_M1P1.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_MHDP1 != null)
			{
				m_Button_MHDP1.setEnabled(false);
				m_Button_MHDP1.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M2 != null)
			{
				m_Button_M2.setEnabled(false);
				m_Button_M2.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M4 != null)
			{
				m_Button_M4.setEnabled(false);
				m_Button_M4.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M5 != null)
			{
				m_Button_M5.setEnabled(false);
				m_Button_M5.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M6 != null)
			{
				m_Button_M6.setEnabled(false);
				m_Button_M6.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M8 != null)
			{
				m_Button_M8.setEnabled(false);
				m_Button_M8.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M10 != null)
			{
				m_Button_M10.setEnabled(false);
				m_Button_M10.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M13 != null)
			{
				m_Button_M13.setEnabled(false);
				m_Button_M13.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_M16 != null)
			{
				m_Button_M16.setEnabled(false);
				m_Button_M16.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_MA != null)
			{
				m_Button_MA.setEnabled(false);
				m_Button_MA.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_MB != null)
			{
				m_Button_MB.setEnabled(false);
				m_Button_MB.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
			if (m_Button_MC != null)
			{
				m_Button_MC.setEnabled(false);
				m_Button_MC.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
			}
		} 
		catch (Exception e) { }
    }
    
    /**
     * Reverses DisableToolbar: each bound button is enabled again and its background tint is
     * removed by clearing the colour filter.
     */
    public void EnableToolbar()
    {
    	try 
		{		
			if (m_Button_HD != null)
			{
				m_Button_HD.setEnabled(true);
				m_Button_HD.getBackground().setColorFilter(null);
			}
			if (m_Button_M1 != null)
			{
				m_Button_M1.setEnabled(true);
				m_Button_M1.getBackground().setColorFilter(null);
			}
			if (m_Button_M1S != null)
			{
				m_Button_M1S.setEnabled(true);
				m_Button_M1S.getBackground().setColorFilter(null);
			}
			if (m_Button_M1P1 != null)
			{
				m_Button_M1P1.setEnabled(true);
				m_Button_M1P1.getBackground().setColorFilter(null);
			}
			if (m_Button_MHDP1 != null)
			{
				m_Button_MHDP1.setEnabled(true);
				m_Button_MHDP1.getBackground().setColorFilter(null);
			}			
			if (m_Button_M2 != null)
			{
				m_Button_M2.setEnabled(true);
				m_Button_M2.getBackground().setColorFilter(null);
			}
			if (m_Button_M4 != null)
			{
				m_Button_M4.setEnabled(true);
				m_Button_M4.getBackground().setColorFilter(null);
			}
			if (m_Button_M5 != null)
			{
				m_Button_M5.setEnabled(true);
				m_Button_M5.getBackground().setColorFilter(null);
			}
			if (m_Button_M6 != null)
			{
				m_Button_M6.setEnabled(true);
				m_Button_M6.getBackground().setColorFilter(null);
			}	
			if (m_Button_M8 != null)
			{
				m_Button_M8.setEnabled(true);
				m_Button_M8.getBackground().setColorFilter(null);
			}
			if (m_Button_M10 != null)
			{
				m_Button_M10.setEnabled(true);
				m_Button_M10.getBackground().setColorFilter(null);
			}
			if (m_Button_M13 != null)
			{
				m_Button_M13.setEnabled(true);
				m_Button_M13.getBackground().setColorFilter(null);
			}
			if (m_Button_M16 != null)
			{
				m_Button_M16.setEnabled(true);
				m_Button_M16.getBackground().setColorFilter(null);
			}
			if (m_Button_MA != null)
			{
				m_Button_MA.setEnabled(true);
				m_Button_MA.getBackground().setColorFilter(null);
			}
			if (m_Button_MB != null)
			{
				m_Button_MB.setEnabled(true);
				m_Button_MB.getBackground().setColorFilter(null);
			}
			if (m_Button_MC != null)
			{
				m_Button_MC.setEnabled(true);
				m_Button_MC.getBackground().setColorFilter(null);
			}
		} 
		catch (Exception e) { }
	}
    
    // Scales a rect given in the 800x640 reference layout to the actual size
    Rect GetCalcPos(int nWidth, int nHeight, Rect rectSrc)
    {
      // The copy is returned unchanged when the size is not yet known.
      Rect rectDest = new Rect(rectSrc);
      
      // A width or height of zero or less (for example before the first layout pass) yields the
      // reference coordinates unscaled.
      if(nWidth <= 0 || nHeight <= 0)
    	  return rectDest;
  	  
  	  // Example: for a container of 1600x1280 both ratios are 2.0, so Rect(25,120,268,314) becomes
  	  // (50,240,536,628). Each edge is truncated toward zero by the int cast.
  	  double dbRateX = (double)nWidth / 800;
  	  double dbRateY = (double)nHeight / 640;

  	  rectDest.left = (int)(rectSrc.left * dbRateX);
  	  rectDest.top = (int)(rectSrc.top * dbRateY);
  	  rectDest.right = (int)(rectSrc.right * dbRateX);
  	  rectDest.bottom = (int)(rectSrc.bottom * dbRateY);
      
  	  return rectDest;
    }
    
    /**
     * Toggles the toolbar. When hidden, it slides in and, unless the toolbar is always shown, a
     * hide is scheduled in 3000 ms. When visible, it is hidden at once, but not in always-shown
     * mode.
     */
    public void ShowToolbar()
    {
    	// Ignored while a channel drag is in progress, in observer mode, or when the mode toolbar
    	// is not supported.
    	if (m_bVideoDragPrcs || StartupParam.m_bObserverMode || !StartupParam.m_bSupportVideoModeToolbar)
    		return;
    	
    	if (m_ToolbarLayout.getVisibility() == RelativeLayout.GONE)
    	{
    		Animation animWifi = AnimationUtils.loadAnimation(Global.g_pVOMain.getApplicationContext(), R.anim.slide_in_vertical);
    		m_ToolbarLayout.setAnimation(animWifi);
    		m_ToolbarLayout.setVisibility(RelativeLayout.VISIBLE);
    		
    		if (!Global.g_bShowToolbarAlways)
    		{
    			// Pending hide messages are removed first, so each show restarts the 3-second
    			// timer instead of letting an older message hide the toolbar early.
    			m_hHideToolbar.removeMessages(0);
    			m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
    		}
    	}
    	else
    	{
    		if (!Global.g_bShowToolbarAlways)
    			m_ToolbarLayout.setVisibility(RelativeLayout.GONE);
    	}
    }
    
    /**
     * The free-form modes MA, MB and MC place their channel holders at absolute positions. The
     * container's real size is only known after layout, so the placement runs in a global layout
     * listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	if (m_strVideoMode.equalsIgnoreCase("MA") || m_strVideoMode.equalsIgnoreCase("MB") || m_strVideoMode.equalsIgnoreCase("MC"))
    	{
    		// getView is used here because the listener needs the root view; it is non-null only
    		// if onCreateView inflated a layout.
    		final View view = getView();
    		ViewTreeObserver vto = view.getViewTreeObserver();
    		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
    		{
    			@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
    			@Override
    			public void onGlobalLayout()
    			{
    				try {
	    				// The container's measured size is the target that the reference rects are
	    				// scaled to.
	    				RelativeLayout Layout = (RelativeLayout) view.findViewById(R.id.video_container);
	    				Rect[] rectPos = null;
	    				
	    				// Rects are in the 800x640 reference space. MA places three equal tiles in
	    				// one row, matching the three slots set for MA in onCreateView.
	    				if (m_strVideoMode.equalsIgnoreCase("MA"))
	    				{
	    					rectPos = new Rect[]
	    					{
	    						new Rect(25, 120, 268, 314), new Rect(279, 120, 521, 314), new Rect(532, 120, 775, 314)
	    					};
	    				}
	    				else if (m_strVideoMode.equalsIgnoreCase("MB"))
	    				{
	    					// Seven rects for MB, matching the seven slots set for MB in
	    					// onCreateView.
	    					rectPos = new Rect[]
	    					{
	    						new Rect(328, 153, 470, 270), new Rect(158, 173, 300, 290), new Rect(497, 173, 640, 290), 
	    						new Rect(71, 295, 214, 412) , new Rect(584, 295, 727, 412),
	    						new Rect(3, 418, 145, 535), new Rect(653, 418, 795, 535)
	    					};
	    				}
	    				else if (m_strVideoMode.equalsIgnoreCase("MC"))
	    				{
	    					// Eight rects for MC, matching the eight slots set for MC in
	    					// onCreateView.
	    					rectPos = new Rect[]
	    					{
	    						new Rect(322, 69, 482, 194), new Rect(111, 120, 272, 245), new Rect(527, 120, 688, 245),
	    						new Rect(55, 275, 216, 400), new Rect(583, 275, 744, 400), new Rect(23, 435, 183, 560),
	    						new Rect(616, 435, 776, 560), new Rect(322, 449, 482, 574)
	    					};
	    				}
	    				
	    				// Other modes leave rectPos null and only remove the listener.
	    				if (rectPos != null)
	    				{
		    				for (int i = 0; i < rectPos.length; ++i)
		        			{
		        				// holder layouts of the channels have consecutive ids
		        				RelativeLayout rlHolder = (RelativeLayout) view.findViewById(2131298013 + i);
		        				// Scaled against the container size at the moment of this layout
		        				// pass.
		        				Rect rectTemp = GetCalcPos(Layout.getWidth(), Layout.getHeight(), rectPos[i]);
		        				
		        				// The scaled width and height size the holder, and the top and
		        				// left margins with ALIGN_PARENT_TOP place it at the scaled corner
		        				// inside its parent.
		        				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(rectTemp.width(), rectTemp.height());
		        				lParams.topMargin = rectTemp.top;
		        				lParams.leftMargin = rectTemp.left;
		        				lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        				rlHolder.setLayoutParams(lParams);
		        			}
	    				}
	    				
	        			// The listener is removed after one run so the positions are set only
	        			// once. The newer removal method exists from API level 16; older versions
	        			// use the deprecated name. If an exception is thrown earlier, the removal
	        			// is skipped and the listener runs again on the next layout.
	        			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
	                		view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        			else 
	        				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    				} catch (Exception e) { e.printStackTrace(); }    				
        		}
    		});
    	}
    }
    
    /**
     * Inflates the layout for the mode. The "_fixed" variant is used when the toolbar is always
     * shown, and each mode also sets the slot count. Inflation errors are caught; returning null
     * leaves the fragment without a view, so onViewCreated is not called.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View view = null;
    	
    	// The single-video modes (MHD, M1 and its two aliases, M1S and its two aliases) each set
    	// one slot, turn off dragging and bind the full-screen button.
    	if (m_strVideoMode.equalsIgnoreCase("MHD"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_mhd_fixed, container, false);
    			  else	view = inflater.inflate(R.layout.fragment_video_mhd, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		// With only one slot there is nothing to rearrange, so dragging is turned off.
    		m_nMaxVideoCount = 1;
    		m_bAllowDrag = false;
    		
    		m_FullScreenButton = (ImageView) view.findViewById(R.id.btn_resize);
    		m_FullScreenButton.setOnClickListener(m_FullScreenClickListener);
        	// The full-screen button is made visible only for the captain; its click handler
        	// checks this again.
        	if (Global.g_bIsCaptain)
        		m_FullScreenButton.setVisibility(ImageView.VISIBLE);
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M1") || m_strVideoMode.equalsIgnoreCase("M1_320") || m_strVideoMode.equalsIgnoreCase("M1_32"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m1_fixed, container, false);
 	  			  else view = inflater.inflate(R.layout.fragment_video_m1, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 1;
    		m_bAllowDrag = false;
    		
    		m_FullScreenButton = (ImageView) view.findViewById(R.id.btn_resize);
    		m_FullScreenButton.setOnClickListener(m_FullScreenClickListener);
        	if (Global.g_bIsCaptain)
        		m_FullScreenButton.setVisibility(ImageView.VISIBLE);
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M1S") || m_strVideoMode.equalsIgnoreCase("M1S_160") || m_strVideoMode.equalsIgnoreCase("M1S_16"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m1s_fixed, container, false);
				  else view = inflater.inflate(R.layout.fragment_video_m1s, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 1;
    		m_bAllowDrag = false;
    		
    		m_FullScreenButton = (ImageView) view.findViewById(R.id.btn_resize);
    		m_FullScreenButton.setOnClickListener(m_FullScreenClickListener);
        	if (Global.g_bIsCaptain)
        		m_FullScreenButton.setVisibility(ImageView.VISIBLE);
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M1P1"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m1p1_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m1p1, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		// Two-channel modes set two slots and keep dragging allowed.
    		m_nMaxVideoCount = 2;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("MHDP1"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_mhdp1_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_mhdp1, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 2;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M2"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m2_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m2, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 2;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M4"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m4_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m4, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 4;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M5"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m5_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m5, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 5;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M6"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m6_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m6, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 6;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M8"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m8_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m8, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 8;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M10"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m10_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m10, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 10;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M13"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m13_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m13, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 13;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("M16"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_m16_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_m16, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 16;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("MA"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_ma_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_ma, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 3;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("MB"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_mb_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_mb, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 7;
    	}
    	else if (m_strVideoMode.equalsIgnoreCase("MC"))
    	{
    		try { if (Global.g_bShowToolbarAlways) view = inflater.inflate(R.layout.fragment_video_mc_fixed, container, false);
				  else	view = inflater.inflate(R.layout.fragment_video_mc, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 8;
    	}
    	else
    	{
    		// An unrecognised mode falls back to the 16-channel grid; here the fixed variant is
    		// chosen by debug mode instead of the always-show flag. onViewCreated checks the M16
    		// button to match.
    		if (StartupParam.m_bDebugMode)
    			try { view = inflater.inflate(R.layout.fragment_video_m16_fixed, container, false); } catch (Exception e) { }
    		else
    			try { view = inflater.inflate(R.layout.fragment_video_m16, container, false); } catch (Exception e) { }
    		if (view == null)
    			return null;
    		m_nMaxVideoCount = 16;
    	}
    	
    	// The media-sharing player is created once and kept globally. If Init fails it is closed
    	// and cleared, so the next onCreateView tries again.
    	if (StartupParam.m_bUseMediaSharing && Global.g_pMediaPlayer == null)
    	{
    		Global.g_pMediaPlayer = new ChannelView(view.getContext(), null, false);
    		if (!Global.g_pMediaPlayer.Init(0, (short)256, (short)256))
    		{
    			Global.g_pMediaPlayer.Close(true);
    			Global.g_pMediaPlayer = null;
    		}
    	}
    	
    	return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	super.onViewCreated(view, savedInstanceState);
    	
    	m_MainView = view;
    	
    	// For each slot in use, a missing ChannelLayout is created. Its views are looked up by
    	// adding i to the id of slot 0, which relies on consecutive ids; a lookup beyond the
    	// layout's views gives null.
    	for (int i = 0; i < m_nMaxVideoCount; ++i)
    	{    
        	if (Global.g_ChannelLayout[i] == null)
        		Global.g_ChannelLayout[i] = new ChannelLayout(this, this);
    		
			Global.g_ChannelLayout[i].m_nVideoIndex = (short) i;
			
			Global.g_ChannelLayout[i].m_VideoLayout = (RelativeLayout) m_MainView.findViewById(R.id.channel_main0 + i);
	    	Global.g_ChannelLayout[i].m_VolumeCtrl = (VolumeMeter) m_MainView.findViewById(R.id.volumebar0 + i);
			Global.g_ChannelLayout[i].m_UserName = (TextView) m_MainView.findViewById(R.id.channel_name0 + i);
			
			// The volume indicator is bound only when that option is on; otherwise the slot keeps
			// whatever indicator it already held.
			if (StartupParam.m_bShowVolumeIndicator)
				Global.g_ChannelLayout[i].m_VolumeIndicator = (VolumeIndicator) m_MainView.findViewById(R.id.volume_level0 + i);
			
			// Every present video layout gets this fragment as drop target, so onDrag sees drags
			// over any slot.
			if (Global.g_ChannelLayout[i].m_VideoLayout != null)
				Global.g_ChannelLayout[i].m_VideoLayout.setOnDragListener(this);
    	}
    	
    	// Published globally so other code sees the active layout's capacity and drag rule.
    	Global.g_nMaxVideoCount = m_nMaxVideoCount;
    	Global.g_bAllowDrag = m_bAllowDrag;
    	
        m_ToolbarLayout = (LinearLayout) m_MainView.findViewById(R.id.toolbar_layout);
        
        m_ToolbarScrollView = (HorizontalScrollView) m_MainView.findViewById(R.id.toolbar_scrollview);
        m_ToolbarScrollView.setOnTouchListener(this);
        
        m_LayoutContainer = (RelativeLayout) m_MainView.findViewById(R.id.layout_container);
        m_LayoutContainer.setOnTouchListener(this);
        
        // Each button is hidden when its entry in bVideoModeEx is false. The indexes run 0 to 15
        // in the order HD, M1, M1S, M1P1, MHDP1, M2, M4, M5, M6, M8, M10, M13, M16, MA, MB, MC.
        m_Button_HD = (RadioButton) m_MainView.findViewById(R.id.btn_video_hd);
        m_Button_HD.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[0])
        	m_Button_HD.setVisibility(RadioButton.GONE);
        
        m_Button_M1 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m1);
        m_Button_M1.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[1])
        	m_Button_M1.setVisibility(RadioButton.GONE);
        
        m_Button_M1S = (RadioButton) m_MainView.findViewById(R.id.btn_video_m1s);
        m_Button_M1S.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[2])
        	m_Button_M1S.setVisibility(RadioButton.GONE);
        
        m_Button_M1P1 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m1p1);
        m_Button_M1P1.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[3])
        	m_Button_M1P1.setVisibility(RadioButton.GONE);
        
        m_Button_MHDP1 = (RadioButton) m_MainView.findViewById(R.id.btn_video_mhdp1);
        m_Button_MHDP1.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[4])
        	m_Button_MHDP1.setVisibility(RadioButton.GONE);
        
        m_Button_M2 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m2);
        m_Button_M2.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[5])
        	m_Button_M2.setVisibility(RadioButton.GONE);
        
        m_Button_M4 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m4);
        m_Button_M4.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[6])
        	m_Button_M4.setVisibility(RadioButton.GONE);
        
        m_Button_M5 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m5);
        m_Button_M5.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[7])
        	m_Button_M5.setVisibility(RadioButton.GONE);
        
        m_Button_M6 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m6);
        m_Button_M6.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[8])
        	m_Button_M6.setVisibility(RadioButton.GONE);
        
        m_Button_M8 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m8);
        m_Button_M8.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[9])
        	m_Button_M8.setVisibility(RadioButton.GONE);
        
        m_Button_M10 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m10);
        m_Button_M10.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[10])
        	m_Button_M10.setVisibility(RadioButton.GONE);
        
        m_Button_M13 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m13);
        m_Button_M13.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[11])
        	m_Button_M13.setVisibility(RadioButton.GONE);
        
        m_Button_M16 = (RadioButton) m_MainView.findViewById(R.id.btn_video_m16);
        m_Button_M16.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[12])
        	m_Button_M16.setVisibility(RadioButton.GONE);
        
        m_Button_MA = (RadioButton) m_MainView.findViewById(R.id.btn_video_ma);
        m_Button_MA.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[13])
        	m_Button_MA.setVisibility(RadioButton.GONE);
        
        m_Button_MB = (RadioButton) m_MainView.findViewById(R.id.btn_video_mb);
        m_Button_MB.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[14])
        	m_Button_MB.setVisibility(RadioButton.GONE);
        
        m_Button_MC = (RadioButton) m_MainView.findViewById(R.id.btn_video_mc);
        m_Button_MC.setOnClickListener(m_ClickListener);
        if (!Global.g_pStartupParam.bVideoModeEx[15])
        	m_Button_MC.setVisibility(RadioButton.GONE);
        
        // Checks the button for the current mode, including the M1 and M1S aliases, so the toolbar
        // shows the active layout.
        if (m_strVideoMode.equalsIgnoreCase("MHD"))
            m_Button_HD.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M1") || m_strVideoMode.equalsIgnoreCase("M1_320")
			|| m_strVideoMode.equalsIgnoreCase("M1_32"))
	        m_Button_M1.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M1S") || m_strVideoMode.equalsIgnoreCase("M1S_160")
		|| m_strVideoMode.equalsIgnoreCase("M1S_16"))
        	m_Button_M1S.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M1P1"))
        	m_Button_M1P1.setChecked(true);
        else if (m_strVideoMode.equalsIgnoreCase("MHDP1"))
        	m_Button_MHDP1.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M2"))
        	m_Button_M2.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M4"))
    		m_Button_M4.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M5"))
    		m_Button_M5.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M6"))
    		m_Button_M6.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M8"))
    		m_Button_M8.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M10"))
    		m_Button_M10.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M13"))
    		m_Button_M13.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("M16"))
    		m_Button_M16.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("MA"))
    		m_Button_MA.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("MB"))
    		m_Button_MB.setChecked(true);
    	else if (m_strVideoMode.equalsIgnoreCase("MC"))
    		m_Button_MC.setChecked(true);
    	else
    		m_Button_M16.setChecked(true);
    	
    	// In observer mode, or without toolbar support, the toolbar stays hidden and ShowToolbar
    	// will not open it.
    	if (StartupParam.m_bObserverMode || !StartupParam.m_bSupportVideoModeToolbar)
    		m_ToolbarLayout.setVisibility(RelativeLayout.GONE);
    	else
    	{
    		// Unless it is always shown, the toolbar starts hidden and appears on a touch.
    		if (!Global.g_bShowToolbarAlways)
    			m_ToolbarLayout.setVisibility(RelativeLayout.GONE);
    		// Without the right to change the video mode, the buttons stay visible but disabled.
    		if (!Global.g_MyAuthority.bVideoModeChange)
    			DisableToolbar();
    	}
    }
    
    /**
     * Only the captain acts: the change is announced through the manager when it exists, and the
     * main screen then switches to full screen.
     */
    View.OnClickListener m_FullScreenClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (Global.g_bIsCaptain)
			{
				if (Global.g_pVOManager != null)
					Global.g_pVOManager.Send_CAFS();
				Global.g_pVOMain.SetVideoFullScreen(true, true);
			}
		}
	};
    
    /**
     * Maps the clicked button to its mode string, then restarts the hide timer. Any view that
     * matches no other button, the M16 button included, maps to "M16".
     */
    View.OnClickListener m_ClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// An open settings dialog is closed first so it does not stay over the switched view.
			if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
            	Global.g_pSettingsMenu.CloseDialog();
			
			// Without the mode-change right nothing is sent, but the hide timer below is still
			// restarted.
			if (Global.g_MyAuthority.bVideoModeChange)
			{
				String strMode;
				
				if (v == m_Button_HD)
					strMode = "MHD";
				else if (v == m_Button_M1)
					strMode = "M1";
				else if (v == m_Button_M1S)
					strMode = "M1S";
				else if (v == m_Button_M1P1)
					strMode = "M1P1";
				else if (v == m_Button_MHDP1)
					strMode = "MHDP1";
				else if (v == m_Button_M2)
					strMode = "M2";
				else if (v == m_Button_M4)
					strMode = "M4";
				else if (v == m_Button_M5)
					strMode = "M5";
				else if (v == m_Button_M6)
					strMode = "M6";
				else if (v == m_Button_M8)
					strMode = "M8";
				else if (v == m_Button_M10)
					strMode = "M10";
				else if (v == m_Button_M13)
					strMode = "M13";
				else if (v == m_Button_MA)
					strMode = "MA";
				else if (v == m_Button_MB)
					strMode = "MB";
				else if (v == m_Button_MC)
					strMode = "MC";
				else
					strMode = "M16";
				
				// Clicking the already active mode sends nothing. Otherwise the change is sent to
				// the other side, and the main screen swaps the fragment.
				if (!m_strVideoMode.equalsIgnoreCase(strMode))
				{
					if (Global.g_pVOManager != null)
						Global.g_pVOManager.Send_CWS(null, strMode);
					if (Global.g_pVOMain != null)
						Global.g_pVOMain.ChangeView(Global.g_strViewMode, strMode, strMode, false);
				}
			}
			
	        // Any button click keeps the toolbar up for another 3000 ms before the handler hides
	        // it.
	        if (!Global.g_bShowToolbarAlways)
	        {
	            m_hHideToolbar.removeMessages(0);
	            m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
	        }
		}
	};
	
	/**
	 * Handles only message 0, which slides the toolbar out. The handler is bound to the looper of
	 * the thread that builds the fragment. The always-show flag is checked again when the message
	 * arrives, so a hide scheduled earlier does nothing once that mode is on.
	 */
	public Handler m_hHideToolbar = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (Global.g_pVOMain != null && !Global.g_bShowToolbarAlways) {
					Animation animTop = AnimationUtils.loadAnimation(Global.g_pVOMain.getApplicationContext(), R.anim.slide_out_vertical);
		        	m_ToolbarLayout.setAnimation(animTop);
	        		m_ToolbarLayout.setVisibility(RelativeLayout.GONE);
				}
			} catch (Exception e) { e.printStackTrace(); }
	      	return true;
		}
	});
    
    /**
     * Starts a drag of the long-pressed view when the user is captain and the layout allows
     * dragging. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View v) 
    {
    	// Long presses outside touch mode (for example from a keyboard or trackball) are not
    	// handled.
    	if (!v.isInTouchMode()) 
    		return false;
    	
    	if (Global.g_bIsCaptain && m_bAllowDrag)
    	{
    		// Set here and cleared on ACTION_DRAG_ENDED in onDrag; while set, ShowToolbar ignores
    		// touches. The toolbar is hidden and its timer cancelled so it does not cover the drop
    		// targets.
    		m_bVideoDragPrcs = true;
    		if (m_ToolbarLayout.getVisibility() == RelativeLayout.VISIBLE) {
    			m_hHideToolbar.removeMessages(0);
        		m_ToolbarLayout.setVisibility(RelativeLayout.GONE);
    		}
    		
    		// Marks the slot whose channel view is being dragged. onDrag clears the mark on drop.
    		for (int i = 0; i < m_nMaxVideoCount; ++i)
            {
    			if (Global.g_ChannelLayout[i].m_ChannelView == v)
                {
    				Global.g_ChannelLayout[i].m_bIsDragging = true;
    				break;
                }
            }
    		
	        // No clip data is sent; the dragged view itself is the local state, and ACTION_DROP
	        // reads it back to find the source slot.
	        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
	        v.startDrag(null, shadowBuilder, v, 0);
	        
	        // A 35 ms vibration confirms that the drag started.
	        if (Global.g_Vibrator != null)
	        	Global.g_Vibrator.vibrate(35);
	        return true;
    	}
    	return false;
    }
    
    /**
     * Shared by the toolbar scroll view, the layout container and other views that use this
     * listener. It always returns false so the event continues to the view's own handling and
     * long-click detection.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) 
    {
    	if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
    		Global.g_pSettingsMenu.CloseDialog();
    	
    	// While the desktop-share sidebar is open, the touch is passed on untouched.
    	if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen())
    		return false;
    	
        switch (event.getAction()) 
        {
        case MotionEvent.ACTION_DOWN:
        	// Touching the toolbar scroll view only restarts the hide timer, so scrolling it does
        	// not toggle it away.
        	if (v == m_ToolbarScrollView)
    		{
        		m_hHideToolbar.removeMessages(0);
        		m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
    		}
        	else
        	{
        		// Any other touch shows the bottom toolbar and toggles the mode toolbar.
        		ShowBottomToolbar(m_ToolbarLayout);
        		ShowToolbar();
        		
        		// The exact class is compared, so subclasses of ChannelView are not handled here.
        		if (v.getClass() == ChannelView.class)
        		{
        			ChannelView view = (ChannelView)v;
        			if (view != null)
        			{
        				// In debug mode a non-captain sets the delay-test flag while the finger is
        				// down; ACTION_UP clears it.
        				if (StartupParam.m_bDebugMode && !Global.g_bIsCaptain)
        					view.m_bDelayTest = true;
        				
        				// With pan-tilt enabled, the touch point is sent with the surface size so
        				// the other side can map it to its picture. For example (400,300) on an
        				// 800x600 surface is the centre.
        				if (StartupParam.m_bUsePantilt && Global.g_pVOManager != null)
        					Global.g_pVOManager.Send_CSCM(view.m_nTextSockH, (int)event.getX(), (int)event.getY(), view.m_nSurfaceWidth, view.m_nSurfaceHeight);
        			}
        		}
        	}
        	break;
        case MotionEvent.ACTION_UP:
        	if (v.getClass() == ChannelView.class)
    		{
    			ChannelView view = (ChannelView)v;
    			if (view != null)
    			{
    				if (StartupParam.m_bDebugMode && !Global.g_bIsCaptain)
    					view.m_bDelayTest = false;
    			}
    		}
        	break;
        }
        return false;
    }
    
    /**
     * Drop-target handling for slot video layouts; only the captain in a draggable layout reacts.
     * Every event returns true, so the view stays registered for the rest of each drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent e) 
    {
    	try {
	    	if (Global.g_bIsCaptain && m_bAllowDrag)
	    	{
		        switch (e.getAction()) 
		        {
		        case DragEvent.ACTION_DRAG_STARTED:
		            break;
		        // The parent of the hovered layout gets the focus border, and ACTION_DRAG_EXITED
		        // restores the plain one.
		        case DragEvent.ACTION_DRAG_ENTERED:
		        	((RelativeLayout)v.getParent()).setBackgroundResource(R.drawable.video_view_border_focus);
		            break;
		        case DragEvent.ACTION_DRAG_EXITED:
		        	((RelativeLayout)v.getParent()).setBackgroundResource(R.drawable.video_view_border);
		            break;
		        case DragEvent.ACTION_DROP:
		        	// Swaps two channels. Example: the view from slot 2 (socket 7) is dropped on
		        	// slot 0 (socket 5). Socket 7 is sent position 1 and socket 5 is sent position
		        	// 3, because positions are 1-based.
		        	short nPrevVideoIndex = -1;
		        	View child = (View)e.getLocalState();
		        	int nRemoteSockH = 0;
		            for (int i = 0; i < m_nMaxVideoCount; ++i) 
		            {
		            	if (Global.g_ChannelLayout[i].m_ChannelView == child)
		                {
		            		nRemoteSockH = Global.g_ChannelLayout[i].m_nTextSockH;
		            		nPrevVideoIndex = Global.g_ChannelLayout[i].m_nVideoIndex;
		            		Global.g_ChannelLayout[i].m_bIsDragging = false;
		                    break;
		                }
		            }
		            
		            // A socket value of zero means the dragged view matched no slot, so nothing is
		            // sent.
		            if (nRemoteSockH > 0)
		            {
			            for (int i = 0; i < m_nMaxVideoCount; ++i) 
			            {
			            	if (Global.g_ChannelLayout[i].m_VideoLayout == (RelativeLayout)v)
			                {
			            		int nPrevRemoteSock = Global.g_ChannelLayout[i].m_nTextSockH;
			            		
			            		// Dropping a channel on its own slot sends nothing. The second
			            		// message goes out only if the target slot had a channel and the
			            		// source slot was found.
			            		if (nRemoteSockH != Global.g_ChannelLayout[i].m_nTextSockH)
			            		{
			            			Global.g_pVOManager.Send_CVA2(nRemoteSockH, Global.g_ChannelLayout[i].m_nVideoIndex + 1);
			            			
			            			if (nPrevRemoteSock > 0 && nPrevVideoIndex >= 0)
			            				Global.g_pVOManager.Send_CVA2(nPrevRemoteSock, nPrevVideoIndex + 1);
			            		}
			            		break;
			                }
			            }
		            }
		            break;
		        case DragEvent.ACTION_DRAG_ENDED:
		        	// The exact-class check keeps the cast to RelativeLayout from failing for
		        	// other parent types.
		        	if (v.getParent().getClass() == RelativeLayout.class)
		        	{
		        		RelativeLayout viewgroup = (RelativeLayout)v.getParent();
		        		viewgroup.setBackgroundResource(R.drawable.video_view_border);
		        	}
		        	// Clears the drag flag set in onLongClick so ShowToolbar responds to touches
		        	// again.
		        	m_bVideoDragPrcs = false;
		            break;
		        default:
		            break;
		        }
	    	}
    	} catch (Exception ex) { ex.printStackTrace(); }
        return true;
    }
    
    /**
     * Leaving the screen closes every slot; full-screen video is also switched off when a
     * full-screen view exists.
     */
    @Override
    public void onPause() 
    {
    	VOALogger.debug("VideoConfFragment", "onPause", "onPause() called");
        super.onPause();
        onPausePrcs();
        if (Global.g_pVideoFullScreen != null)
			Global.g_pVOMain.SetVideoFullScreen(false, false);		
    }
    
    /**
     * Closes and nulls each slot in use, so onResumePrcs builds fresh ChannelLayout objects.
     */
    public void onPausePrcs() {
    	if (Global.g_ChannelLayout != null) {	
			for (int i = 0; i < m_nMaxVideoCount; ++i) {
				if (Global.g_ChannelLayout[i] != null) {
					Global.g_ChannelLayout[i].Close();
					Global.g_ChannelLayout[i] = null;
				}
			}
		}
    }
    
    /**
     * The global mode-change flag is cleared before the slots are rebuilt.
     */
    @Override
    public void onResume() 
    {
    	VOALogger.debug("VideoConfFragment", "onResume", "onResume() called");
    	Global.g_bModeChange = false;
        super.onResume();
        onResumePrcs();
    }
    
    /**
     * Repeats the slot binding of onViewCreated against the saved root view, without touching the
     * toolbar.
     */
    public void onResumePrcs() {
    	try { 		
			for (int i = 0; i < m_nMaxVideoCount; i++) {
				if (Global.g_ChannelLayout[i] == null)
					Global.g_ChannelLayout[i] = new ChannelLayout(this, this);
				Global.g_ChannelLayout[i].m_nVideoIndex = (short) i;
				Global.g_ChannelLayout[i].m_VideoLayout = (RelativeLayout) m_MainView.findViewById(R.id.channel_main0 + i);
				Global.g_ChannelLayout[i].m_VolumeCtrl = (VolumeMeter) m_MainView.findViewById(R.id.volumebar0 + i);
				Global.g_ChannelLayout[i].m_UserName = (TextView) m_MainView.findViewById(R.id.channel_name0 + i);
				if (StartupParam.m_bShowVolumeIndicator)
					Global.g_ChannelLayout[i].m_VolumeIndicator = (VolumeIndicator) m_MainView.findViewById(R.id.volume_level0 + i);

				if (Global.g_ChannelLayout[i].m_VideoLayout != null)
					Global.g_ChannelLayout[i].m_VideoLayout.setOnDragListener(this);
			}
			
			// When initialisation is done, a full channel-view update is scheduled 100 ms later;
			// any pending one is removed first so only one runs.
			if (Global.g_bVOInitialized && Global.g_pVideoMain != null) {
				Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
				Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
			}
		} catch (Exception e) { e.printStackTrace(); } 
    }
	
	@Override
    public void onDestroy() 
    {
    	// Logs only in debug mode, while onPause and onResume log on every call.
    	if (StartupParam.m_bDebugMode)
    		VOALogger.debug("VideoConfFragment", "onDestroy", "onDestroy() called");
    	
    	super.onDestroy();
    	
    	onDestroyPrcs();
    }
    
    /**
     * Empty; onDestroy calls it after the superclass.
     */
    public void onDestroyPrcs() {
    }
}
