/*
 * Shows a conference-information popup with the room title, the captain's name, the start date
 * with a running elapsed time, and the channel count, all read from Global state. OpenDialog
 * inflates and measures the layout, fills the fields, starts a one-second Handler tick that keeps
 * the time text current, and then shows a non-cancelable Dialog. On phones the dialog fills the
 * screen; on tablets it is sized to the measured layout, gets a shadow border and can be dragged.
 * CloseDialog stops the tick and dismisses the dialog, and it is reached from the OK button, the
 * close button and the Back key.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.Calendar;

//////////////////////////////////////////////////////////////////////////
//	ConfInfoDialog
//////////////////////////////////////////////////////////////////////////
public class ConfInfoDialog extends DialogBase 
{
	private RelativeLayout		m_DialogLayout = null;
	private ImageView			m_CloseButton = null;
	private ImageView			m_TitleIcon = null;
	private TextView			m_TitleText = null;
	private TextView			m_ConfTitleText = null;
	private TextView			m_CaptainNameText = null;
	private TextView			m_ConfTimeText = null;
	private TextView			m_ConfUserNumText = null;
	private Button				m_OKButton = null;
	private ViewGroup			m_ParentView = null;
	private boolean				m_bIsOpen = false;
	/**
	 * True on non-tablet devices; it chooses between a full-screen dialog and a floating,
	 * draggable one, and is decided once at construction.
	 */
	private boolean				m_bIsFullScreen = false;
	
	//////////////////////////////////////////////////////////////////////////
	//	ConfInfoDialog construction							
	//////////////////////////////////////////////////////////////////////////
	public ConfInfoDialog(ViewGroup parentView)
	{
		this.m_ParentView = parentView;
		this.m_bIsFullScreen = !Utility.isTabletDevice();
	}
	
	/**
	 * A self-rescheduling tick: each message redraws the time text and posts the next message 1000
	 * ms later, so it keeps running until CloseDialog removes the pending message. Because it is
	 * created without a Looper argument, it runs on the thread that constructs the dialog.
	 */
	Handler m_hTimer = new Handler(new Handler.Callback() 
    {
        @SuppressLint("DefaultLocale") 
        @Override
        public boolean handleMessage(Message msg) 
        {
        	// If the start time or the text view is missing, no next message is posted and the
        	// tick chain stops.
        	if (Global.g_StartTime != null && m_ConfTimeText != null)
        	{
        		// The value is treated as milliseconds. For example, 3,725,000 gives 3,725 s,
        		// which yields sec 5, min 2 and hour 1; hours are not wrapped at 24.
        		double elapseTime = Global.GetTickCount();

        		int sec = (int)(elapseTime / 1000) % 60;
        		int min = ((int)(elapseTime / 1000) / 60) % 60;
        		int hour = ((int)(elapseTime / 1000) / 3600);
        		
        		// Calendar.MONTH is zero-based, hence the +1. The start stamp is followed by the
        		// localized past_time pattern, which receives hour, minute and second in that
        		// order.
        		String strTime = String.format("%04d/%02d/%02d  %02d:%02d~", 
        				Global.g_StartTime.get(Calendar.YEAR), Global.g_StartTime.get(Calendar.MONTH)+1, 
        				Global.g_StartTime.get(Calendar.DAY_OF_MONTH), Global.g_StartTime.get(Calendar.HOUR_OF_DAY), 
        				Global.g_StartTime.get(Calendar.MINUTE)) + 
        				String.format(Utility.getString(R.string.past_time), hour, min, sec);
				
        		m_ConfTimeText.setText(strTime);
        		
        		m_hTimer.sendEmptyMessageDelayed(0, 1000);
        	}
    		return true;
        }
    });
	
	//////////////////////////////////////////////////////////////////////////
	//	OnOK													
	//////////////////////////////////////////////////////////////////////////
	private void OnOK()
	{
		
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	CloseDialog										
	//////////////////////////////////////////////////////////////////////////
	public void CloseDialog()
	{
		// Removing the pending what-0 message breaks the tick chain, so no update is posted after
		// the dialog is dismissed.
		m_hTimer.removeMessages(0);
		
		if (m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			// m_bIsOpen is cleared only when a dialog existed, so a second call does nothing.
			m_bIsOpen = false;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	IsOpen												
	//////////////////////////////////////////////////////////////////////////
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	@SuppressLint ("DefaultLocale")
	//////////////////////////////////////////////////////////////////////////
	//	OpenDialog										
	//////////////////////////////////////////////////////////////////////////
	public void OpenDialog()
	{
		// Does nothing if a dialog already exists, so repeated calls stack neither dialogs nor
		// timers.
		if (m_PopupDialog == null)
		{
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.dialog_confinfo, m_ParentView, false);
			
	        try
	        {
			    m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			    // Measuring with UNSPECIFIED specs gives the layout's natural size; the floating
			    // window later takes that width and height.
			    m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			    m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
			
			if (!m_bIsFullScreen)
			{
				m_DialogLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.layout_dialog);
				m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);
			}
			
	    	m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
	    	m_TitleText.setText(Utility.getString(R.string.room_info));

	    	m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
	    	m_CloseButton.setOnClickListener(m_ButtonListener);

	    	m_TitleIcon = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_icon);
	    	m_TitleIcon.setImageResource(R.drawable.menu_05);
	    	
	    	m_OKButton = (Button)m_PopupWindowView.findViewById(R.id.btn_ok);
	    	m_OKButton.setOnClickListener(m_ButtonListener);
			
	    	// The time text is built once here so the field is filled at once, a second before the
	    	// first tick; this path expects Global.g_StartTime to be set.
	    	double elapseTime = Global.GetTickCount();

    		int sec = (int)(elapseTime / 1000) % 60;
    		int min = ((int)(elapseTime / 1000) / 60) % 60;
    		int hour = ((int)(elapseTime / 1000) / 3600);
    		
    		String strTime = String.format("%04d/%02d/%02d  %02d:%02d~", 
    				Global.g_StartTime.get(Calendar.YEAR), Global.g_StartTime.get(Calendar.MONTH)+1, 
    				Global.g_StartTime.get(Calendar.DAY_OF_MONTH), Global.g_StartTime.get(Calendar.HOUR_OF_DAY), 
    				Global.g_StartTime.get(Calendar.MINUTE)) + 
    				String.format(Utility.getString(R.string.past_time), hour, min, sec);
    		
	    	m_ConfTitleText = (TextView)m_PopupWindowView.findViewById(R.id.room_title);
	    	m_ConfTitleText.setText(Global.g_pStartupParam.roomTitle);

	    	m_CaptainNameText = (TextView)m_PopupWindowView.findViewById(R.id.captain_name);
	    	
	    	// The captain is found by g_nCaptainTSockH; if no channel matches, the name field
	    	// keeps its layout text. This block and the channel count expect g_pStartupParam and
	    	// g_pVideoMain to be set.
	    	ChannelInfo channelInfo = Global.g_pVideoMain.GetChannel(Global.g_nCaptainTSockH);
	    	if (channelInfo != null)
	    		m_CaptainNameText.setText(channelInfo.m_strName);

	    	m_ConfTimeText = (TextView)m_PopupWindowView.findViewById(R.id.conf_time);
	    	m_ConfTimeText.setText(strTime);
	    	
	    	// Starts the one-second tick chain that CloseDialog stops.
	    	m_hTimer.sendEmptyMessageDelayed(0, 1000);
	    	
	    	m_ConfUserNumText = (TextView)m_PopupWindowView.findViewById(R.id.conf_user_number);
	    	m_ConfUserNumText.setText(Integer.toString(Global.g_pVideoMain.GetChannelCount()));
	    	
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// FLAG_FULLSCREEN hides the status bar behind the dialog in both modes.
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			if (!m_bIsFullScreen)
			{
				// The floating dialog leaves the screen behind it undimmed and takes the size
				// measured above.
				m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
				
				WindowManager.LayoutParams layoutParams = m_PopupDialog.getWindow().getAttributes();
				
				layoutParams.width = m_PopupWindowView.getMeasuredWidth();
				layoutParams.height = m_PopupWindowView.getMeasuredHeight();
				m_PopupDialog.getWindow().setAttributes(layoutParams);
				
				m_PopupWindowView.setOnTouchListener(new View.OnTouchListener(){
					private int dx, dy;
					@SuppressLint("ClickableViewAccessibility")
					@SuppressWarnings ("deprecation")
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN :
								// Records where the finger went down inside the view, so the
								// window does not jump to put its corner under the finger.
								dx = (int) event.getX();
								dy = (int) event.getY();
								break;
							case MotionEvent.ACTION_UP :
								break;
							case MotionEvent.ACTION_POINTER_DOWN :
								break;
							case MotionEvent.ACTION_POINTER_UP :
								break;
							case MotionEvent.ACTION_MOVE :
								int x = (int)event.getRawX();
								int y = (int)event.getRawY();
								
								x -= dx;
								y -= dy;
								
								android.view.WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
								
								// With LEFT|TOP gravity, x and y are absolute offsets from the
								// screen's top-left. For example, a finger at raw (300, 200) that
								// went down at (40, 10) in the view puts the window at (260, 190).
								params.gravity = Gravity.LEFT | Gravity.TOP;
								params.x = x;
								params.y = y;
								m_PopupDialog.getWindow().setAttributes(params);
								break;
						}
						// All touches on the view are consumed.
						return true;
					}
				});
			}
			else
				m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			// Because the dialog is not cancelable, Back and outside touches do not dismiss it by
			// themselves; the key listener below closes it on Back.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			
			m_bIsOpen = true;

			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
				}
			});
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Volume keys are forwarded to the audio device manager on key down only; both
					// down and up are consumed, so the dialog never handles them itself.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
					{
						if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						return true;
					}
					
					// Back goes through CloseDialog so the tick stops as well; returning false
					// then leaves the event to the dialog's default handling.
					if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
						CloseDialog();
					return false;
				}
			});
			// While the dialog has focus, the hardware volume keys adjust the stream given by
			// g_nOutputStreamType.
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			// The static labels are filled from localized strings after the dialog is shown.
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_room_title2, R.string.room_title2);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_auth_captain, R.string.auth_captain);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_conf_time, R.string.conf_time);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_conf_user_number, R.string.conf_user_number);
			Utility.TextView_SetText(m_PopupWindowView, R.id.text_user_unit, R.string.user_unit);
			
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	Button Event                       									
	//////////////////////////////////////////////////////////////////////////
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v) 
        {
        	// The clicked view is compared by identity with the buttons wired in OpenDialog.
        	if (v == m_OKButton)		// OK 버튼
        	{
        		// The dialog is closed before OnOK runs.
        		CloseDialog();
        		OnOK();
        	}
        	else if (v == m_CloseButton)		// Close Button
        	{
        		CloseDialog();
        	}
        }
    };
}
