/*
 * Shows a full-screen login web page inside a dialog and watches its navigations for a URL that
 * carries server address parameters. OpenDialog builds the dialog, its WebView and listeners once,
 * and the nested WebViewClientImpl drives the progress bar and intercepts login completion.
 * m_strLoginURL, stored by OpenDialog, is compared against the current page's host before such a
 * URL is accepted. On success the URL becomes the main activity's intent data,
 * Global.g_pStartupParam parses it, and a message to m_hStartClient is sent. The close button, the
 * back key with no history and both login failure paths call CloseDialog and clear
 * Global.g_pVideoOfficeWebLogin.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.SmoothProgressBar;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videooffice.standard.R;

public class VideoOfficeWebLogin {
	//=============================================================================================
	/** Popup Dialog 관련 선언 */
	//=============================================================================================
	private Dialog								m_PopupDialog = null;				// 로그인창 대화상자
	//=============================================================================================
	//=============================================================================================
	/** Popup View 관련 선언 */
	//=============================================================================================
	private View								m_PopupWindowView = null;			// 로그인창 View
	/**
	 * Supplies the Context used to inflate the layout and create the dialog, so it must be
	 * non-null before OpenDialog is called.
	 */
	private View								m_ParentView = null;				// 안드로이드 View
	//=============================================================================================
	//=============================================================================================
	/** UI 변수 관련 선언 */
	//=============================================================================================
	private TextView							m_TitleText = null;					// 로그인 창의 타이틀
	private ImageView							m_CloseButton = null;				// 로그인창 닫기버튼
	private SmoothProgressBar					m_ProgressBar = null;				// 로그인 웹페이지 로딩시 애니메이션 작업표시 Bar
	//=============================================================================================
	//=============================================================================================
	/** 웹뷰 관련 선언 */
	//=============================================================================================
	private WebView								m_WebView = null;					// WebView 객체의 포인터
	/**
	 * Replaced on every OpenDialog call, even when the dialog already exists, so a second call
	 * changes the host check without reloading the page.
	 */
	private String								m_strLoginURL = null;				// 로그인 페이지 주소
	/**
	 * Set true only after the dialog is shown and set false only when CloseDialog dismisses an
	 * existing dialog.
	 */
	private boolean 							m_bIsOpen = false;
	//**********************************************************************************************
	/** 
	 * 생성자.
	 */
	public VideoOfficeWebLogin( View frontView ) 
	{
		// Nothing is built here; all views are created lazily in OpenDialog.
		m_ParentView = frontView;
	}
	//	VideoOfficeWebLogin : End
	//**********************************************************************************************
	/**
	 * 로그인 대화상자를 닫고 관련 자원을 해제합니다.
	 */
	public void	CloseDialog( )
	{
		if( m_WebView != null ) {
			// The WebViewClient stays attached, so late page callbacks can still arrive; they are
			// harmless because m_ProgressBar is nulled just below and they check for null.
			m_WebView.setWebChromeClient( null );
		}
		if(  m_ProgressBar != null ) {
			m_ProgressBar.progressiveStop( );
			m_ProgressBar = null;
		}
		// Nulling the dialog lets a later OpenDialog build a fresh dialog and WebView, and makes
		// repeated CloseDialog calls do nothing.
		if( m_PopupDialog != null ) {
			m_PopupDialog.dismiss( );
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	//	CloseDialog : End
	//*******************************************************************************************************
	public boolean IsOpen( )
	{
		return m_bIsOpen;
	}
	//	IsOpen : End
	//*******************************************************************************************************
	@SuppressLint("SetJavaScriptEnabled")
	public void	OpenDialog( String strTitle, String strUrl )
	{
		m_strLoginURL = strUrl;
		// When a dialog already exists, the title and URL arguments are not applied to the visible
		// page.
		if( m_PopupDialog == null )
		{
			Context pContext = m_ParentView.getContext( );
			LayoutInflater layoutInflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = layoutInflater.inflate( R.layout.dialog_web_login, null, false);
			m_TitleText = (TextView)m_PopupWindowView.findViewById( R.id.popup_title );
			m_TitleText.setText( strTitle );
			m_ProgressBar = (com.selvevo.VideoOffice.Common.UI.SmoothProgressBar)m_PopupWindowView.findViewById( R.id.progressbar );
			
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close );
			m_CloseButton.setOnClickListener(new View.OnClickListener( ) {
				@Override
				public void onClick(View view) {
					CloseDialog( );
					// The global reference is cleared so callers treat this instance as finished
					// after closing.
					Global.g_pVideoOfficeWebLogin = null;
				}
			});

			// Initialize Webview
			m_WebView = (WebView)m_PopupWindowView.findViewById( R.id.webview );
			if( m_WebView != null ) 
			{
				// A null URL leaves the WebView blank.
				if( strUrl != null ) {
					m_WebView.loadUrl( strUrl );
				}
				m_WebView.setWebViewClient( new WebViewClientImpl( ) );
				m_WebView.setWebChromeClient( new WebChromeClientImpl( ) );
				
				WebSettings settings = m_WebView.getSettings();
				settings.setJavaScriptEnabled( true );
				settings.setJavaScriptCanOpenWindowsAutomatically( true );
				settings.setBuiltInZoomControls( true );
				settings.setDisplayZoomControls( false );
				// With multiple windows disabled, links that target a new window load in this same
				// WebView.
				settings.setSupportMultipleWindows( false );
				settings.setSupportZoom( true );
				settings.setBlockNetworkImage( false );
				settings.setLoadsImagesAutomatically( true );
				settings.setUseWideViewPort( true );
				settings.setLoadWithOverviewMode( true );
				// Every load goes to the network, so a stale login page is never shown from cache.
				settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
			}
			
			m_PopupDialog = new Dialog( pContext );
			m_PopupDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			m_PopupDialog.setContentView( m_PopupWindowView );
			m_PopupDialog.getWindow( ).setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT ) );
			// Dim is cleared and the window is full-screen with match-parent size, so the dialog
			// covers the screen without darkening what lies behind it.
			m_PopupDialog.getWindow( ).clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND  );
			m_PopupDialog.getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			m_PopupDialog.getWindow( ).setLayout( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			// Because the dialog is not cancelable, the back key does not dismiss it on its own;
			// the key listener below decides what back does.
			m_PopupDialog.setCancelable( false );
			m_PopupDialog.show( );
			m_bIsOpen = true;
			
			m_PopupDialog.setOnCancelListener( new DialogInterface.OnCancelListener( ) {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			
			m_PopupDialog.setOnKeyListener( new DialogInterface.OnKeyListener( ) {
				@Override
				public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
					// Volume keys are consumed for both press and release, but only the press is
					// forwarded to the audio device manager, so each key press changes the volume
					// once.
					if( keycode == KeyEvent.KEYCODE_VOLUME_DOWN || keycode == KeyEvent.KEYCODE_VOLUME_UP ) {
						if( Global.g_pAudioDeviceManager != null ) {
							if( event.getAction() == KeyEvent.ACTION_DOWN ) {
								Global.g_pAudioDeviceManager.onKeyVolume( keycode, event );
							}
						}
						return true;
					}
					// Back on key down steps back in the WebView history, for example from a
					// second login page to the first, and closes the dialog only when there is no
					// history left.
					if( event.getAction() == KeyEvent.ACTION_DOWN ) {
						if( keycode == KeyEvent.KEYCODE_BACK ) {
							if( m_WebView != null && m_WebView.canGoBack() ) {
								m_WebView.goBack( );
							}
							else {
								CloseDialog( );
								Global.g_pVideoOfficeWebLogin = null;
							}
						}
					}
					return false;
				}
			});
			
			// Hardware volume keys while the dialog has focus adjust the stream type held in
			// Global.g_nOutputStreamType.
			m_PopupDialog.setVolumeControlStream( Global.g_nOutputStreamType );
		}
	}
	//	OpenDialog : End
	//*******************************************************************************************************
    private class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if( url != null && url.startsWith( "intent://" ) ) {
	        	try {
	        		Intent intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
	        		String dataString = intent.getDataString( );
	        		if( dataString != null ) {
	        			url = dataString;
	        		}
	        	} 
	        	catch(Exception e) {
	        		e.printStackTrace();
	        	}
        	}
        	// 로그인 성공시
        	if( url != null && url.contains( "VOServerIP" ) && url.contains( "VOServerPort" ) && Global.g_pStartupParam != null && Utility.isSameHost( view.getUrl( ), m_strLoginURL ) ) {
        		// The URL is placed as the main activity's intent data just before Parse( false )
        		// runs.
        		Global.getMainActivity( ).getIntent( ).setData( Uri.parse( url ) );
        		
        		if( Global.g_pStartupParam.Parse( false ) == true ) {
        			// The client starts when either version is unknown or compareVersions returns
        			// zero or more; a negative result shows the mismatch notice and closes the
        			// dialog.
        			if( Global.g_strAPKVersion == null || Global.g_pStartupParam.apkVersion == null || Utility.compareVersions( Global.g_strAPKVersion, Global.g_pStartupParam.apkVersion ) >= 0 ) {
    					// The dialog stays open on success, and returning true keeps the WebView
    					// from loading the parameter URL.
    					Global.g_pVOMain.m_hStartClient.sendEmptyMessage( 0 );
        			}
        			else {
        				Global.getMainActivity( ).showNoticeHandler( R.string.MLMSG_ERROR, Utility.getString( R.string.err_msg_not_match_version ), false );
    					CloseDialog( );
    					Global.g_pVideoOfficeWebLogin = null;
    					return false;
        			}
        		}
        		else {
        			// The notice text is the invalid-parameters title followed by whatever
        			// getParamsError reports.
        			Global.getMainActivity( ).showNoticeHandler( R.string.MLMSG_ERROR, 
        					Utility.getString( R.string.err_msg_invalid_web_parameters_title ) + Global.g_pStartupParam.getParamsError(), false );
					CloseDialog( );
					Global.g_pVideoOfficeWebLogin = null;
					return false;
        		}
        		return true;
        	}
    		// URLs that are not a login result follow default WebViewClient handling.
    		return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Cookies are synced after each finished page so session cookies set by the login site
            // are stored.
            CookieSyncManager.getInstance().sync();
            if(  m_ProgressBar != null ) {
            	m_ProgressBar.progressiveStop( );
            	// Hidden once the page finishes; onPageStarted shows and restarts it for the next
            	// navigation.
            	m_ProgressBar.setVisibility( View.INVISIBLE );
            }
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if(  m_ProgressBar != null ) {
            	m_ProgressBar.setVisibility( View.VISIBLE );
            	m_ProgressBar.progressiveStart( );
            }
        }

        /**
         * Load errors are ignored, so the progress bar stops only when onPageFinished is called.
         */
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        {
        	
        }
    }
    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // JavaScript alerts get the default WebChromeClient handling.
            return super.onJsAlert( view, url, message, result );
        }
    }
}
//	class : End
//=============================================================================================
