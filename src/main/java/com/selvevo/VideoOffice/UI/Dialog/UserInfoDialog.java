/*
 * Shows the current participants in a list dialog, with their count in the title. OpenDialog fills
 * m_ArrChannelInfo from Global.g_pVideoMain and binds it to a UserInfoListAdapter on the ListView.
 * It then shows the dialog, full screen on phones or as a draggable floating window on tablets,
 * and posts to m_hRefreshUI to write the count. Other code can post to m_hRefreshUserInfo to
 * refill the same list in place and redraw it. The OK button, the close icon and Back all lead to
 * CloseDialog, which dismisses the dialog and clears m_PopupDialog so it can be opened again.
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
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class UserInfoDialog extends DialogBase
{
    private RelativeLayout	m_DialogLayout	    = null;
    
	private ImageView m_CloseButton 			= null;
	private ImageView m_TitleIcon   			= null;
	private TextView  m_TitleText   			= null;
	private TextView  m_TitleUser   			= null;
    private ViewGroup m_ParentView			    = null;
    private ListView  m_UserListView		    = null;
    private Button	  m_OKButton				= null;
	
	/**
	 * GetChannelInfoArrayList builds a new list on each call, so m_hRefreshUserInfo clears this
	 * one and refills it from a fresh call without touching any other list.
	 */
	private ArrayList<ChannelInfo> m_ArrChannelInfo	= null;
	private UserInfoListAdapter m_UserListAdapter 	= null;
    
	private boolean		m_bIsOpen			= false;
	/**
	 * True on phones, where the dialog fills the screen. On tablets it is a floating window sized
	 * to its measured layout.
	 */
	private boolean		m_bIsFullScreen			= false;
    
	public UserInfoDialog (ViewGroup parent) 
	{
		m_ParentView = parent;
		m_bIsFullScreen = !Utility.isTabletDevice();
    }
	
	public void CloseDialog()
	{
		// Does nothing when no dialog is shown. Clearing m_PopupDialog lets OpenDialog run again.
		if (m_PopupDialog != null)
		{
			// 다이얼로그 종료
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}	
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	public void OnMenuButtonCliecked(int position) 
	{
		ChannelInfo chListItem = m_ArrChannelInfo.get(position);
	}
	
	public void OpenDialog()
	{
		// Returns at once while a dialog is already shown, so there is never more than one.
		if (m_PopupDialog != null)	return;
		
        // 레이아웃 inflate
        LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_PopupWindowView = inflater.inflate(
                R.layout.dialog_userinfo, m_ParentView, false);
        
        try
        {
            m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            // Measures the layout's natural size with no limits; the tablet branch uses it as the
            // window size.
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
        	m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);
		}
        
        m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
        m_TitleText.setText(Utility.getString(R.string.dialog_title_user_info));
        
        // 리스트뷰 객체와 Adapter 연결
        m_UserListView = (ListView) m_PopupWindowView.findViewById(R.id.user_info_list);
        m_UserListView.setOnItemClickListener(new MenuClickListener());
        
        // m_hRefreshUserInfo later refills this same list object in place rather than replacing
        // it, and then notifies the adapter.
        m_ArrChannelInfo = Global.g_pVideoMain.GetChannelInfoArrayList();
        m_UserListAdapter = new UserInfoListAdapter(this, m_ArrChannelInfo);
        m_UserListView.setAdapter(m_UserListAdapter);
		
        // Close button
        m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
		m_CloseButton.setOnClickListener(m_ButtonListener);
		
        // Ico image setting
        m_TitleIcon = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_icon);
        m_TitleIcon.setImageResource(R.drawable.menu_01);
        
        m_TitleUser= (TextView)m_PopupWindowView.findViewById(R.id.title_user);
                
        // Ok button
        m_OKButton = (Button)m_PopupWindowView.findViewById(R.id.btn_ok);
        m_OKButton.setOnClickListener(m_ButtonListener);
		
        // 다이얼로그 생성
		m_PopupDialog = new Dialog(m_ParentView.getContext());
		m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_PopupDialog.setContentView(m_PopupWindowView);
		m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (!m_bIsFullScreen)
		{
			// Tablets keep the screen behind the dialog undimmed.
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
	        WindowManager.LayoutParams attrs = m_PopupDialog.getWindow().getAttributes(); 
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
						// Records the touch point inside the view, so the drag keeps that offset.
						dx = (int) event.getX();
						dy = (int) event.getY();
						break;
		
					case MotionEvent.ACTION_MOVE:
						int xx = (int) event.getRawX();
						int yy = (int) event.getRawY();
						
						// For example, a touch down at (20, 5) followed by a move to raw (300,
						// 200) places the window's top-left at (280, 195). TOP|LEFT gravity below
						// makes these absolute screen offsets.
						int x = xx - dx;
						int y = yy - dy;
						
						LayoutParams attrs = m_PopupDialog.getWindow().getAttributes();
						attrs.gravity = Gravity.TOP | Gravity.LEFT;
						
						attrs.x = x;
						attrs.y = y;
						
						m_PopupDialog.getWindow().setAttributes(attrs);
						break;
					}
					// Consumes every touch, so the drag's MOVE events keep arriving.
					return true;
				}
			});
		}
		else
		{
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
		
		// Back does not cancel the dialog on its own; the key listener turns a Back key-down into
		// CloseDialog.
		m_PopupDialog.setCancelable(false);
		
		m_PopupDialog.show();
		m_bIsOpen = true;
		
        m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	CloseDialog();
            }
        });
        
		m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {

                // Volume keys go to the audio manager on key down only, and are consumed on both
                // down and up.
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

		m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);		

		// Sets the header texts after show. m_hRefreshUI then replaces the title_user text with
		// the same label plus the count.
		Utility.TextView_SetText(m_PopupWindowView, R.id.title_user,          R.string.participant_list);
		Utility.TextView_SetText(m_PopupWindowView, R.id.title_authority,     R.string.right);
		Utility.TextView_SetText(m_PopupWindowView, R.id.title_username,      R.string.name_position);
		Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok,                R.string.MLMSG_OK);
		
		// Posted rather than run at once, so the count is written on the next pass of the
		// handler's looper.
		m_hRefreshUI.sendEmptyMessage(0);
	}
	
	private OnClickListener m_ButtonListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// OK and the close icon do the same thing.
			if (v == m_OKButton || v == m_CloseButton)	CloseDialog();
		}
	};
	
	private class MenuClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long viewId) 
		{
		}
	}
	
	public Handler m_hRefreshUserInfo = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (m_UserListView != null)
			{
				// Refills the existing list from a new GetChannelInfoArrayList call.
				// m_UserListView is non-null only once OpenDialog has run, and closing does not
				// clear it, so this refresh also runs after the dialog is closed.
				m_ArrChannelInfo.clear();
		        m_ArrChannelInfo.addAll(Global.g_pVideoMain.GetChannelInfoArrayList());
				
				m_UserListAdapter.notifyDataSetChanged();
				// With three entries, the title reads the participant_list text followed by "
				// (3)".
				if (m_TitleUser != null)
					m_TitleUser.setText(String.format("%s (%d)", Utility.getString(R.string.participant_list), m_ArrChannelInfo.size()));
			}
			return true;
		}
	});
	
	public Handler m_hRefreshUI = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// Writes only the count title. It reads m_ArrChannelInfo, which OpenDialog sets before
			// posting here.
			if (m_TitleUser != null)
				m_TitleUser.setText(String.format("%s (%d)", Utility.getString(R.string.participant_list), m_ArrChannelInfo.size()));
			return true;
		}
	});
	
}
