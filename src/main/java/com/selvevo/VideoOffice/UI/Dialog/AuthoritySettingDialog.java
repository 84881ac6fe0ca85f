/*
 * Builds and shows a popup in which the host ticks, for each meeting function, whether speakers
 * and general participants may use it, and sends the edited rights as one string. OpenDialog reads
 * the Speaker and General Authority records from the global table and lists one
 * AuthoritySettingItem per function enabled in StartupParam. It hands that list to
 * AuthoritySettingListAdapter, whose check boxes write straight into the items. Each item owns two
 * characters of a copy of the startup right string: its index for speakers and index+1 for
 * participants, each 'T' or 'F'. OK writes the items into that copy and sends it through
 * Global.g_pVOManager, and CloseDialog then drops the list and the copy, so each OpenDialog
 * rebuilds them.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Authority;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * Uses the inherited m_PopupDialog and m_PopupWindowView; a non-null m_PopupDialog means the popup
 * is built and shown.
 */
public class AuthoritySettingDialog extends DialogBase
{
	// 컨트롤
	private RelativeLayout		m_DialogLayout			= null;
	private ImageView			m_CloseButton			= null;	// 팝업창 닫기 아이콘
	private ImageView			m_TitleIcon				= null;
	private TextView			m_TitleText				= null;
	private ViewGroup			m_ParentView			= null;	// 부모 View
	private ListView 			m_UserListView			= null;	// 기능 리스트
	private Button				m_OKButton				= null;	// 버튼(확인)
	private Button				m_CancelButton			= null;	// 버튼(취소)
	/**
	 * Items in list order, shared with the adapter, which edits their flags in place; null when no
	 * authority table existed or after CloseDialog.
	 */
	private ArrayList<AuthoritySettingItem>	m_ArrFunction= null;
	private AuthoritySettingListAdapter		m_AuthoritySettingListAdapter = null;
	// 멤버변수
	private boolean 			m_bIsOpen				= false;
	/**
	 * True on phones, where the popup fills the screen and cannot be dragged; on tablets it keeps
	 * its measured size and can be dragged.
	 */
	private boolean 			m_bIsFullScreen			= false;
	
	/**
	 * Working copy of Global.g_pStartupParam.rightState; only the characters at each item's index
	 * and index+1 are overwritten, and all other positions keep their received values.
	 */
	private StringBuffer		m_strRight				= null;
	
	public AuthoritySettingDialog(final ViewGroup viewParent)
	{
		m_ParentView = viewParent;
		m_bIsFullScreen = !Utility.isTabletDevice();
	}
	
	/**
	 * Dismisses and forgets the popup, then drops the item list and right string; a second call
	 * finds everything null and does nothing, and the next OpenDialog builds a fresh popup.
	 */
	public void CloseDialog()
	{
		if(m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
		
		if(m_ArrFunction != null) {
			m_ArrFunction.clear();
			m_ArrFunction = null;
		}
		m_strRight = null;
	}
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	public void OpenDialog()
	{
		// An existing popup is left as it is, so repeated calls do not stack windows; everything
		// below runs once per open.
		if(m_PopupDialog == null) {
			LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.dialog_authority_setting, m_ParentView, false);
			try {
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
				// Measuring with UNSPECIFIED gives the layout's natural size, which the tablet
				// branch later uses as the window width and height.
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(!m_bIsFullScreen) {
				m_DialogLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.layout_dialog);
				m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);
			}
			
			m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.MLMSG_759));
			
			m_UserListView   = (ListView) m_PopupWindowView.findViewById(R.id.function_list);
			m_UserListView.setOnItemClickListener(new MenuClickListener());

			// Without an authority table no items or adapter are created, leaving m_ArrFunction
			// null, so the OK handler sends nothing.
			if(Global.g_AuthorityTbl != null) {
				// The flags are passed as booleans into each item, so later changes to the table
				// do not reach an open dialog.
				Authority speakerAuthority = Global.g_AuthorityTbl.get("Speaker");
				Authority generalAuthority = Global.g_AuthorityTbl.get("General");

				m_ArrFunction = new ArrayList<AuthoritySettingItem>();
				
				// 항목 개수(체크하여 '공유모드변경'추가하기 위함)
				int nItemCount = 0;
				// Counts the four sharing kinds that are on; the share-mode item appears only when
				// at least two are on, e.g. video and web gives 2 and adds it, video alone gives 1
				// and omits it.
				if(StartupParam.m_bUseVideoSharing)			nItemCount++;
				if(StartupParam.m_bUseWhiteboardSharing)	nItemCount++;
				if(StartupParam.m_bUseWebSharing)			nItemCount++;
				if(StartupParam.m_bUseMediaSharing)			nItemCount++;
				
				// 공유모드변경
				if(nItemCount > 1)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_763), 0, speakerAuthority.bShareModeChange, generalAuthority.bShareModeChange));
				
				// 사용자영상(외부카메라,레이아웃변경)
				if(StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_764), 2, speakerAuthority.bVideoModeChange, generalAuthority.bVideoModeChange));

				// 문서공유및편집
				if(StartupParam.m_bUseWhiteboardSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_765), 4, speakerAuthority.bDocumentShare, generalAuthority.bDocumentShare));
				// 화이트보드 그리기
				if(StartupParam.m_bUseWhiteboardSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_766), 6, speakerAuthority.bWhiteboardDraw, generalAuthority.bWhiteboardDraw));
				// 화이트보드 저장
				if(StartupParam.m_bUseWhiteboardSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_767), 8, speakerAuthority.bWhiteboardSave, generalAuthority.bWhiteboardSave));
				// 화이트보드 인쇄
				if(StartupParam.m_bUseWhiteboardSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_768), 10, speakerAuthority.bWhiteboardPrint, generalAuthority.bWhiteboardPrint));

				// 웹브라우저
				if(StartupParam.m_bUseWebSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_769), 12, speakerAuthority.bShareWeb, generalAuthority.bShareWeb));

				// 미디어모듈사용
				if(StartupParam.m_bUseMediaSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_770), 14, speakerAuthority.bShareMedia, generalAuthority.bShareMedia));

				// 데스크톱공유
				// 원격조정
				if(StartupParam.m_bUseDesktopShare) {
					// Both desktop items depend on one flag, taking slots 16-17 and 18-19.
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_771), 16, speakerAuthority.bMediaDesktop, generalAuthority.bMediaDesktop));
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_772), 18, speakerAuthority.bRemoteControl, generalAuthority.bRemoteControl));
				}
				
				// 회의녹화
				if(StartupParam.m_bUseRecording)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_773), 20, speakerAuthority.bRecord, generalAuthority.bRecord));
				
				// 채팅
				m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_774), 22, speakerAuthority.bSendChat, generalAuthority.bSendChat));
				
				// 공지
				if(StartupParam.m_bUseMessage)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_775), 24, speakerAuthority.bSendMessage, generalAuthority.bSendMessage));
				
				// 파일
				if(StartupParam.m_bUseFileSharing)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_776), 26, speakerAuthority.bFileUpload, generalAuthority.bFileUpload));
				
				// 폴리콤
				if(StartupParam.m_bUseSIPCall)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_777), 28, speakerAuthority.bCallPolycom, generalAuthority.bCallPolycom));
				
				// IPPBX
				if(StartupParam.m_bUseIPPBXCall)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_778), 30, speakerAuthority.bCallTelephone, generalAuthority.bCallTelephone));

				// pan/tilt
				if(StartupParam.m_bUsePantilt)
					m_ArrFunction.add(new AuthoritySettingItem(Utility.getString(R.string.MLMSG_827), 32, speakerAuthority.bUsePantilt, generalAuthority.bUsePantilt));

				// Item indexes run 0, 2, … 32 and each pair is speaker then participant, e.g.
				// remote control at 18 uses characters 18 and 19; edits stay in this copy until
				// OK.
				m_strRight = new StringBuffer(Global.g_pStartupParam.rightState);
				
				for(int i = 0; i < m_ArrFunction.size(); i++) {
					AuthoritySettingItem item = m_ArrFunction.get(i);
					// A slot is written only when both of its characters exist: with a
					// 32-character string the pan/tilt item at 32 fails 32 > 33 and is skipped,
					// while index 30 passes 32 > 31.
					if(item != null && m_strRight.length() > item.m_nIndex+1) {
						m_strRight.setCharAt(item.m_nIndex, item.m_bSpeakerAuthority ? 'T' : 'F');
						m_strRight.setCharAt(item.m_nIndex+1, item.m_bGeneralAuthority ? 'T' : 'F');
					}
				}

				// The adapter gets this same list object, so check-box changes land in these
				// items, where the OK handler reads them.
				m_AuthoritySettingListAdapter = new AuthoritySettingListAdapter(m_ArrFunction);
				m_UserListView.setAdapter(m_AuthoritySettingListAdapter);
			}

			m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_ButtonListener);

			m_TitleIcon = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_icon);
			m_TitleIcon.setImageResource(R.drawable.menu_07);

			m_OKButton = (Button) m_PopupWindowView.findViewById(R.id.btn_ok);
			m_OKButton.setOnClickListener(m_ButtonListener);
			m_CancelButton = (Button) m_PopupWindowView.findViewById(R.id.btn_cancel);
			m_CancelButton.setOnClickListener(m_ButtonListener);
			
			// A titleless Dialog with a transparent window background, so only the inflated layout
			// shows, with the shadow border on tablets.
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			
			if(!m_bIsFullScreen) {
				// Tablet mode: nothing behind is dimmed, and the window takes the size measured
				// earlier instead of the default dialog width.
				m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
				params.width = m_PopupWindowView.getMeasuredWidth();
				params.height = m_PopupWindowView.getMeasuredHeight();
				m_PopupDialog.getWindow().setAttributes(params);
				
				// 드래그하여 팝업창 이동
				m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
					// Touch offset inside the popup, recorded on ACTION_DOWN so the point under
					// the finger stays put while dragging.
					private int dx;
					private int dy;
				 
					@SuppressLint({ "ClickableViewAccessibility", "RtlHardcoded" })
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							dx = (int) event.getX();
							dy = (int) event.getY();
				 
							break;
				 
						// New top-left is the screen touch point minus that offset, e.g. down at
						// (40, 10) and a move to raw (300, 200) puts the window at (260, 190);
						// LEFT|TOP gravity makes x and y count from the screen's top-left corner.
						case MotionEvent.ACTION_MOVE:
							int x = (int) event.getRawX();
							int y = (int) event.getRawY();
				 
							int left = x - dx;

							int top = y - dy;
				 
							WindowManager.LayoutParams params = m_PopupDialog.getWindow()
									.getAttributes();

							params.gravity = Gravity.LEFT | Gravity.TOP;

							params.x = left;

							params.y = top;

							m_PopupDialog.getWindow().setAttributes(params);

							break;

						} // end switch
				 
						// Returning true consumes ACTION_DOWN, which is what makes the following
						// ACTION_MOVE events arrive here.
						return true;
					}
				});
				
			} else
				m_PopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// Not cancelable, so default back handling does not close it; the key listener below
			// closes it on back instead.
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
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Volume keys are always consumed but forwarded only on key down, so one press
					// changes volume once.
					if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
						if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						return true;
					}
					
					// Back closes on key down; returning false lets the Dialog see the key, which
					// cannot cancel it since it is not cancelable.
					if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) 
						CloseDialog();

					return false;
				}
			});
			
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

			Utility.TextView_SetText(m_PopupWindowView, R.id.title_function, R.string.MLMSG_760);
			Utility.TextView_SetText(m_PopupWindowView, R.id.title_authority_speaker, R.string.MLMSG_761);
			Utility.TextView_SetText(m_PopupWindowView, R.id.title_authority_participant, R.string.MLMSG_762);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
			Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);
		}
	}

	/**
	 * OK first copies the check-box states into the right string and then sends it; Cancel and the
	 * close icon just close, and any other view returns before CloseDialog, leaving the popup
	 * open.
	 */
	private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(v == m_OKButton) {
				// The null test in the loop condition covers an open with no authority table,
				// where no items exist and m_strRight is also null.
				for(int i = 0; m_ArrFunction != null && i < m_ArrFunction.size(); i++) {
					AuthoritySettingItem item = m_ArrFunction.get(i);
					if(item != null && m_strRight.length() > item.m_nIndex+1) {
						m_strRight.setCharAt(item.m_nIndex, item.m_bSpeakerAuthority ? 'T' : 'F');
						m_strRight.setCharAt(item.m_nIndex+1, item.m_bGeneralAuthority ? 'T' : 'F');
					}
				}
				
				// A string of any length other than 32 or 34 is not sent, and the popup still
				// closes.
				if(Global.g_pVOManager != null && m_strRight != null) {
					if( m_strRight.length() == 32 ||
						m_strRight.length() == 34) {
						Global.g_pVOManager.Send_CCRS(m_strRight.toString());
					}
				}
			}
			else if(v == m_CancelButton) {
			}
			else if(v == m_CloseButton) {
				
			}
			else
				return;

			CloseDialog();
		}
	};
	
	/**
	 * Row clicks do nothing; values change only through the check boxes inside each row.
	 */
	private class MenuClickListener implements  android.widget.AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adpterView, View view, int position, long len) {
		}
	}	
}
