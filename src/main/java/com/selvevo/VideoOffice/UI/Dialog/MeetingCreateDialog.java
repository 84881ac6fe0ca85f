/*
 * Collects the settings for a new meeting in a custom popup and hands them to an OnResultListener:
 * title, maximum participants, mode, automatic speaking right and an optional password. OpenDialog
 * inflates and wires the layout once per dialog. It sizes the window to the measured content on
 * tablets and to the full screen otherwise. OK runs OnOK, which validates the input, fills
 * defaults, maps the mode position to a code, calls onOK and closes. Cancel and the close icon
 * close first and then call onCancel. The listener is dropped after either call, so each
 * OpenDialog delivers at most one result.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

public class MeetingCreateDialog
{
    /**
     * Target for the result. It is nulled after onOK or onCancel, so later clicks reach no one.
     */
    private OnResultListener		m_Listener				= null;
    
    private Dialog					m_PopupDialog			= null;
	private View					m_PopupWindowView		= null;
	private View					m_ParentView			= null;
	
	private ImageView				m_CloseButton			= null;
	private TextView				m_TitleText				= null;
	private Button					m_OKButton				= null;
	private EditText				m_TitleEditText			= null;
	private EditText				m_UserNumEditText		= null;
	private EditText				m_PasswordEditText		= null;
	
	private Button					m_CancelButton			= null;
	
	private ArrayAdapter<CharSequence> 
									m_arrMeetingMode		= null;
	
	// 스피너 - 모드 선택
	private Spinner					m_ModeSelectSpinner		= null;
	private CheckBox				m_AutoRightCheckBox		= null;	
	private CheckBox				m_PasswordCheckBox		= null;
	
	private boolean					m_bIsOpen				= false;
	/**
	 * True on phones, where the popup fills the screen. False on tablets, where it takes the
	 * measured content size.
	 */
	private boolean                 m_bIsFullScreen			= false;
	/**
	 * Index into the mode switch in OnOK. It is set from the spinner position but forced to 1
	 * whenever video sharing is off.
	 */
	private byte 					m_btMeetingType			=  0;
	
	public interface OnResultListener
	{
		/**
		 * strRole receives "1" or "0" from the automatic-speaking checkbox, and strMeetingMode
		 * receives a code such as "S9" or "M10".
		 */
		void onOK ( String strTitle, String strUserNum, String strPwd, String strRole, String strMeetingMode );
		
		void onCancel ();
	}
	
	public MeetingCreateDialog( View parentView )
	{
		m_ParentView			= parentView;
		
		m_bIsFullScreen		= Utility.isTabletDevice() ? false : true;
	}
	
	/**
	 * Reached only after CloseDialog from the Cancel or close button. A back-key close or a system
	 * cancel closes without reaching the listener.
	 */
	private void OnCancel ()
	{
		if(m_Listener != null){
			
			m_Listener.onCancel();
			
			m_Listener = null;
		}
	}
	
	private void OnOK ()
	{
		String strTitle		= "";
		
		if(m_TitleEditText != null)
			strTitle		= m_TitleEditText.getText().toString();
		
		String strUserNum	= "";
		
		if(m_UserNumEditText != null)
			strUserNum		= m_UserNumEditText.getText().toString();
		
		// An empty title shows a toast and returns with the dialog still open and the listener
		// kept, so the user can correct it.
		if(strTitle == null || strTitle.isEmpty()) {
			Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_1), Toast.LENGTH_LONG, false);
			return;
		}
		else if(strUserNum == null || strUserNum.isEmpty()) {
			// An empty count falls back to the startup maxPerson, or to "50" when the startup
			// parameters are missing or maxPerson is empty. The chosen value is written back into
			// the field.
			if (Global.g_pStartupParam != null && !Global.g_pStartupParam.maxPerson.isEmpty()){
				strUserNum = Global.g_pStartupParam.maxPerson;
			}
			else{
				strUserNum = "50";
			}
			
			m_UserNumEditText.setText(strUserNum);
		}
		
		String strPwd		= "";
		
		// A password is required only while its checkbox is checked. Otherwise an empty string is
		// passed.
		if(m_PasswordCheckBox != null && m_PasswordCheckBox.isChecked() == true)
		{
			if(m_PasswordEditText != null)
				strPwd		= m_PasswordEditText.getText().toString();
			
			if(strPwd == null || strPwd.isEmpty()){
				Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_364), Toast.LENGTH_LONG, false);
				return;
			}
		}
		
		String strAutoRight	= "0";
		
		if(m_AutoRightCheckBox != null && m_AutoRightCheckBox.isChecked() == true)
			strAutoRight	= "1";
		
		String strMeetingMode	= "M10";    // Default  Mode
			
		// Example: with video sharing on and the spinner at position 3, the code is "M1P1". With
		// sharing off the type is always 1, which gives "S9". Position 0 uses the startup default
		// mode and falls back to "M10" when that is empty. A type above 4 yields an empty code.
		switch(m_btMeetingType)
		{
		case 0		:
			strMeetingMode	= Global.g_pStartupParam.defaultVideoModeEx;
			
			if(strMeetingMode.isEmpty())
				strMeetingMode	= "M10";
			
			break;
			
		case 1		: strMeetingMode	= "S9";
			break;
				
		case 2		: strMeetingMode	= "M10";
			break;
				
		case 3		: strMeetingMode	= "M1P1";
			break;
				
		case 4		:
			strMeetingMode	= "S2";
			break;

		default		:
			strMeetingMode	= "";
			break;
		}
					
		// Notifies first and then closes. Clearing the listener means this result is delivered
		// only once.
		if(m_Listener != null){
			m_Listener.onOK(strTitle, strUserNum, strPwd, strAutoRight, strMeetingMode);
			m_Listener		= null;
		}
		
		CloseDialog();
	}
	
	private OnClickListener    m_ButtonListener	= new OnClickListener()
	{
		@Override
		public void onClick( View view )
		{
			if(view == m_OKButton) { 
				
				OnOK(); 
			}
			else if( view == m_CancelButton || view == m_CloseButton ) {
				
				// Closes before notifying, so the listener runs with the popup already dismissed.
				CloseDialog();
				
				OnCancel();
			}
		}
	};
	
	public void CloseDialog ()
	{
		// Nulling the dialog makes the next OpenDialog inflate and wire a fresh view, so field
		// contents do not carry over.
		if(m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog		= null;
			
			m_bIsOpen			= false;
		}
	}
	
	public boolean IsOpen ()
	{
		return m_bIsOpen;
	}

	@SuppressLint("InflateParams")
	public void OpenDialog( OnResultListener Listener )
	{
		m_Listener			= Listener;
		
		// Default type before any spinner selection: 0 (the startup default mode) with video
		// sharing, 1 otherwise.
		if(!StartupParam.m_bUseVideoSharing)
			m_btMeetingType		= 1;
		else
			m_btMeetingType		= 0;
		
		if(m_PopupDialog == null) 
		{
			LayoutInflater Inflater		= (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView			= Inflater.inflate( R.layout.dialog_create_meeting, null, false );
			
			try {
				// Measuring with UNSPECIFIED specs gives the layout's natural size, which later
				// sets the window size on tablets. A failure here is only printed.
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			m_TitleText				= (TextView)m_PopupWindowView.findViewById( R.id.popup_title );
			m_TitleText.setText(Utility.getString(R.string.MLMSG_80));
			
			m_CloseButton			= (ImageView)m_PopupWindowView.findViewById( R.id.img_chat_close );
			m_CloseButton.setOnClickListener(m_ButtonListener);
			
			m_OKButton				= (Button)m_PopupWindowView.findViewById( R.id.btn_ok );
			m_OKButton.setOnClickListener(m_ButtonListener);
			
			m_CancelButton			= (Button)m_PopupWindowView.findViewById( R.id.btn_cancel );
			m_CancelButton.setOnClickListener(m_ButtonListener);
			
			m_TitleEditText			= (EditText)m_PopupWindowView.findViewById( R.id.edit_meeting_title );
			m_TitleEditText.setTextColor(Color.WHITE);
			// TYPE_NULL keeps the soft keyboard closed when the popup appears. The first tap
			// switches to text input and shows the keyboard explicitly.
			m_TitleEditText.setInputType(InputType.TYPE_NULL);
			
			m_TitleEditText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) 
				{
					if(m_TitleEditText.getInputType() == InputType.TYPE_NULL)
					{
						m_TitleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
						
						InputMethodManager immService = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					    immService.showSoftInput(m_TitleEditText, 0);
					}
				}
			});
			
			if(StartupParam.m_bDebugMode)
				m_TitleEditText.setText("테스트");
			
			m_UserNumEditText			= (EditText)m_PopupWindowView.findViewById( R.id.edit_max_person );
			
			// Prefills the count from the startup maxPerson when present. OnOK applies the same
			// default if the field is left empty.
			if(Global.g_pStartupParam != null && !Global.g_pStartupParam.maxPerson.isEmpty())
				m_UserNumEditText.setText(Global.g_pStartupParam.maxPerson);
			
			m_PasswordEditText		= (EditText)m_PopupWindowView.findViewById( R.id.edit_password );
			// Disabled until the password checkbox is checked, which matches that checkbox's
			// initial unchecked state.
			m_PasswordEditText.setEnabled(false);

			m_ModeSelectSpinner		= (Spinner)m_PopupWindowView.findViewById(R.id.spinner_mode_select);
			
			if(m_ModeSelectSpinner != null)
			{
				// The presenter list is used when video sharing is off. Its positions do not
				// matter, because the type is forced to 1.
				if(StartupParam.m_bUseVideoSharing){
					m_arrMeetingMode			= ArrayAdapter.createFromResource(Global.getMainActivity(), R.array.meeting_mode, android.R.layout.simple_spinner_item);
				}
				else{
					m_arrMeetingMode			= ArrayAdapter.createFromResource(Global.getMainActivity(), R.array.meeting_mode_presenter, android.R.layout.simple_spinner_item);
				}
				
				m_arrMeetingMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				m_ModeSelectSpinner.setAdapter(m_arrMeetingMode);
				
				m_ModeSelectSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
					{
						String strItem = m_arrMeetingMode.getItem(position).toString();
						
						// The spinner position becomes the type directly, so the order of entries
						// in the mode array decides which code each entry yields in OnOK.
						m_btMeetingType		= (byte)position;
						
						if(!StartupParam.m_bUseVideoSharing)
							m_btMeetingType		= 1;
						
						VOALogger.info("MeetingCreateDialog", "onItemSelected", String.format("MeetingType: %s (%s)", strItem, m_btMeetingType));
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});

				m_ModeSelectSpinner.setSelection(0);
			}
			
			m_AutoRightCheckBox			= (CheckBox)m_PopupWindowView.findViewById(R.id.checkbox_get_voice_authority);
			
			// The automatic speaking right starts enabled, so "1" is passed unless the user
			// unchecks it.
			m_AutoRightCheckBox.setChecked(true);
			
			m_AutoRightCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
				}
			});
			
			m_PasswordCheckBox			= (CheckBox)m_PopupWindowView.findViewById(R.id.checkbox_set_password);
			
			m_PasswordCheckBox.setChecked(false);
			m_PasswordCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view)
				{
					if(m_PasswordEditText != null){
						m_PasswordEditText.setEnabled(m_PasswordCheckBox.isChecked() == true ? true : false);
					}
				}
			});

			m_PopupDialog					= new Dialog( m_ParentView.getContext() );
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			
			m_PopupDialog.getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
			
			// FLAG_FULLSCREEN hides the status bar while the popup shows. The window size is set
			// just below.
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			if(!m_bIsFullScreen)
			{
				WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
				lp.width	= m_PopupWindowView.getMeasuredWidth();
				lp.height	= m_PopupWindowView.getMeasuredHeight();
				
				m_PopupDialog.getWindow().setAttributes(lp);
			}
			else {
				m_PopupDialog.getWindow().setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT );
			}
			
			m_PopupDialog.show();
			
			// Marked open only after show. CloseDialog resets the flag.
			m_bIsOpen			= true;
			
			m_PopupDialog.setOnCancelListener( new OnCancelListener() {
				
				@Override
				public void onCancel( DialogInterface dialog ) {
					
					CloseDialog();
				}
			});

			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Volume keys are passed to the audio device manager on key-down only. Both
					// down and up events are consumed, so the dialog does not act on them itself.
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
					{
						if(Global.g_pAudioDeviceManager != null)
						{
							if(event.getAction() == KeyEvent.ACTION_DOWN)
								Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}

						return true;
					} else {

						if(event.getAction() == KeyEvent.ACTION_DOWN) {

							switch (keyCode) {
								// Back on key-down closes the popup without calling OnCancel, so
								// the listener gets no result.
								case KeyEvent.KEYCODE_BACK:

									CloseDialog();
									break;
							}
						}
					}

					return false;
				}
			});

			// Hardware volume keys adjust the app's output stream while the popup has focus.
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

			Utility.TextView_SetText(m_PopupWindowView, R.id.text_general_setting, R.string.MLMSG_64);			// 일반 설정
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_max_person, R.string.MLMSG_66);			// 최대 참여자
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_mode_select, R.string.MLMSG_67);			// 모드 선택
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_security_setting, R.string.MLMSG_75);		// 보안 설정
			
			Utility.CheckBox_SetText(m_PopupWindowView, R.id.checkbox_get_voice_authority, R.string.MLMSG_278);		// 참석자 자동 발언권 획득
			Utility.CheckBox_SetText(m_PopupWindowView, R.id.checkbox_set_password, R.string.MLMSG_79);		// 미팅 접속 비밀번호 설정
			
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_password, R.string.MLMSG_83);				// 비밀번호
			
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);				// 취소
		}
	}
}
