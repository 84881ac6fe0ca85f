/*
 * Shows a window with a web page listing SIP devices, and turns a tap on one of them into a SIP
 * connect request. The constructor builds the page URL once from the global startup parameters.
 * OpenDialog inflates the layout, loads that URL into a WebView and shows a Dialog: full screen on
 * phones, and a small draggable, non-modal window on tablets. WebViewClientImpl checks every URL
 * the page requests or navigates to; when one carries an "address_info:" marker, it passes the
 * text after the marker to Global.g_pVOManager and closes the dialog. CloseDialog dismisses and
 * drops the Dialog, so a later OpenDialog builds a fresh one.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

import java.net.URLEncoder;

/**
 * sip call dialog 이다. 
 */
@SuppressWarnings("deprecation")
public class SipCallDialog extends DialogBase
{
    private RelativeLayout	m_DialogLayout			= null;
    
	private ImageView m_CloseButton 				= null;
	private ImageView m_TitleIcon					= null;
	private TextView  m_TitleText					= null;
	private ViewGroup m_ParentView 					= null;
	private WebView m_WebView					    = null;
	private String m_strURL							= null;
    
	/**
	 * Stays true until the first page of the current opening starts loading. OpenDialog resets it,
	 * so the server-connect wait message appears once per opening rather than on every page.
	 */
	private boolean m_bIsFirstConnect				= true;	
	/**
	 * Set right after show in OpenDialog and cleared in CloseDialog; IsOpen reports it.
	 */
	private boolean	m_bIsOpen						= false;
	/**
	 * True on phones, that is when the device is not a tablet, and the dialog then fills the
	 * screen. On tablets it is a floating window sized to its measured layout.
	 */
	private boolean	m_bIsFullScreen					= false;
    
	public SipCallDialog (ViewGroup parent) 
	{
		m_ParentView = parent;
		
		m_bIsFullScreen = !Utility.isTabletDevice();

		StartupParam sp = Global.g_pStartupParam;
		// Without a list URL or a user ID, m_strURL stays null and OpenDialog shows the WebView
		// without loading anything.
		if (sp.sIPDeviceListURL == null || sp.webID == null)	return;
		
		try 
		{
			String sUrlParam;
			// Product version 5 and later send the ID Base64-encoded and then URL-encoded, with an
			// optional language code. Older versions send the raw ID, URL-encoded, under the
			// userid parameter.
			if (Global.g_nProductVersion >= 5)
			{
				String strLangID = null;
				// Maps the numeric langID to a three-letter code, so "2" gives ENG. Any other
				// value, or a null langID, leaves strLangID null, and the Use_Language parameter
				// is then left out.
				if (Global.g_pStartupParam.langID != null)
				{
					if (Global.g_pStartupParam.langID.equals("1"))
						strLangID = "KOR";
					else if (Global.g_pStartupParam.langID.equals("2"))
						strLangID = "ENG";
					else if (Global.g_pStartupParam.langID.equals("3"))
						strLangID = "JPN";
					else if (Global.g_pStartupParam.langID.equals("4"))
						strLangID = "CHN";
					else if (Global.g_pStartupParam.langID.equals("5"))
						strLangID = "TWN";
					else if (Global.g_pStartupParam.langID.equals("7"))
						strLangID = "THA";
					else if (Global.g_pStartupParam.langID.equals("9"))
						strLangID = "VNM";
				}
					
				// With langID "1", the URL becomes the list URL followed by
				// "?Use_Language=KOR&EncodedUserID=" and the encoded ID.
				if (strLangID != null)
					sUrlParam = String.format("%s?Use_Language=%s&EncodedUserID=%s",
							  sp.sIPDeviceListURL, strLangID, URLEncoder.encode(Utility.base64Encoding(sp.webID), "utf-8"));
				else
					sUrlParam = String.format("%s?EncodedUserID=%s",
							  sp.sIPDeviceListURL, URLEncoder.encode(Utility.base64Encoding(sp.webID), "utf-8"));
			}	
			else
			{	
				sUrlParam = String.format("%s?userid=%s", 
						  sp.sIPDeviceListURL, URLEncoder.encode(sp.webID, "utf-8"));
			}

			m_strURL = sUrlParam;
		}
		catch (Exception e)
		{
			// Any failure here, such as an unsupported charset, leaves m_strURL null, with the
			// same effect as missing parameters.
			e.printStackTrace();
		}
    }
	
	/**
	 * sip call dialog 를 닫는다.
	 */
	public void CloseDialog()
	{
		// A second call, or a call before OpenDialog, does nothing because m_PopupDialog is
		// already null.
		if (m_PopupDialog != null)
		{
			// 다이얼로그 종료
			m_PopupDialog.dismiss();
			// Clearing the field lets the next OpenDialog build a new dialog instead of returning
			// early.
			m_PopupDialog = null;
			m_bIsOpen = false;
		}	
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void OpenDialog()
	{
		// A call while a dialog is already shown returns without any change, so only one dialog
		// exists at a time.
		if (m_PopupDialog != null)	return;
		
		m_bIsFirstConnect = true;
		
        // 레이아웃 inflate
        LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_PopupWindowView = inflater.inflate(
                R.layout.dialog_sip_call, m_ParentView, false);
        
        try
        {
            m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            // Measures with no size limits to get the layout's natural size, which the tablet
            // branch uses as the window width and height.
            m_PopupWindowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());      
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if (!m_bIsFullScreen)
		{
        	m_DialogLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.layout_dialog);
        	// Only the floating tablet window gets the shadow border; the full-screen form keeps
        	// the layout's own background.
        	m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);
		}
        
        m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
        m_TitleText.setText(Utility.getString(R.string.menu_sip_call));
		
        // Close button
        m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
		m_CloseButton.setOnClickListener(m_CloseButtonListener);
        
        m_WebView = (WebView) m_PopupWindowView.findViewById(R.id.webview);
        if (m_WebView != null)
        {
	        if (m_strURL != null)
	        	m_WebView.loadUrl(m_strURL);
		    m_WebView.setWebViewClient(new WebViewClientImpl());
		    
            WebSettings set = m_WebView.getSettings();
            // JavaScript and multiple windows are enabled for the device list page. Pinch zoom
            // works without on-screen zoom buttons.
            set.setJavaScriptEnabled(true);
            set.setJavaScriptCanOpenWindowsAutomatically(true);

            set.setBuiltInZoomControls(true);           
            set.setDisplayZoomControls(false); 

            set.setSupportMultipleWindows(true); 

            set.setSupportZoom(true);   
            set.setBlockNetworkImage(false);  
            set.setLoadsImagesAutomatically(true); 
            // The cache is bypassed, so each opening fetches the current device list.
            set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        
        // Ico image setting
		m_TitleIcon = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_icon);
		m_TitleIcon.setImageResource(R.drawable.menu_09);
		
        // 다이얼로그 생성
		m_PopupDialog = new Dialog(m_ParentView.getContext());
		m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_PopupDialog.setContentView(m_PopupWindowView);
		m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (!m_bIsFullScreen)
		{
			// On tablets the window does not dim what lies behind it. With FLAG_NOT_TOUCH_MODAL it
			// also lets touches outside its bounds pass through, so the screen behind stays
			// usable.
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
			
	        WindowManager.LayoutParams attrs = m_PopupDialog.getWindow().getAttributes(); 
	        // Sizes the window to the measured layout, so it wraps its content instead of taking
	        // the default dialog size.
	        attrs.width = m_PopupWindowView.getMeasuredWidth(); 
	        attrs.height = m_PopupWindowView.getMeasuredHeight();
			m_PopupDialog.getWindow().setAttributes(attrs);
			
			m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() 
			{	
				private int dx = 0;
				private int dy = 0;		
				
				@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" }) 
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction()) 
					{
					case MotionEvent.ACTION_DOWN:
						// Remembers where inside the view the finger went down.
						dx = (int) event.getX();
						dy = (int) event.getY();
						break;
		
					case MotionEvent.ACTION_MOVE:
						int xx = (int) event.getRawX();
						int yy = (int) event.getRawY();
						
						// Places the window's top-left at the raw screen point minus that offset.
						// For example, a touch down at (30, 10) followed by a move to raw (400,
						// 250) puts the window at (370, 240).
						int x = xx - dx;
						int y = yy - dy;
						
						LayoutParams attrs = m_PopupDialog.getWindow().getAttributes();
						// TOP|LEFT gravity makes x and y absolute offsets from the top-left of the
						// screen rather than offsets from the centre.
						attrs.gravity = Gravity.TOP | Gravity.LEFT;
						
						attrs.x = x;
						attrs.y = y;
						
						m_PopupDialog.getWindow().setAttributes(attrs);
						break;
					}
					// Consuming every event keeps the drag's following MOVE events coming to this
					// listener.
					return true;
				}
			});
		}
		else
		{
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
		
		// Because the dialog is not cancelable, Back does not dismiss it by itself. The key
		// listener below closes it through CloseDialog, which also resets the fields.
		m_PopupDialog.setCancelable(false);
		
		m_PopupDialog.show();
		m_bIsOpen = true;
		
        m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        
		m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {

                // Volume keys are passed to the app's audio manager on key down only. They are
                // consumed on both down and up, so the system does not also act on them.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                    if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                    }
                    return true;
                }

			    if ( event.getAction() == KeyEvent.ACTION_DOWN) {
			    	switch (keyCode) {
				    	case KeyEvent.KEYCODE_BACK:
				    		CloseDialog();
				    		break;
				    	default:
				    		break;
			    	}
			    }
				return false;
			}
		});		

		// While this dialog has focus, hardware volume is routed to the app's output stream type.
		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);		
	}
	
	private OnClickListener m_CloseButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == m_CloseButton)	{
				CloseDialog();
			}
		}
	};
	
    private class WebViewClientImpl extends WebViewClient 
    {
    	@Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
         }
        
        @Override
        public void onPageFinished(WebView view, String url) 
        {
        	// Hides the wait message after every finished page, not only the first.
        	Global.g_pProgressManager.hideWaitDialog(false);
        }    
        
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the server-connect wait message only for the first page start after opening,
            // then clears the flag.
            if (m_bIsFirstConnect)
            {
            	Global.g_pProgressManager.showWaitDialog(R.string.msg_server_connect_wait, 5000, true);
            	m_bIsFirstConnect = false;
            }
        };

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
        {
            VOALogger.error("WebViewClientImpl", "shouldInterceptRequest", String.format("url: %s", url));
            
            if (url != null && url.contains("address_info:"))
            {
	            int iPos = url.indexOf("address_info:");
            	if (iPos >= 0)
            	{
	            	// Takes everything after the 13-character marker "address_info:". For example,
	            	// "abc address_info:1001" yields "1001".
	            	String sAddrInfo = url.substring(iPos + 13, url.length());
	            	if (sAddrInfo != null)
	            	{
	            		VOALogger.error("WebViewClientImpl", "shouldInterceptRequest",
	            				           String.format("%s", sAddrInfo));

	            		// Sends the address to the VO manager when one exists, and closes the
	            		// dialog in either case.
	            		if (Global.g_pVOManager != null)
	            			Global.g_pVOManager.Send_CSIP_CONNECT(sAddrInfo);
	            		
	                    CloseDialog();
	            	}
            	}            	
            }
            
            // The default response is still returned, so the request itself goes ahead.
            return super.shouldInterceptRequest(view, url);
        }
        
	    
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            VOALogger.error("WebViewClientImpl", "shouldOverrideUrlLoading", String.format("%s", url));
            
            if (url != null && url.contains("address_info:"))
            {
	            int iPos = url.indexOf("address_info:");
            	if (iPos >= 0)
            	{
	            	String sAddrInfo = url.substring(iPos + 13, url.length());
	            	if (sAddrInfo != null)
	            	{
	            		VOALogger.error("WebViewClientImpl", "shouldInterceptRequest",
	            				String.format("%s", sAddrInfo));
	            		
	            		if (Global.g_pVOManager != null)
	            			Global.g_pVOManager.Send_CSIP_CONNECT(sAddrInfo);
	            		
	                    CloseDialog();
	                    
	                    // Returning true stops the WebView from navigating to the marker URL.
	                    return true;
	            	}
            	}            	
            }
            
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
