/*
 * Shows a popup where the user types a channel address, and reports the result once through an
 * OnResultListener. OpenDialog inflates and measures the layout, wires the close icon and the OK
 * and cancel buttons to one click handler, and shows the Dialog. The handler sends OK to OnOK,
 * which checks the text before calling onOK, and sends cancel or close to CloseDialog and then
 * OnCancel. The listener, the Dialog and the open flag are shared state: the listener is cleared
 * after its first callback and the Dialog reference is cleared on close, so a later OpenDialog
 * builds a fresh popup.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

public class ChannelRegisterDialog {
	/**
	 * Gets at most one outcome per OpenDialog: onOK with the accepted text, or onCancel from the
	 * cancel and close controls; closing with the back key or a Dialog cancel calls neither.
	 */
	public interface OnResultListener {
		void onOK(String url);
		void onCancel();
	}

	private OnResultListener m_Listener = null;
	private Dialog m_PopupDialog = null;
	private View m_PopupWindowView = null ;
	/**
	 * Supplies the Context used both to inflate the layout and to construct the Dialog.
	 */
	private View m_ParentView = null;
	private ImageView m_CloseButton = null;
	private TextView m_TitleText = null;
	private Button m_OKButton = null;
	private EditText m_AddressEditText = null;
	private Button m_CancelButton = null;
	/**
	 * True from the show in OpenDialog until the next CloseDialog; IsOpen reports it.
	 */
	private boolean m_bIsOpen = false;
	/**
	 * When false the window is sized to the popup's measured content, when true it fills the
	 * screen.
	 */
	private boolean m_bIsFullScreen = false;
	
    public ChannelRegisterDialog(View parent) {
    	m_ParentView = parent;
    }
    

	/**
	 * One handler serves the close icon, OK and cancel; it tells them apart by comparing against
	 * the stored view references.
	 */
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
			if( v == m_OKButton) {
				OnOK();
			} else if( v == m_CancelButton || v == m_CloseButton) {
				// Dismissal comes first, so the listener already sees IsOpen as false.
				CloseDialog();
				OnCancel();
    		}
        }
    };
    
    
    private void OnCancel() {
    	if( m_Listener != null ) {
    		m_Listener.onCancel();
    		// Clearing the listener makes the callback one-shot; a second cancel or OK before the
    		// next OpenDialog reaches nobody.
    		m_Listener=null;
    	}
    }

    
    private void OnOK() {
		String strUrl = "";
		if( m_AddressEditText != null)
			strUrl = m_AddressEditText.getText().toString();

		//포맷 체크..
		if( strUrl == null || strUrl.isEmpty() || (strUrl.contains("http://") || strUrl.contains("https://")) && isValidUrl(strUrl) == false) {
			Global.getMainActivity().toastMsg( Utility.getString(R.string.channel_err_msg_channel_url), Toast.LENGTH_LONG, false);
		} else {
			if( m_Listener != null ) {
				// The text goes to the caller exactly as typed, with no trimming.
				m_Listener.onOK( strUrl );
				m_Listener=null;
			}
			CloseDialog();			
		}
    }
    
    
    /**
     * The null check makes repeated calls from the button handler, back key and cancel listener
     * harmless, and nulling the Dialog lets OpenDialog rebuild it.
     */
    public void CloseDialog() {
    	if( m_PopupDialog != null ) {
    		m_PopupDialog.dismiss();
    		m_PopupDialog = null;
    		m_bIsOpen = false;
    	}
    }
			
			
	public boolean IsOpen() {
		return m_bIsOpen;
	}
    
	@SuppressLint("InflateParams")
	public void OpenDialog(OnResultListener listener) {
		// The listener is replaced even while a popup is showing; in that case nothing else
		// happens and the new listener gets the existing popup's result.
		m_Listener = listener;
		if( m_PopupDialog == null ) {
			
            // create new popup
            final LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);            
            m_PopupWindowView = inflater.inflate( R.layout.dialog_channel_register, null, false);


            //popup size automatic adjust           
            try {
	            m_PopupWindowView.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	            // UNSPECIFIED specs let the layout report its natural size, which is later copied
	            // into the window attributes; a failure here is only printed and the popup is
	            // still built.
	            m_PopupWindowView.measure( MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	            m_PopupWindowView.layout(0,0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight()); 
            } catch (Exception e) {
            	e.printStackTrace();
            }
			
			m_TitleText = (TextView) m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.channel_register));
			
			m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener( m_ButtonListener );
			
			m_OKButton =(Button) m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener( m_ButtonListener );
			
			m_CancelButton = (Button) m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener( m_ButtonListener );
			
			//멀티채널 테스트용..
			m_AddressEditText = (EditText)m_PopupWindowView.findViewById(R.id.edit_channel_url);
			if( StartupParam.m_bDebugMode ) {
				// In debug mode the address field starts filled with a sample address.
				m_AddressEditText.setText( "http://203.0.113.10:270/webformobile/channel.asp");
			}
			
			
			// popup dialog 
            m_PopupDialog = new Dialog( m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            // dialog size
            if( m_bIsFullScreen==false ) {
            	LayoutParams Params = m_PopupDialog.getWindow().getAttributes();
            	// Copies the natural size measured above so the window wraps the content.
            	Params.width = m_PopupWindowView.getMeasuredWidth();
            	Params.height = m_PopupWindowView.getMeasuredHeight();
            	m_PopupDialog.getWindow().setAttributes(Params);
            } else {
            	m_PopupDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

            m_PopupDialog.show();
        	m_bIsOpen = true;
            
            // A cancel raised by the Dialog itself only runs CloseDialog, so the result listener
            // is not told.
            m_PopupDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				CloseDialog();
    			}
    		});
            
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {    		
    			@Override
    			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
    				if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
    				    if( Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN ) {
    				    	Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event );
    				    }
    					// Volume keys are consumed on both press and release; only the press is
    					// forwarded, and only when the audio manager exists.
    					return true;
    	           	} else {
    	           		if( event.getAction() == KeyEvent.ACTION_DOWN ) {	           			
	                  		switch( keyCode ) {
	                  			case KeyEvent.KEYCODE_BACK:
	                  			{
	                  				CloseDialog();
	                  			}	break;
	                  		}
    	           		}
    	           		// Back closes the popup on press; every other key is left to the Dialog's
    	           		// default handling by returning false.
    	           		return false;
    	           	}
    			}
    		});
            
            // Ties the popup window's volume control to the stream type stored in Global.
            m_PopupDialog.setVolumeControlStream(  Global.g_nOutputStreamType );
            
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_channel_url, R.string.channel_url);
			Utility.EditText_SetHint(m_PopupWindowView, R.id.edit_channel_url, R.string.channel_url);
		}		
	}
	
	
	/**
	 * True only when the whole string matches Patterns.WEB_URL; any exception thrown while
	 * matching yields false.
	 */
	public boolean isValidUrl(String url) {
	    try {
	        if (Patterns.WEB_URL.matcher(url).matches()) {
	            return true;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
}
