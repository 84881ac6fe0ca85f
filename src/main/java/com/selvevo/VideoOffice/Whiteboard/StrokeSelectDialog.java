/*
 * Shows a small popup of five pen-width buttons under a parent view and reports the choice through
 * OnStrokeSelectedListener. OpenDialog builds and positions the popup, highlights the button that
 * matches WBGlobal.g_nDrawPenWidth, and keeps the whiteboard toolbar visible while the popup is
 * open; CloseDialog dismisses it and restarts the toolbar's hide timer. Each close in this class
 * goes through CloseDialog, which then reports 0, so a listener sees the chosen or current width
 * followed by 0.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.Dialog.DialogBase;
import com.selvevo.videooffice.standard.R;

public class StrokeSelectDialog extends DialogBase {

	/**
	 * Called with a width of 1 to 5 from a button, the current width on cancel or back, and 0 from
	 * CloseDialog.
	 */
	public interface OnStrokeSelectedListener
	{
		public void onStrokeSelected(int nStrokeWidth);
	}
	
	private OnStrokeSelectedListener m_Listener = null;
	private View					m_ParentView = null;
	private Button					m_Button_Stroke_1 = null;
	private Button					m_Button_Stroke_2 = null;
	private Button					m_Button_Stroke_3 = null;
	private Button					m_Button_Stroke_4 = null;
	private Button					m_Button_Stroke_5 = null;
	private boolean					m_bIsOpen = false;

	public StrokeSelectDialog(View parentView, OnStrokeSelectedListener listener)
	{
		m_ParentView = parentView;
		m_Listener = listener;
	}
	
	/**
	 * Dismisses only when a dialog exists, but still notifies the listener with 0 when nothing was
	 * open.
	 */
	public void CloseDialog(boolean bShowToolbarImmediately)
	{
		if (m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;

			m_bIsOpen = false;
			
			// When the toolbar is not pinned, any pending hide is replaced by one that fires 2000
			// ms later, so the toolbar fades after the popup closes.
			if (!Global.g_bShowToolbarAlways && bShowToolbarImmediately)
			{
				Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
				Global.g_pWhiteboardMain.m_hHideToolbar.sendEmptyMessageDelayed(0, 2000);
			}
		}

		if (m_Listener != null) {
			m_Listener.onStrokeSelected(0);
		}
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	@SuppressLint({"InflateParams", "RtlHardcoded"})
	public void OpenDialog()
	{
		if (m_PopupDialog != null) {
			return;
		}
		
		// Forces the toolbar visible and cancels its pending hide so it stays up while the popup
		// is open; CloseDialog reschedules the hide.
		if (!Global.g_bShowToolbarAlways)
		{
			if (Global.g_pWhiteboardMain != null)
			{
				Global.g_pWhiteboardMain.ShowToolbarImmediately();
				Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_PopupWindowView = inflater.inflate(R.layout.dialog_stroke_select, null, false);

		
        m_Button_Stroke_1 = (Button)m_PopupWindowView.findViewById(R.id.pen_stroke_line1);
        m_Button_Stroke_1.setOnClickListener( m_ButtonListener );
        // Only the button equal to the current width is marked selected; a width outside 1 to 5
        // leaves none selected.
        if (WBGlobal.g_nDrawPenWidth == 1) {
        	m_Button_Stroke_1.setSelected(true);
        }
        
        m_Button_Stroke_2 = (Button)m_PopupWindowView.findViewById(R.id.pen_stroke_line2);
        m_Button_Stroke_2.setOnClickListener( m_ButtonListener );
        if (WBGlobal.g_nDrawPenWidth == 2) {
        	m_Button_Stroke_2.setSelected(true);
        }
        
        m_Button_Stroke_3 = (Button)m_PopupWindowView.findViewById(R.id.pen_stroke_line3);
        m_Button_Stroke_3.setOnClickListener( m_ButtonListener );
        if (WBGlobal.g_nDrawPenWidth == 3) {
        	m_Button_Stroke_3.setSelected(true);
        }
        
        m_Button_Stroke_4 = (Button)m_PopupWindowView.findViewById(R.id.pen_stroke_line4);
        m_Button_Stroke_4.setOnClickListener( m_ButtonListener );
        if (WBGlobal.g_nDrawPenWidth == 4) {
        	m_Button_Stroke_4.setSelected(true);
        }
        
        m_Button_Stroke_5 = (Button)m_PopupWindowView.findViewById(R.id.pen_stroke_line5);
        m_Button_Stroke_5.setOnClickListener( m_ButtonListener );
        if (WBGlobal.g_nDrawPenWidth == 5) {
        	m_Button_Stroke_5.setSelected(true);
        }

		// Horizontal offset that centres the popup under the parent view
		int nOffsetX = 0;
		try {
			m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A spec with size 0 and mode 0 is UNSPECIFIED, so the view measures to its natural
			// size.
			m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
			m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			// Example: a popup 300 px wide over a parent 100 px wide gives 150 - 50 = 100, and x =
			// left - 100 puts the popup's centre at left + 50, the parent's centre.
			nOffsetX = (m_PopupWindowView.getMeasuredWidth()/2) - (m_ParentView.getWidth()/2);
		} catch ( Exception e ) {
			e.printStackTrace();
		}

        m_PopupDialog = new Dialog( m_ParentView.getContext() );
        m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	  	m_PopupDialog.setContentView( m_PopupWindowView );
	  	// The transparent background and cleared dim flag leave the whiteboard visible, and the
	  	// non-focusable flag keeps input focus on the window behind.
	  	m_PopupDialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
	  	m_PopupDialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
	  	m_PopupDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );

	  	m_PopupDialog.show();

	  	m_bIsOpen = true;
	  	
	  	int[] nViewGlobalXY = new int[2];
	  	// Window-relative coordinates of the parent, used with LEFT|TOP gravity as the popup's
	  	// origin.
	  	m_ParentView.getLocationInWindow(nViewGlobalXY);
	  	Rect rcParentRect = new Rect(nViewGlobalXY[0], nViewGlobalXY[1], nViewGlobalXY[0] + m_ParentView.getWidth(), nViewGlobalXY[1] + m_ParentView.getHeight());

        WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = rcParentRect.left - nOffsetX;
        // Places the popup 4 dp below the parent's bottom edge, converted to pixels for the
        // device.
        params.y = rcParentRect.bottom + Utility.dipToPixels(4);
	  	
        m_PopupDialog.getWindow().setAttributes(params);
	  	
	  	// Cancel reports the current width unchanged before closing, and CloseDialog then reports
	  	// 0.
	  	m_PopupDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
	  		@Override
	  		public void onCancel(DialogInterface dialog) {
	  			m_Listener.onStrokeSelected(WBGlobal.g_nDrawPenWidth);
	  			CloseDialog(true);
	  		}
	  	});
	  	m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	  	{
	  		@Override
	  		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	  		{
	  			// Volume keys are forwarded on key-down only and consumed on both down and up, so
	  			// the system does not also act on them.
	  			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	  			{
	  				if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
	  				{
	  					Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
	  				}
	  				return true;
	  			}
	  			else if (event.getAction() == KeyEvent.ACTION_DOWN)
	  			{
	  				// Back behaves like cancel, but the event is not consumed because false is
	  				// returned.
	  				if (keyCode == KeyEvent.KEYCODE_BACK)
					{
	  					m_Listener.onStrokeSelected(WBGlobal.g_nDrawPenWidth);
	  					CloseDialog(true);
					}
	  			}
	  			return false;
	  		}
	  	});
        // Hardware volume keys aimed at this dialog adjust the stream in
        // Global.g_nOutputStreamType.
        m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
	}

	
	
	/**
	 * Maps the clicked button to its width from 1 to 5; every click then closes the popup, so the
	 * listener gets that width and then 0.
	 */
	private android.view.View.OnClickListener m_ButtonListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == m_Button_Stroke_1)
			{
				m_Listener.onStrokeSelected(1);
			}
			else if (v == m_Button_Stroke_2)
			{
				m_Listener.onStrokeSelected(2);
			}
			else if (v == m_Button_Stroke_3)
			{
				m_Listener.onStrokeSelected(3);
			}
			else if (v == m_Button_Stroke_4)
			{
				m_Listener.onStrokeSelected(4);
			}
			else if (v == m_Button_Stroke_5)
			{
				m_Listener.onStrokeSelected(5);
			}

			CloseDialog(true);
		}
	};

}
