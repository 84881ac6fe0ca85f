/*
 * Shows a modal settings dialog for camera facing, microphone volume and mute, entrance alarm,
 * message blocking and toolbar pinning. OpenDialog copies the current Global values into the
 * pending fields and builds the view. The radio buttons change only those fields, and OnOK later
 * pushes them into Global, the camera, the view and SharedPreferences. The mic slider and mute
 * toggle act at once, so OnCancel only has to restore the saved volume. A null m_PopupDialog means
 * no dialog exists, and the next OpenDialog builds a fresh one.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

public class SettingsDialog extends DialogBase {
	
	private ToggleButton m_ButtonSettingMicMute;
	private ImageView 	m_CloseButton = null;
	private ImageView 	m_TitleIcon = null;
	private TextView 	m_TitleText = null;
	private Button 		m_OKButton = null;
	private Button 		m_CancelButton = null;
	private ViewGroup 	m_ParentView = null;
	
	private RadioButton m_RadioButtonSettingCameraFacingFront;
	private RadioButton m_RadioButtonSettingCameraFacingBack;
	private RadioButton m_RadioButtonSettingNotificationTrue;
	private RadioButton m_RadioButtonSettingNotificationFalse;
	private RadioButton m_RadioButtonSettingMessageBlockTrue;
	private RadioButton m_RadioButtonSettingMessageBlockFalse;
	private RadioButton m_RadioButtonSettingShowToolbarTrue;
	private RadioButton m_RadioButtonSettingShowToolbarFalse;
	
	private LinearLayout m_LayoutCameraFacing;
	private LinearLayout m_LayoutMessageBlock;
	
	private SeekBar 	m_SeekBarSettingMic;
	/**
	 * Pending camera choice, compared against CameraInfo constants and sent to the capture handler
	 * only on OK.
	 */
	private int			m_nCameraFacing = CameraInfo.CAMERA_FACING_FRONT;
	private int			m_nNumberOfCameras = 0;
	/**
	 * Encoder volume captured when the view is built, so Cancel can undo live slider changes; 100
	 * is used only if Cancel runs before any build.
	 */
	private int			m_nOldMicVolume = 100;
	private boolean		m_bShowEntranceAlarm = false;
	private boolean		m_bMessageBlock = false;
	private boolean		m_bShowToolbarAlways = false;
	private boolean 	m_bIsOpen = false;
	/**
	 * Phones get a full-screen dialog; tablets get a window sized to the measured content.
	 */
	private boolean 	m_bIsFullScreen = false;
	public  SettingsDialog(ViewGroup parent)
	{
		m_ParentView = parent;
		
		m_bIsFullScreen = !Utility.isTabletDevice();
	}
	
	/**
	 * The slider has already applied each value through Native.setEncodeVolume, so this restores
	 * the value read at open; the other pending fields are simply dropped.
	 */
	private void OnCancel() 
	{
		Native.setEncodeVolume(m_nOldMicVolume);
		
	}

	/**
	 * Runs after CloseDialog, applying each pending field to global state.
	 */
	private void OnOK() {
		 			
        // The facing value travels as the message's what code; without a created surface the
        // choice is dropped.
        if (Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsSurfaceCreated()) {
            Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(m_nCameraFacing);
        }
        
        Global.g_bShowEntranceAlarm = m_bShowEntranceAlarm;
        
        // Send_CMP is called only on an actual change and receives the inverse of the block flag,
        // e.g. blocking on sends false.
        if(Global.g_bMessageBlock != m_bMessageBlock) {
        	Global.g_bMessageBlock = m_bMessageBlock;
        	if(Global.g_pVOManager != null)
        		Global.g_pVOManager.Send_CMP(!Global.g_bMessageBlock);
        }
        
        // On a change the current view is rebuilt; video and whiteboard modes pass the two video
        // mode strings in swapped order.
        if(m_bShowToolbarAlways != Global.g_bShowToolbarAlways) {
        	Global.g_bShowToolbarAlways = m_bShowToolbarAlways;
        	if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO)
        		Global.g_pVOMain.ChangeView(Global.g_strViewMode, Global.g_strVideoMode, Global.g_strVideoModeM, true);
        	else if(Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD)
        		Global.g_pVOMain.ChangeView(Global.g_strViewMode, Global.g_strVideoModeM, Global.g_strVideoMode, true);
        }
        
        // Only the toolbar and entrance-alarm flags are written here, and commit writes them
        // synchronously.
        SharedPreferences.Editor editor = Global.g_Preferences.edit();
        if (editor != null) {
        	editor.putBoolean("ShowToolbarAlways", Global.g_bShowToolbarAlways);
			editor.putBoolean("ShowEntranceAlarm", Global.g_bShowEntranceAlarm);
	        editor.commit();
        }
		
	}
	/**
	 * Safe to call repeatedly; clearing m_PopupDialog makes the next OpenDialog inflate and wire a
	 * new view.
	 */
	public void CloseDialog() 
	{
		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}

	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	/**
	 * Shared by OK, Cancel and the title close icon. OK closes before applying; Cancel and close
	 * restore the volume first, then close.
	 */
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (v == m_OKButton) {
				CloseDialog();
				OnOK();
			} else if (v == m_CancelButton || v == m_CloseButton) {
				OnCancel();
				CloseDialog();
			}
		}
	};
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void OpenDialog()
	{
		if(Global.g_pCameraCapture != null) 
		{
			// Without a capture object the facing keeps its last value and the camera count stays
			// at its previous value, 0 at first.
			m_nCameraFacing = Global.g_pCameraCapture.m_nCameraFacing;
			m_nNumberOfCameras = Global.g_pCameraCapture.m_nNumberOfCameras;
		}
		m_bShowEntranceAlarm = Global.g_bShowEntranceAlarm;
		m_bMessageBlock = Global.g_bMessageBlock;
		m_bShowToolbarAlways = Global.g_bShowToolbarAlways;
		
		if (m_PopupDialog == null) {
			
			LayoutInflater popupInflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = popupInflater.inflate(R.layout.dialog_settings, m_ParentView, false);
			// Measuring with UNSPECIFIED specs gives the layout's natural size, which the tablet
			// branch later uses as the window size; a failure here is only logged.
			try{
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				m_PopupWindowView.measure( View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			}catch(Exception e){
				e.printStackTrace();
			}
			m_SeekBarSettingMic = (SeekBar)m_PopupWindowView.findViewById(R.id.seek_mic);
			m_RadioButtonSettingCameraFacingFront = (RadioButton)m_PopupWindowView.findViewById(R.id.radio_button_setting_camera_facing_front);
			m_RadioButtonSettingCameraFacingBack = (RadioButton)m_PopupWindowView.findViewById(R.id.radio_button_setting_camera_facing_back);
			m_RadioButtonSettingNotificationTrue = (RadioButton)m_PopupWindowView.findViewById(R.id.notification_true);
			m_RadioButtonSettingNotificationFalse = (RadioButton)m_PopupWindowView.findViewById(R.id.notification_false);
			m_RadioButtonSettingMessageBlockTrue = (RadioButton)m_PopupWindowView.findViewById(R.id.message_block_true);
			m_RadioButtonSettingMessageBlockFalse = (RadioButton)m_PopupWindowView.findViewById(R.id.message_block_false);
			m_RadioButtonSettingShowToolbarTrue = (RadioButton)m_PopupWindowView.findViewById(R.id.showtoolbaralways_true);
			m_RadioButtonSettingShowToolbarFalse = (RadioButton)m_PopupWindowView.findViewById(R.id.showtoolbaralways_false);
			m_ButtonSettingMicMute = (ToggleButton)m_PopupWindowView.findViewById(R.id.button_setting_mic_mute);
			
			// The progress is set before the change listener is attached further down, so this
			// initial value does not trigger setEncodeVolume.
			m_nOldMicVolume = Native.getEncodeVolume();
			m_SeekBarSettingMic.setProgress(m_nOldMicVolume);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				// setSplitTrack exists only from API 21; false draws the track unbroken beneath
				// the thumb.
				m_SeekBarSettingMic.setSplitTrack(false);
			}
			
			// The toggle's state mirrors Global.g_bAudioInputMute, which its click handler writes
			// directly, so mute is not undone by Cancel.
			m_ButtonSettingMicMute.setChecked(Global.g_bAudioInputMute);
			
			if (m_nCameraFacing == CameraInfo.CAMERA_FACING_FRONT)
			{
				m_RadioButtonSettingCameraFacingFront.setChecked(true);
				m_RadioButtonSettingCameraFacingBack.setChecked(false);
			}
			else
			{
				m_RadioButtonSettingCameraFacingFront.setChecked(false);
				m_RadioButtonSettingCameraFacingBack.setChecked(true);
			}
			
			// Facing cannot change without a created capture surface or with fewer than two
			// cameras; OnOK repeats the surface check.
			if (Global.g_pCameraCapture == null || 
					(Global.g_pCameraCapture != null && !Global.g_pCameraCapture.IsSurfaceCreated()) ||
					m_nNumberOfCameras <= 1) 
			{
				m_RadioButtonSettingCameraFacingFront.setEnabled(false);
				m_RadioButtonSettingCameraFacingBack.setEnabled(false);
			}
			
			if(m_bShowEntranceAlarm) {
				m_RadioButtonSettingNotificationTrue.setChecked(true);
				m_RadioButtonSettingNotificationFalse.setChecked(false);
			}
			else {
				m_RadioButtonSettingNotificationTrue.setChecked(false);
				m_RadioButtonSettingNotificationFalse.setChecked(true);
			}
			
			if(m_bMessageBlock) {
				m_RadioButtonSettingMessageBlockTrue.setChecked(true);
				m_RadioButtonSettingMessageBlockFalse.setChecked(false);
			}
			else {
				m_RadioButtonSettingMessageBlockTrue.setChecked(false);
				m_RadioButtonSettingMessageBlockFalse.setChecked(true);
			}
			
			if(m_bShowToolbarAlways) {
				m_RadioButtonSettingShowToolbarTrue.setChecked(true);
				m_RadioButtonSettingShowToolbarFalse.setChecked(false);
			}
			else {
				m_RadioButtonSettingShowToolbarTrue.setChecked(false);
				m_RadioButtonSettingShowToolbarFalse.setChecked(true);
			}
			
			// Each radio handler edits only its pending field; nothing takes effect until OK.
			m_RadioButtonSettingCameraFacingFront.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_nCameraFacing = CameraInfo.CAMERA_FACING_FRONT;
				}
			});

			m_RadioButtonSettingCameraFacingBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_nCameraFacing = CameraInfo.CAMERA_FACING_BACK;
				}
			});
			
			m_RadioButtonSettingNotificationTrue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_bShowEntranceAlarm = true;
				}
			});
			
			m_RadioButtonSettingNotificationFalse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_bShowEntranceAlarm = false;
				}
			});
			
			m_RadioButtonSettingMessageBlockTrue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_bMessageBlock = true;
				}
			});
			
			m_RadioButtonSettingMessageBlockFalse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_bMessageBlock = false;
				}
			});
			
			m_RadioButtonSettingShowToolbarTrue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_bShowToolbarAlways = true;
				}
			});
			
			m_RadioButtonSettingShowToolbarFalse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					m_bShowToolbarAlways = false;
				}
			});
			
			m_ButtonSettingMicMute.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Written to the global immediately on each click rather than at OK.
					Global.g_bAudioInputMute = m_ButtonSettingMicMute.isChecked();
				}
			});
			
			m_SeekBarSettingMic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					// Fires for user drags and programmatic changes alike, applying volume live.
					Native.setEncodeVolume(progress);
				}
			});
			
			// The camera-facing row stays visible only if video sharing or small video is enabled.
			if (!StartupParam.m_bUseVideoSharing && !StartupParam.m_bUseSmallVideo){
				m_LayoutCameraFacing = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_camera_facing);
				m_LayoutCameraFacing.setVisibility(View.GONE);
			}
			
			// The message-block row is hidden when messaging is off; its pending value still goes
			// through OnOK unchanged.
			if(!StartupParam.m_bUseMessage) {
				m_LayoutMessageBlock = (LinearLayout)m_PopupWindowView.findViewById(R.id.block_message_layout);
				m_LayoutMessageBlock.setVisibility(View.GONE);
			}

			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);			
			m_TitleText.setText(Utility.getString(R.string.setting));
			
			// The close icon uses the same listener as Cancel, so it also restores the volume.
			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);
			m_TitleIcon = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_icon);
			m_TitleIcon.setImageResource(R.drawable.menu_04);
			m_OKButton = (Button)m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);
			m_CancelButton = (Button)m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener(m_ButtonListener);

			
			m_PopupDialog = new Dialog(m_ParentView.getContext());

			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    
			m_PopupDialog.setContentView(m_PopupWindowView);
			
			// A ColorDrawable(0) is fully transparent, so only the inflated layout's own
			// background shows.
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	        m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
			// m_bIsFullScreen was fixed in the constructor, so the sizing mode is the same for
			// every open.
			if (!m_bIsFullScreen) {
		        WindowManager.LayoutParams _params = m_PopupDialog.getWindow().getAttributes();
		        _params.width = m_PopupWindowView.getMeasuredWidth();
		        _params.height = m_PopupWindowView.getMeasuredHeight();
		        m_PopupDialog.getWindow().setAttributes(_params);
			}else{
				m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}

			// With cancelable false, the back key does not dismiss the dialog by itself; the key
			// listener below handles it so OnCancel's volume restore runs.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;

			// Left empty; with the dialog not cancelable, back dismissal goes through the key
			// listener.
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
				}
			});
			
			// Volume keys go to the audio device manager; back key cancels the dialog
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
				{
					// Both down and up volume events are consumed so the dialog does not apply its
					// own volume change; only ACTION_DOWN is forwarded, giving one step per press.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
						if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						
						return true;
					}else{
						// Back reverts and closes on key down; returning false afterwards leaves
						// the event unconsumed.
						if (event.getAction() == KeyEvent.ACTION_DOWN)
						{
							switch (keyCode)
							{
							case KeyEvent.KEYCODE_BACK:
								OnCancel();
								CloseDialog();
								break;
							}
						}
					}
					return false;
				}
			});
			
			// Hardware volume keys adjust the stream set in Global.g_nOutputStreamType while this
			// dialog has focus.
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			// Labels and button texts are filled from string resources after the dialog is shown;
			// the same label resources are reused, e.g. clear on all three false options.
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_camera_facing, R.string.camera_facing);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_mic_volume, R.string.mic_volume);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_entrance_alarm, R.string.entrance_alarm);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_block_message, R.string.block_message);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_show_toolbar_always, R.string.show_toolbar_always);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.radio_button_setting_camera_facing_front, R.string.front);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.radio_button_setting_camera_facing_back, R.string.rear);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.notification_true, R.string.permit);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.notification_false, R.string.clear);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.message_block_true, R.string.permit);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.message_block_false, R.string.clear);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.showtoolbaralways_true, R.string.fix);
			Utility.RadioButton_SetText(m_PopupWindowView, R.id.showtoolbaralways_false, R.string.clear);
			
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);
		}
	}
}
