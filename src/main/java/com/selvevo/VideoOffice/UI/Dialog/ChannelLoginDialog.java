/*
 * Shows a small titled popup with OK, Cancel and a close icon, sized to its measured layout.
 * OpenDialog stores the result listener and builds the popup once. Cancel and the close icon close
 * it and then report onCancel to that listener one time, while OK, the back key and a dialog
 * cancel only close it. IsOpen is true from the show in OpenDialog until CloseDialog dismisses the
 * popup.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

public class ChannelLoginDialog
{
	/**
	 * Cleared after onCancel fires, so a later click cannot report twice; replaced on each
	 * OpenDialog call, even while the popup is already open.
	 */
	private OnResultListener	m_Listener				= null;
	// 컨트롤
	private Dialog 				m_PopupDialog			= null;
	private View 				m_PopupWindowView		= null;	// 화면 영역
	private View 				m_ParentView			= null;	// 부모 View
	private ImageView			m_CloseButton			= null;	// 팝업창 닫기 아이콘
	private TextView			m_TitleText				= null;
	private Button				m_OKButton				= null;	// 버튼(확인)
	private Button				m_CancelButton			= null;	// 버튼(취소)
	// 멤버변수
	private boolean 			m_bIsOpen				= false;
	private boolean 			m_bIsFullScreen			= false;

	public ChannelLoginDialog(final View viewParent)
	{
		m_ParentView = viewParent;
		m_bIsFullScreen = false;
	}

	/**
	 * Dismisses once; later calls find m_PopupDialog null and leave the listener untouched.
	 */
	public void CloseDialog()
	{
		if(m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}

	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	@SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
	public void OpenDialog(final OnResultListener listenerResult)
	{
		m_Listener = listenerResult;

		// While a popup exists, only the listener is swapped and no second window is built.
		if(m_PopupDialog == null) {
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With no parent the root's XML layout params are lost, so explicit WRAP_CONTENT
			// params and an UNSPECIFIED measure give the natural size used for the window below.
			m_PopupWindowView = inflater.inflate(R.layout.dialog_channel_login, null, false);
			try {
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.channel_register));

			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);

			m_OKButton = (Button) m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);
			m_CancelButton = (Button) m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener(m_ButtonListener);

			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			
			if(!m_bIsFullScreen) {
				// The window is sized to the measured layout instead of the default dialog width.
				WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
				params.width = m_PopupWindowView.getMeasuredWidth();
				params.height = m_PopupWindowView.getMeasuredHeight();
				m_PopupDialog.getWindow().setAttributes(params);
			} else
				m_PopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			m_PopupDialog.show();
			m_bIsOpen = true;
			
			// The dialog stays cancelable, so a platform cancel also goes through CloseDialog and
			// clears m_bIsOpen, but does not notify the listener.
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CloseDialog();
				}
			});

			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Volume keys are consumed and forwarded on key down only; back closes on key
					// down and returns false so the Dialog still sees the key.
					if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
						if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						return true;
					}
					
					if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) 
						CloseDialog();

					return false;
				}
			});
			
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            Utility.TextView_SetText(m_PopupWindowView, R.id.text_general_setting, R.string.MLMSG_64);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_max_person, R.string.MLMSG_66);
		}
		
	}
	
	/**
	 * Only closes the popup; m_Listener stays set.
	 */
	private void OnOK() {
		CloseDialog();
	}

	/**
	 * Clearing the listener right after the call limits onCancel to once per OpenDialog.
	 */
	private void OnCancel() {
		if(m_Listener != null) {
			m_Listener.onCancel();
			m_Listener = null;
		}
	}

	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(v == m_OKButton) {
				OnOK();
			}
			else if(v == m_CancelButton) {
				CloseDialog();
				OnCancel();
			}
			else if(v == m_CloseButton) {
				CloseDialog();
				OnCancel();
			}
		}
	};
	
	/**
	 * Result callbacks given to OpenDialog; onCancel is called from the Cancel and close-icon
	 * paths.
	 */
	public interface OnResultListener {
		public abstract void onOK(String strName, String strPassword);
		public abstract void onCancel();
	}
}
