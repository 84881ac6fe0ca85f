/*
 * Keeps one list of chat lines and shows it in a dialog built on demand: a full-screen window on
 * phones, and a 400 x 520 dp non-modal window on tablets. Incoming room and 1:1 lines, and the
 * echo of our own room chat, are appended through the Set*Message methods whether or not the
 * window is open. Callers raise the unread count, and OpenDialog resets it. SendInput sends to
 * m_Target, which is chosen in UserSelectDialog through onUserSelected. The main screen's chat
 * button and badge are kept in step with the window.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.BadgeView;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * Chat window for the room chat (CTS; the own line appears from the server's STU echo) and 1:1
 * messages (CNS; the sent line is added at once). The frame is built in code, the rows come from
 * ChatListAdapter. Lines are kept while the window is closed and unread room chat is counted on
 * the chat button's badge.
 */
public class ChatDialog extends DialogBase implements UserSelectDialog.OnUserSelectedListener
{
	private ViewGroup			m_ParentView		= null;
	/**
	 * This list is shared with m_ChatAdapter, so every change must be followed by
	 * notifyDataSetChanged, as AddItem and Clear do.
	 */
	private ArrayList<ChatItem>	m_ArrChatItem		= new ArrayList<ChatItem>();
	private ChatListAdapter		m_ChatAdapter		= null;
	private ListView			m_ChatListView		= null;
	private TextView			m_TargetText		= null;
	private ImageView			m_CloseButton		= null;
	private EditText			m_EditMessage		= null;
	private ImageButton			m_SendButton		= null;
	/**
	 * Created in BuildFrame, so it is null until the first open; CloseDialog checks for that.
	 */
	private UserSelectDialog	m_UserSelectDialog	= null;
	/** null means everyone (room chat); otherwise the receiver of 1:1 messages. */
	private ChannelInfo			m_Target			= null;
	/**
	 * Shown on the chat badge, and reset to 0 whenever the window is opened or cleared.
	 */
	private int					m_nUnreadMsg		= 0;
	private boolean				m_bIsOpen			= false;
	/**
	 * Set on each OpenDialog; while it is true, the receiver cannot be changed from the header.
	 */
	private boolean				m_bFromLobby		= false;
	private boolean				m_bIsFullScreen		= false;

	public ChatDialog(ViewGroup parent)
	{
		m_ParentView = parent;
		// Devices that are not tablets get the full-screen window.
		m_bIsFullScreen = !Utility.isTabletDevice();
		m_ChatAdapter = new ChatListAdapter(this, parent.getContext(), m_ArrChatItem);
	}

	public boolean IsOpen()
	{
		return m_bIsOpen;
	}

	public boolean IsLobbyOpen()
	{
		return m_bIsOpen && m_bFromLobby;
	}

	/**
	 * Opens on the given receiver (null: everyone). Called while open, it only changes the receiver.
	 */
	public void OpenDialog(ChannelInfo target, boolean bFromLobby)
	{
		m_bFromLobby = bFromLobby;
		// Opening counts as reading everything, so the badge is hidden straight away.
		m_nUnreadMsg = 0;
		// Opened from the lobby before the meeting is initialised: messaging is granted, as the lobby's message icon does.
		if (bFromLobby && !Global.g_bVOInitialized)
			Global.g_MyAuthority.bSendMessage = true;
		ShowBadge();

		// The window is built only when it is not already shown. A call while it is open keeps the
		// frame and only changes the receiver and the scroll position.
		if (m_PopupDialog == null)
		{
			m_PopupWindowView = BuildFrame(m_ParentView.getContext());

			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);

			Window window = m_PopupDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.getAttributes().windowAnimations = R.style.DialogAnimation;
			// The window resizes for the soft keyboard so the input row stays visible, and the
			// keyboard starts hidden.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			if (m_bIsFullScreen)
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			else
			{
				// Tablets keep the conference usable beside the window (the chat button toggles it).
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				window.setLayout(Utility.dipToPixels(400), Utility.dipToPixels(520));
			}

			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					CloseDialog();
				}
			});
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						return true;
					}
					return false;
				}
			});
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			m_PopupDialog.show();
			m_bIsOpen = true;
			setFullScreen();
		}

		// SetTarget runs after BuildFrame so the receiver label exists; the list then jumps to its
		// last line.
		SetTarget(target);
		m_ChatListView.setSelection(m_ChatAdapter.getCount() - 1);

		if (Global.g_pVOMain != null && Global.g_pVOMain.m_ChattingButton != null)
			Global.g_pVOMain.m_ChattingButton.setChecked(true);
	}

	public void CloseDialog()
	{
		// The receiver list is closed first, since it is anchored in this window's frame.
		if (m_UserSelectDialog != null)
			m_UserSelectDialog.CloseDialog();

		if (m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}

		// The chat button is unchecked even if no window was open.
		if (Global.g_pVOMain != null && Global.g_pVOMain.m_ChattingButton != null)
			Global.g_pVOMain.m_ChattingButton.setChecked(false);
	}

	/** Drops every line, the unread count and the receiver (leaving a room or the lobby). */
	public void Clear()
	{
		m_ArrChatItem.clear();
		m_ChatAdapter.notifyDataSetChanged();
		m_nUnreadMsg = 0;
		ShowBadge();
		SetTarget(null);
	}

	public void IncreaseUnreadMsgAndShowBadge()
	{
		m_nUnreadMsg++;
		ShowBadge();
	}

	public void SetRecvChatMessage(String strMsg, String strName, String strRight, int nColor, boolean bBold, boolean bItalic, int nIcon)
	{
		// Kind 0 is received room chat and kind 2 is a received 1:1 message; both are stored
		// exactly as the caller passes them.
		AddItem(new ChatItem(0, strMsg, strName, strRight, nColor, bBold, bItalic, nIcon));
	}

	public void SetRecvMessage(String strMsg, String strName, String strRight, int nColor, boolean bBold, boolean bItalic, int nIcon)
	{
		AddItem(new ChatItem(2, strMsg, strName, strRight, nColor, bBold, bItalic, nIcon));
	}

	/** The server's echo of our own room chat, still in its wire escaping. */
	public void SetSendChatMessage(String strMsg, String strName, String strRight, int nColor)
	{
		// Undoes SendInput's escaping, with &amp; decoded last so a typed literal "&lt;" survives.
		// For example, the typed "a<b&c" goes out as "a&lt;b&amp;c" and comes back here as
		// "a<b&c".
		String msg = strMsg.replace("<br>", System.getProperty("line.separator"));
		msg = msg.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		AddItem(new ChatItem(1, msg, strName, strRight, nColor, false, false, 0));
	}

	@Override
	public void onUserSelected(ChannelInfo info)
	{
		SetTarget(info);
	}

	private void AddItem(ChatItem item)
	{
		m_ArrChatItem.add(item);
		m_ChatAdapter.notifyDataSetChanged();
	}

	private void SetTarget(ChannelInfo target)
	{
		m_Target = target;
		// Before the first open there is no label, so the receiver is only stored and OpenDialog
		// shows it later.
		if (m_TargetText != null)
			m_TargetText.setText(target != null ? target.m_strName : Utility.getString(R.string.chat_send_all));
	}

	private void ShowBadge()
	{
		// No badge exists before the main conference screen; the count is still kept.
		BadgeView badge = Global.g_pVOMain != null ? Global.g_pVOMain.m_ChattingBadge : null;
		if (badge == null)	return;

		if (m_nUnreadMsg > 0)
		{
			// Counts over 99 show as "99+", e.g. 150.
			badge.setText(m_nUnreadMsg > 99 ? "99+" : Integer.toString(m_nUnreadMsg));
			badge.show();
		}
		else
			badge.hide();
	}

	private void NoAuthority()
	{
		if (Global.getMainActivity() != null)
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Define.TOAST_KIND_WARNING, false);
	}

	private void SendInput()
	{
		String strMsg = m_EditMessage.getText().toString().trim();
		// Blank input, or a missing manager or authority, sends nothing and keeps the text.
		if (strMsg.isEmpty() || Global.g_pVOManager == null || Global.g_MyAuthority == null)	return;

		if (m_Target == null)
		{
			if (!Global.g_MyAuthority.bSendChat) { NoAuthority(); return; }
			// Room chat travels HTML-escaped with <br> line breaks, as the receive side expects.
			String msg = strMsg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			// Escaping & first keeps the & in the added &lt; and &gt; from being escaped twice,
			// and dropping \r turns a CRLF into a single <br>. The room line appears only when the
			// server echoes it to SetSendChatMessage.
			Global.g_pVOManager.SendChat(msg.replace("\r", "").replace("\n", "<br>"), Color.BLACK);
		}
		else
		{
			// 1:1 messages need both the startup option and the right; without them a warning is
			// shown and the text is kept.
			if (!StartupParam.m_bUseMessage || !Global.g_MyAuthority.bSendMessage) { NoAuthority(); return; }
			Global.g_pVOManager.SendMessage(m_Target.m_nTextSockH, m_Target.m_strName, strMsg);
			// No echo comes back for a 1:1 message.
			AddItem(new ChatItem(3, strMsg, m_Target.m_strName, m_Target.GetRight(), Color.BLACK, false, false, 0));
		}
		// Cleared only after a send was issued.
		m_EditMessage.setText("");
	}

	private View.OnClickListener m_ClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == m_CloseButton)
				CloseDialog();
			else if (v == m_SendButton)
				SendInput();
			else if (v == m_TargetText && !m_bFromLobby && Global.g_pVideoMain != null)
				m_UserSelectDialog.OpenDialog(m_Target != null ? m_Target.m_nTextSockH : 0);
		}
	};

	/** Header (receiver, close), message list, input row (text, send). */
	private View BuildFrame(Context context)
	{
		int nPad = Utility.dipToPixels(8);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		if (m_bIsFullScreen)
			root.setBackgroundColor(Color.WHITE);
		else
			root.setBackgroundResource(R.drawable.dialog_border_shadow);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setPadding(nPad, nPad, nPad, nPad);
		header.setBackgroundColor(Color.parseColor("#0D9BD8"));
		m_TargetText = new TextView(context);
		m_TargetText.setId(R.id.chat_target);
		m_TargetText.setTextColor(Color.WHITE);
		m_TargetText.setTextSize(16);
		m_TargetText.setTypeface(Typeface.DEFAULT_BOLD);
		m_TargetText.setSingleLine(true);
		m_TargetText.setOnClickListener(m_ClickListener);
		header.addView(m_TargetText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		m_CloseButton = new ImageView(context);
		m_CloseButton.setId(R.id.img_chat_close);
		m_CloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		m_CloseButton.setOnClickListener(m_ClickListener);
		header.addView(m_CloseButton);
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		m_ChatListView = new ListView(context);
		m_ChatListView.setId(R.id.chat_list);
		m_ChatListView.setDivider(null);
		// Lines stack from the bottom, and every new line scrolls into view.
		m_ChatListView.setStackFromBottom(true);
		m_ChatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		m_ChatListView.setAdapter(m_ChatAdapter);
		// A height of 0 with weight 1 lets the list take whatever height the header and input row
		// leave.
		root.addView(m_ChatListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout input = new LinearLayout(context);
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setPadding(nPad, 0, nPad, nPad);
		m_EditMessage = new EditText(context);
		m_EditMessage.setId(R.id.chat_message);
		m_EditMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		m_EditMessage.setMaxLines(4);
		input.addView(m_EditMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		m_SendButton = new ImageButton(context);
		m_SendButton.setId(R.id.chat_send);
		m_SendButton.setImageResource(android.R.drawable.ic_menu_send);
		m_SendButton.setOnClickListener(m_ClickListener);
		input.addView(m_SendButton);
		root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The receiver list pops up above the input row.
		m_UserSelectDialog = new UserSelectDialog(input, this);
		return root;
	}
}
