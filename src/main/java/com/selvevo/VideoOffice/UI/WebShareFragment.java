/*
 * Hosts a WebView that shows the page named by the static m_strURL, with a blocking overlay when
 * web sharing is unsupported. From view creation until onDestroy the fragment is registered in
 * Global.g_pWebShareView; other code can change m_strURL and then message m_hURLChange to reload.
 * Touches on the overlay or the top layout close the settings menu and show the bottom toolbar.
 * Each resume opens the floating video dialog over the top layout, polling every 500 ms until
 * initialization is flagged, and pause or destroy closes it.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.Dialog.SettingsMenu;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialog;
import com.selvevo.videooffice.standard.R;

public class WebShareFragment extends BaseFragment implements View.OnTouchListener
{
	public static final short		MAX_VIDEO_COUNT		= 1;
	
	/**
	 * Static, so it outlives any single fragment; onCreateView loads it at creation and
	 * m_hURLChange loads it again on request.
	 */
	public static String			m_strURL					= null;
	
	private View					m_RootView			= null;
	private RelativeLayout			m_BlockLayout		= null;
	private RelativeLayout			m_TopLayout			= null;
	private WebView					m_WebView			= null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Global.g_pWebShareView = this;
		try
		{
			m_RootView = inflater.inflate(R.layout.fragment_web_share, container, false);
		}
		catch( Exception e )
		{
			m_RootView = null;
		}
		
		// When inflation fails the fragment has no view, and every other view field stays null.
		if (m_RootView == null)
			return null;
		
		m_TopLayout = (RelativeLayout)m_RootView.findViewById( R.id.webshare_layout );
		
		m_BlockLayout = (RelativeLayout)m_RootView.findViewById( R.id.block_layout );
		if (m_BlockLayout != null)
		{
			if (Global.g_bSupportWebShare)
				m_BlockLayout.setVisibility( View.GONE );
			else
				m_BlockLayout.setVisibility( View.VISIBLE );
			
			m_BlockLayout.setOnTouchListener( this );
		}
		
		m_WebView = (WebView)m_RootView.findViewById( R.id.webview );
		if (m_WebView != null)
		{
			if (m_strURL != null)
				m_WebView.loadUrl(m_strURL);
			
			m_WebView.setWebViewClient( new WebShareClient() );
			
			WebSettings webSettings = m_WebView.getSettings();
			webSettings.setJavaScriptEnabled( true );
			webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
			webSettings.setBuiltInZoomControls( true );
			webSettings.setSupportMultipleWindows( true );
			webSettings.setSupportZoom( true );
			webSettings.setBlockNetworkImage( false );
			webSettings.setLoadsImagesAutomatically( true );
			webSettings.setUseWideViewPort( true );
			webSettings.setLoadWithOverviewMode( true );
			// Every load, reloads from m_hURLChange included, fetches from the network instead of
			// the cache.
			webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
			webSettings.setUserAgentString( "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36" );
		}
		
		if (StartupParam.m_bUseMediaSharing)
		{
			// The player is shared through Global and created only once; if Init fails it is
			// closed and cleared, so a later view creation tries again.
			if( Global.g_pMediaPlayer == null )
			{
				Global.g_pMediaPlayer = new ChannelView( m_RootView.getContext(), null, false );
				if( !Global.g_pMediaPlayer.Init( (byte)0, (short)256, (short)256 ) )
				{
					Global.g_pMediaPlayer.Close( true );
					Global.g_pMediaPlayer = null;
				}
			}
		}
		
		return m_RootView;
	}
	
	@Override
	public void onDestroy()
	{
		if (StartupParam.m_bDebugMode)
			VOALogger.error("WebShareFragment", "onDestroy", "onDestroy() called");
		
		super.onDestroy();
		
		if (Global.g_pFloatingVideoDialog != null)
			Global.g_pFloatingVideoDialog.CloseDialog();
		
		Global.g_pWebShareView = null;
	}
	
	@Override
	public void onPause()
	{
		VOALogger.debug("WebShareFragment", "onPause", "onPause() called");
		super.onPause();
		
		if (Global.g_pFloatingVideoDialog != null && Global.g_pFloatingVideoDialog.IsOpen())
		{
			Global.g_pFloatingVideoDialog.CloseDialog();
		}
	}
	
	@Override
	public void onResume()
	{
		VOALogger.debug("WebShareFragment", "onResume", "onResume() called");
		
		Global.g_bModeChange = false;
		super.onResume();
		
		// Posts even when initialization is done, so the dialog opens after onResume returns
		// rather than inside it.
		if (Global.g_bVOInitialized)
			m_hOpenVideoDialog.sendEmptyMessage(0);
		else
			m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
			Global.g_pSettingsMenu.CloseDialog();
		
		// Returning false while the desktop share sidebar is open leaves the event unconsumed and
		// skips the toolbar.
		if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen() )
			return false;
		
		// Only ACTION_DOWN is consumed, so a tap shows the toolbar once; later moves and ups
		// return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			ShowBottomToolbar(null);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The top layout shares this listener with the block overlay, so touches on either go
		// through onTouch.
		m_TopLayout.setOnTouchListener( this );
	}
	
	// Retries every 500 ms until initialization is done, then opens the floating video dialog
	private Handler m_hOpenVideoDialog = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			if (Global.g_bVOInitialized)
			{
				if (Global.g_pFloatingVideoDialog != null)
					Global.g_pFloatingVideoDialog.OpenDialog(m_TopLayout);
			}
			else
				m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
			
			return true;
		}
	});
	
	public Handler m_hURLChange = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg)
		{
			// Does nothing until the WebView exists; a URL set earlier is loaded by onCreateView
			// instead.
			if (m_WebView != null && m_strURL != null)
				m_WebView.loadUrl(m_strURL);
			
			return true;
		}
	});
	
	
	private class WebShareClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
		}
		
		// Blocks navigation away from the shared page
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true cancels navigations started by the page, such as link taps; loadUrl
			// calls from this fragment do not pass through here.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		}
	}
}
