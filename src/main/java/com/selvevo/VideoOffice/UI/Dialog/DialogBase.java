/*
 * Base for popup dialogs that holds the Dialog and its root view for subclasses and keeps that
 * view in immersive full-screen mode. setFullScreen hides the status and navigation bars when
 * Global.g_bHideSoftkey is set, and then listens for visibility changes. When the navigation bar
 * reappears, a handler hides the bars again three seconds later.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.selvevo.VideoOffice.Global;

//////////////////////////////////////////////////////////////////////////
//	DialogBase														
//////////////////////////////////////////////////////////////////////////
public class DialogBase implements View.OnSystemUiVisibilityChangeListener
{
	protected Dialog m_PopupDialog		= null;
	protected View	 m_PopupWindowView	= null;
	
	private int m_nLastSystemUIVisibility = 0;
	
	private final Handler m_LeanBackHandler = new Handler();
	
	// full screen
	@SuppressLint ("NewApi")
	private void enableFullScreen(boolean bEnable)
	{
		try
		{
			// The layout flags are always set so content keeps its full-screen layout whether or
			// not the bars are hidden; bEnable adds the flags that actually hide them, plus
			// IMMERSIVE on KitKat and later.
			int nFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			
			if (bEnable)
			{
				nFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					nFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			}
			
			if (m_PopupWindowView != null)
				m_PopupWindowView.setSystemUiVisibility(nFlags);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    };
    
    private final Runnable m_EnterLeanback = new Runnable() 
    { 
    	public void run()
    	{
    		enableFullScreen(true);
    	} 
    };
    
    private void resetHideTimer()
    {
    	// Removing before posting keeps at most one re-hide pending, so repeated visibility
    	// changes restart the three-second wait.
    	m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
    	m_LeanBackHandler.postDelayed(m_EnterLeanback, 3000);
    }
	
	@Override
    public void onSystemUiVisibilityChange(int visibility) 
    {
		// hide navigation bar
		if ((m_nLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0)
		{
			if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)	
				resetHideTimer();
		}
		
        // Save the last visibility
		m_nLastSystemUIVisibility = visibility;    		
    }
	
    public void setFullScreen() 
    {
    	if (!Global.g_bHideSoftkey || m_PopupWindowView == null)		return;

    	m_PopupWindowView.setOnSystemUiVisibilityChangeListener(this);
    	
    	enableFullScreen(true);
	}
}
