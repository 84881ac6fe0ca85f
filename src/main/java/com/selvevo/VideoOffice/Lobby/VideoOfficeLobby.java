/*
 * Builds and runs a full-screen lobby dialog that lists meeting rooms and connected users, lets
 * the user enter or create a meeting, and starts or restarts the shared network client held in
 * Global. Room and user data arrive in batches: a Start call opens a staging list, one call per
 * item appends to it, and an End call either swaps it into the live list at once or schedules the
 * swap on a refresh handler 50 ms later. A swap clears and refills the live list that backs the
 * adapter, and rebuilds a lookup table: room number to MeetingItem for rooms, socket handle to
 * ChannelInfo for users. User rows take their room title from the room table at staging time.
 * While a swap is pending, a refresh flag makes new Start and item calls do nothing, so the staged
 * list cannot change under it. Opening the dialog starts the client 100 ms later, and closing
 * removes pending refresh messages and detaches the adapters.
 */
package com.selvevo.VideoOffice.Lobby;

import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.UI.CircleProgressDialog;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.Dialog.ChatDialog;
import com.selvevo.VideoOffice.UI.Dialog.DebugDialog;
import com.selvevo.VideoOffice.UI.Dialog.MeetingCreateDialog;
import com.selvevo.VideoOffice.UI.Dialog.PasswordInputDialog;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only one dialog instance exists per lobby object; m_PopupDialog being non-null is what marks it
 * as built.
 */
public class VideoOfficeLobby
{
    /**
     * Full lobby: the create button is shown, the adapter is told it is in lobby mode, and close
     * or back asks whether to quit the app.
     */
    public static final byte DISPLAY_MODE_LOBBY = 0;
    /**
     * View-only lobby: the return button replaces the create button, and close or back just
     * dismisses the dialog.
     */
    public static final byte DISPLAY_MODE_LOBBY_VIEWONLY = 1;

    /**
     * Keyed by the socket handle string of each user and rebuilt on every user swap; it is read by
     * GetChannel, and every access locks on the map itself.
     */
    private Map<String, ChannelInfo> m_TblMeetingUserInfo = null;
    /**
     * Keyed by room number and rebuilt on every room swap; if two rooms share a number, the later
     * one wins here while the list keeps both.
     */
    private Map<String, MeetingItem> m_TblMeetingRoomInfo = null;

    /**
     * Cleared and refilled in place and never reassigned, so the instance given to
     * MeetingListAdapter in OpenDialog stays the one being updated.
     */
    private ArrayList<MeetingItem> m_ArrMeetingInfo = null;
    /**
     * Null when no room batch is open; SetMeetingInfoStart creates it and a swap empties it and
     * sets it back to null.
     */
    private ArrayList<MeetingItem> m_ArrMeetingInfoTmp = null;
    /**
     * Backs MeetingUserListAdapter and follows the same in-place update rule as the room list.
     */
    private ArrayList<MeetingUserItem> m_ArrMeetingUserInfo = null;
    /**
     * Null when no user batch is open; SetMeetingUserInfoStart creates it and a swap consumes it.
     */
    private ArrayList<MeetingUserItem> m_ArrMeetingUserInfoTmp = null;

    private Dialog m_PopupDialog = null;
    private MeetingUserListAdapter m_MeetingUserListAdapter = null;
    private MeetingListAdapter m_MeetingListAdapter = null;
    private MeetingCreateDialog m_MeetingCreateDialog = null;

    private ViewGroup m_MainLayout = null;
    private RelativeLayout m_MeetingListLayout = null;
    private RelativeLayout m_UserListLayout = null;
    private View m_PopupWindowView = null;
    private ViewGroup m_ParentView = null;
    private TextView m_TitleText = null;
    private ImageView m_CloseButton = null;
    private ToggleButton m_ShowMeetingListButton = null;
    private ToggleButton m_ShowUserListButton = null;
    private Button m_MeetingCreateButton = null;
    private Button m_MeetingReturnButton = null;
    private Button m_MeetingRefreshButton = null;
    private Button m_UserRefreshButton = null;
    private ListView m_MeetingListView = null;
    private ListView m_MeetingUserListView = null;

    /**
     * Set right after the quit confirmation is shown and cleared by each way out of it (yes, no,
     * cancel, back), so only one confirmation can be open at a time.
     */
    private boolean m_bOpenQuitDialog = false;
    private boolean m_bIsOpen = false;
    /**
     * True from the moment a room swap is posted until the refresh handler finishes; while it is
     * set, SetMeetingInfoStart and SetMeetingInfo do nothing.
     */
    private boolean m_bRefreshMeetingInfo = false;
    /**
     * The user-list counterpart of m_bRefreshMeetingInfo; it gates SetMeetingUserInfoStart and
     * SetMeetingUserInfo.
     */
    private boolean m_bRefreshMeetingUserInfo = false;
    /**
     * Tracks which tab's layout is visible; OpenDialog resets it to the meeting list on every
     * call.
     */
    private boolean m_bShowMeetingList = true;
    /**
     * Holds the mode from the most recent OpenDialog call, narrowed to a byte.
     */
    private byte m_nDisplayMode = DISPLAY_MODE_LOBBY;

    /**
     * The parent view only supplies the context for inflating the layout and creating the Dialog,
     * and serves as the layout parent when inflating. Both staging lists stay null until a batch
     * starts.
     */
    public VideoOfficeLobby(ViewGroup parentView)
    {
        m_ParentView = parentView;
        m_ArrMeetingInfo = new ArrayList<MeetingItem>();
        m_ArrMeetingUserInfo = new ArrayList<MeetingUserItem>();
        m_TblMeetingUserInfo = new HashMap<String, ChannelInfo>();
        m_TblMeetingRoomInfo = new HashMap<String, MeetingItem>();
    }

    /**
     * Lets OpenDialogDelay hand the open request to this handler's looper, the thread that
     * constructed the lobby, instead of running it inside the caller; arg1 carries the display
     * mode.
     */
    private Handler m_hOpenDialog = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            OpenDialog(msg.arg1);
            return true;
        }
    });
    /**
     * Hides the progress spinner if it is showing. If no network manager exists, it creates one,
     * parses the startup rights and connects. If one already exists, it sets both refresh flags
     * and posts what=100 to both refresh handlers. Those handlers rebind the adapters only when a
     * staged batch is present, and they clear the flags in every case.
     */
    public Handler	m_hStartClient = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (Global.g_pCircleProgressDialog != null) {
                if (Global.g_pCircleProgressDialog.isShowing()) {
                    Global.g_pCircleProgressDialog.Hide();
                }
            }
            if (Global.g_pVOManager == null) {
                Global.g_pVOManager = new VONetManager(Global.getMainActivity());

                Global.parseAuthority(Global.g_pStartupParam.rightState);

                if (Global.g_pVOManager != null) {
                    Global.g_pVOManager.Connect(false);
                }
            }
            else {
                // The flag is set before posting, so no new batch can start staging until the
                // handler has run.
                m_bRefreshMeetingInfo = true;
                m_hRefreshMeetingInfo.sendEmptyMessage(100);
                m_bRefreshMeetingUserInfo = true;
                m_hRefreshMeetingUserInfo.sendEmptyMessage(100);
            }
            return true;
        }
    });
    /**
     * Closes and drops any existing manager, then always builds and connects a new one; unlike
     * m_hStartClient it never takes the refresh branch.
     */
    public Handler	m_hRestartClient = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (Global.g_pVOManager != null) {
                Global.g_pVOManager.Close();
                Global.g_pVOManager = null;
            }

            if (Global.g_pVOManager == null) {
                Global.g_pVOManager = new VONetManager(Global.getMainActivity());

                Global.parseAuthority(Global.g_pStartupParam.rightState);

                if (Global.g_pVOManager != null) {
                    Global.g_pVOManager.Connect(false);
                }
            }
            return true;
        }
    });

    /**
     * Removes both kinds of pending refresh message, 0 for a scheduled swap and 100 for a forced
     * rebind, so none runs against the views after close. It then detaches the adapters, and after
     * that the refresh handlers skip notifyDataSetChanged because the adapter fields are null.
     */
    private void PreCloseDialog()
    {
        if (m_hRefreshMeetingInfo.hasMessages(100)) {
            m_hRefreshMeetingInfo.removeMessages(100);
        }
        if (m_hRefreshMeetingInfo.hasMessages(0)) {
            m_hRefreshMeetingInfo.removeMessages(0);
        }
        if (m_hRefreshMeetingUserInfo.hasMessages(100)) {
            m_hRefreshMeetingUserInfo.removeMessages(100);
        }
        if (m_hRefreshMeetingUserInfo.hasMessages(0)) {
            m_hRefreshMeetingUserInfo.removeMessages(0);
        }
        // The adapter field is used as the marker here; the ListView fields are assumed set
        // whenever an adapter exists, which OpenDialog guarantees by creating both together.
        if (m_MeetingUserListAdapter != null) {
            m_MeetingUserListView.setAdapter(null);
            m_MeetingUserListAdapter = null;
        }
        if (m_MeetingListAdapter != null) {
            m_MeetingListView.setAdapter(null);
            m_MeetingListAdapter = null;
        }
    }

    private class MeetingItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }
    }

    private class MeetingUserItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }
    }

    /**
     * Does nothing unless both Global.g_pVOMain and Item are non-null. It writes the chosen room's
     * fields as extras on the main activity's current intent, then signals
     * g_pVOMain.m_hStartClient with what=0. Whoever handles that message reads the extras from
     * that same intent.
     */
    private void StartMeeting(MeetingItem Item)
    {
        if (Global.g_pVOMain != null) {
            if (Item != null) {
                Intent intent = Global.getMainActivity().getIntent();
                intent.putExtra("lobby_RoomTitle", Item.m_strRoomTitle);
                intent.putExtra("lobby_RoomNum", Item.m_strRoomNum);
                intent.putExtra("lobby_CompanyIndex", Item.m_strCompIndex);
                intent.putExtra("lobby_MaxPerson", Item.m_strMaxPerson);
                intent.putExtra("lobby_Password", Item.m_strPassword);

                Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Order matters: pending refreshes and adapters are dropped first, then the chat dialog is
     * closed, and last the lobby dialog is dismissed. Clearing m_PopupDialog means the next
     * OpenDialog rebuilds every view from scratch.
     */
    public void CloseDialog()
    {
        PreCloseDialog();

        if (Global.g_pChatDialog != null) {
            if (Global.g_pChatDialog.IsOpen()) {
                Global.g_pChatDialog.CloseDialog();
            }
            // Chat content is only wiped when the video office is not initialized, so a session
            // that is running keeps its chat history.
            if (Global.g_bVOInitialized == false) {
                Global.g_pChatDialog.Clear();
            }
        }
        // m_bIsOpen is reset only when a dialog actually existed; calling this twice is harmless.
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    /**
     * Needs m_MainLayout, so OpenDialog must have built the views first. A null password is first
     * turned into an empty string on the item itself. An empty password enters at once; otherwise
     * a PasswordInputDialog opens and the outcome is handled in its callbacks. Any exception is
     * printed and swallowed.
     */
    public void EnterMeeting(MeetingItem Item)
    {
        if (Item != null) {
            try {
                if (Item.m_strPassword == null) {
                    Item.m_strPassword = "";
                }
                if (Item.m_strPassword.isEmpty() == false) {
                    Global.g_pPasswordInputDialog = new PasswordInputDialog(m_MainLayout);
                    Global.g_pPasswordInputDialog.OpenDialog(new PasswordInputDialog.OnResultListener() {
                        public void onCancel()
                        {
                            Global.g_pPasswordInputDialog = null;
                        }

                        public void onOK(String strPassword)
                        {
                            if (strPassword != null) {
                                // The check ignores case and rejects empty input: stored "Abc1"
                                // with typed "abc1" starts the meeting, and typed "" shows the
                                // wrong-password toast.
                                if (strPassword.isEmpty() == false && strPassword.equalsIgnoreCase(Item.m_strPassword)) {
                                    StartMeeting(Item);
                                }
                                else {
                                    Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_19), Toast.LENGTH_LONG, false);
                                }
                            }
                            // The global reference is cleared whether or not the password matched;
                            // a null entry clears it without any toast.
                            Global.g_pPasswordInputDialog = null;
                        }
                    });
                }
                else {
                    StartMeeting(Item);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the handle is unknown. It reflects only the last completed user swap, not
     * users still staged. It locks the same object as the swap code, so it never sees a
     * half-rebuilt table.
     */
    public ChannelInfo GetChannel(String strSockH)
    {
        ChannelInfo info = null;

        synchronized(m_TblMeetingUserInfo) {
            if (m_TblMeetingUserInfo.containsKey(strSockH)) {
                info = m_TblMeetingUserInfo.get(strSockH);
            }
        }
        return	info;
    }

    public byte GetLobbyMode()
    {
        return	m_nDisplayMode;
    }

    public boolean IsOpen()
    {
        return	m_bIsOpen;
    }

    /**
     * The mode and tab flag are stored on every call, but the views below are built only while no
     * dialog exists. A call made while the dialog is open therefore changes m_nDisplayMode without
     * revisiting button visibility or the adapter's mode flag. nMode is narrowed to a byte: for
     * example 256 becomes 0, which is DISPLAY_MODE_LOBBY.
     */
    public void OpenDialog(int nMode)
    {
        m_nDisplayMode = (byte)nMode;

        m_bShowMeetingList = true;

        if (m_PopupDialog == null) {
            // Inflated against the parent so layout params resolve, but not attached, because the
            // view becomes the content of its own Dialog.
            m_PopupWindowView = ((LayoutInflater)m_ParentView.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_lobby, m_ParentView, false);
            m_MainLayout = (ViewGroup)m_PopupWindowView.findViewById(R.id.main_layout);
            m_TitleText = (TextView)m_PopupWindowView.findViewById(R.id.popup_title);
            if (StartupParam.m_bObserverMode) {
                m_TitleText.setText(Utility.getString(R.string.program_name)+" (Observer)");
            }
            else {
                m_TitleText.setText(Utility.getString(R.string.program_name));
            }
            // Long press on the title opens the debug dialog, behind a password unless debug mode is on
            m_TitleText.setOnLongClickListener(new View.OnLongClickListener()
            {
                // Lives in this listener instance, so once the correct password is entered, later
                // long presses skip the prompt until OpenDialog builds a new listener.
                private boolean m_bPasswordInput = false;

                @Override
                public boolean onLongClick(View arg0)
                {
                    // A short 35 ms vibration confirms the long press.
                    if (Global.g_Vibrator != null) {
                        Global.g_Vibrator.vibrate(35);
                    }
                    // Three paths: with debug mode on, the debug dialog opens directly. With it
                    // off and no password entered yet, a password prompt opens and the method
                    // returns. Once unlocked, control falls through to open the debug dialog.
                    if (StartupParam.m_bDebugMode == false) {
                        if (m_bPasswordInput == false) {
                            Global.g_pPasswordInputDialog = new PasswordInputDialog(m_MainLayout);
                            Global.g_pPasswordInputDialog.OpenDialog(new PasswordInputDialog.OnResultListener() {
                                public void onCancel()
                                {
                                    Global.g_pPasswordInputDialog = null;
                                }

                                public void onOK(String strPassword)
                                {
                                    if (strPassword != null) {
                                        // Unlike the meeting password, this comparison is
                                        // case-sensitive against a fixed string, and a match both
                                        // unlocks future long presses and opens the debug dialog
                                        // at once.
                                        if (strPassword.isEmpty() == false && strPassword.equals("qwe123")) {
                                            m_bPasswordInput = true;

                                            if (Global.g_pDebugDialog != null) {
                                                Global.g_pDebugDialog.OpenDialog();
                                            }
                                        }
                                        else {
                                            Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_19), Toast.LENGTH_LONG, false);
                                        }
                                    }
                                    Global.g_pPasswordInputDialog = null;
                                }
                            });
                            return true;
                        }
                    }
                    if (Global.g_pDebugDialog != null) {
                        Global.g_pDebugDialog.OpenDialog();
                    }
                    return true;
                }
            });

            m_CloseButton = (ImageView)m_PopupWindowView.findViewById(R.id.img_chat_close);
            m_CloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // In view-only mode the close icon only dismisses the lobby; in full lobby
                    // mode it asks to quit, unless a quit confirmation is already open.
                    if (m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY) {
                        CloseDialog();
                    }
                    else {
                        if (m_bOpenQuitDialog == false) {
                            showQuitDialog();
                        }
                    }
                }
            });

            m_MeetingListLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.meeting_list_layout);
            m_UserListLayout = (RelativeLayout)m_PopupWindowView.findViewById(R.id.user_list_layout);
            m_ShowMeetingListButton = (ToggleButton)m_PopupWindowView.findViewById(R.id.btn_list_room);
            m_ShowMeetingListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // ToggleButton flips its checked state before onClick runs, so this branch
                    // runs only when the tap turned the tab on. A tap on the tab already shown
                    // just unchecks it and changes nothing else. The layouts swap only when
                    // m_bShowMeetingList says the other list is showing, and the other tab is
                    // forced off and restyled.
                    if (m_ShowMeetingListButton.isChecked()) {
                        m_ShowMeetingListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_on);
                        m_ShowMeetingListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_default, 0, 0, 0);
                        m_ShowMeetingListButton.setTextColor(Color.parseColor("#363636"));

                        if (m_bShowMeetingList == false) {
                            m_MeetingListLayout.setVisibility(View.VISIBLE);
                            m_UserListLayout.setVisibility(View.INVISIBLE);
                            m_bShowMeetingList = true;
                        }

                        m_ShowUserListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_off);
                        m_ShowUserListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_pressed, 0, 0, 0);
                        m_ShowUserListButton.setTextColor(Color.parseColor("#FEFEFE"));
                        m_ShowUserListButton.setChecked(false);
                    }
                }
            });
            // Initial styling: the meeting tab starts checked and highlighted, matching
            // m_bShowMeetingList = true.
            m_ShowMeetingListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_on);
            m_ShowMeetingListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_default, 0, 0, 0);
            m_ShowMeetingListButton.setTextColor(Color.parseColor("#363636"));
            m_ShowMeetingListButton.setChecked(true);

            m_ShowUserListButton = (ToggleButton)m_PopupWindowView.findViewById(R.id.btn_list_user);
            m_ShowUserListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Mirror of the meeting tab handler: it acts only when the tap checked this
                    // tab, and it hides the meeting layout only if it is the one currently
                    // visible.
                    if (m_ShowUserListButton.isChecked()) {
                        m_ShowUserListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_on);
                        m_ShowUserListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_default, 0, 0, 0);
                        m_ShowUserListButton.setTextColor(Color.parseColor("#363636"));

                        if (m_bShowMeetingList) {
                            m_MeetingListLayout.setVisibility(View.INVISIBLE);
                            m_UserListLayout.setVisibility(View.VISIBLE);
                            m_bShowMeetingList = false;
                        }

                        m_ShowMeetingListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_off);
                        m_ShowMeetingListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_pressed, 0, 0, 0);
                        m_ShowMeetingListButton.setTextColor(Color.parseColor("#FEFEFE"));
                        m_ShowMeetingListButton.setChecked(false);
                    }
                }
            });
            // The user tab starts unchecked and dimmed.
            m_ShowUserListButton.setBackgroundResource(R.drawable.lobby_tab_button_bg_off);
            m_ShowUserListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_arrow_pressed, 0, 0, 0);
            m_ShowUserListButton.setTextColor(Color.parseColor("#FEFEFE"));
            m_ShowUserListButton.setChecked(false);

            m_MeetingCreateButton = (Button)m_PopupWindowView.findViewById(R.id.btn_make_room);
            m_MeetingCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Only a startup user level of exactly "1" may create a meeting; a missing
                    // startup parameter object, a null level or any other level falls through to
                    // the no-authority toast.
                    if (Global.g_pStartupParam != null) {
                        String strUserLevel = Global.g_pStartupParam.userLevel;
                        if (strUserLevel != null && strUserLevel.equals("1")) {
                            m_MeetingCreateDialog = new MeetingCreateDialog(m_MainLayout);
                            m_MeetingCreateDialog.OpenDialog(new MeetingCreateDialog.OnResultListener() {
                                @Override
                                public void onCancel()
                                {
                                    m_MeetingCreateDialog = null;
                                }

                                @Override
                                public void onOK(String strTitle, String strMaxPerson, String strPassword, String strAutoRight, String strVideoMode)
                                {
                                    if (Global.g_pVOMain != null) {
                                        // The wait dialog is given 3000*5 = 15000 ms.
                                        Global.g_pProgressManager.showWaitDialog(R.string.msg_server_connect_wait, 3000*5, false);

                                        Intent intent = Global.getMainActivity().getIntent();
                                        // Empty room number and company index are written here,
                                        // while StartMeeting writes the selected room's values;
                                        // the auto-right and video-mode extras are added only on
                                        // this path.
                                        intent.putExtra("lobby_RoomTitle", strTitle);
                                        intent.putExtra("lobby_RoomNum", "");
                                        intent.putExtra("lobby_CompanyIndex", "");
                                        intent.putExtra("lobby_MaxPerson", strMaxPerson);
                                        intent.putExtra("lobby_Password", strPassword);
                                        intent.putExtra("lobby_AutoRight", strAutoRight);
                                        intent.putExtra("lobby_VideoMode", strVideoMode);

                                        Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
                                    }
                                    m_MeetingCreateDialog = null;
                                }
                            });
                            // Returning skips the no-authority toast below.
                            return;
                        }
                    }
                    Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                }
            });

            m_MeetingReturnButton = (Button)m_PopupWindowView.findViewById(R.id.btn_return_room);
            m_MeetingReturnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Goes through the lobby registered in Global rather than this object, and
                    // does nothing if none is registered.
                    if (Global.g_pVideoOfficeLobby != null) {
                        Global.g_pVideoOfficeLobby.CloseDialog();
                    }
                }
            });
            // Any mode value other than the two constants leaves both buttons as the layout
            // defines them.
            if (m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY) {
                m_MeetingCreateButton.setVisibility(View.GONE);
                m_MeetingReturnButton.setVisibility(View.VISIBLE);
            }
            else if (m_nDisplayMode == DISPLAY_MODE_LOBBY) {
                m_MeetingCreateButton.setVisibility(View.VISIBLE);
                m_MeetingReturnButton.setVisibility(View.GONE);
            }

            m_MeetingRefreshButton = (Button)m_PopupWindowView.findViewById(R.id.btn_refresh_meeting);
            m_MeetingRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Does nothing before the network manager exists.
                    if (Global.g_pVOManager != null) {
                        Global.g_pVOManager.Send_CRA();
                    }
                }
            });

            m_UserRefreshButton = (Button)m_PopupWindowView.findViewById(R.id.btn_refresh_user);
            m_UserRefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Same guard as the meeting refresh button; it calls Send_CUA instead of
                    // Send_CRA.
                    if (Global.g_pVOManager != null) {
                        Global.g_pVOManager.Send_CUA();
                    }
                }
            });

            m_MeetingListView = (ListView)m_PopupWindowView.findViewById(R.id.meeting_list);
            m_MeetingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
            m_MeetingListView.setOnItemClickListener(new MeetingItemClickListener());
            // The second argument is true only in full lobby mode.
            m_MeetingListAdapter = new MeetingListAdapter(m_ArrMeetingInfo, (m_nDisplayMode==DISPLAY_MODE_LOBBY));
            m_MeetingListView.setAdapter(m_MeetingListAdapter);

            m_MeetingUserListView = (ListView)m_PopupWindowView.findViewById(R.id.user_list);
            m_MeetingUserListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
            m_MeetingUserListView.setOnItemClickListener(new MeetingUserItemClickListener());
            m_MeetingUserListAdapter = new MeetingUserListAdapter(m_ArrMeetingUserInfo);
            m_MeetingUserListView.setAdapter(m_MeetingUserListAdapter);

            // The window is given a transparent background, no dimming behind it, fullscreen flags
            // and a match-parent size, so the lobby covers the whole screen.
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Not cancelable, so the back key cannot dismiss it through the default handling; back
            // is routed through the key listener below instead.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsOpen = true;

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                {
                    // Volume keys are always consumed, on both down and up, so they never reach
                    // default handling; only the down event is forwarded to the audio device
                    // manager.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        }
                        return true;
                    }
                    else {
                        // Back runs on key down only; returning false then lets default handling
                        // run, which for a non-cancelable dialog does not close it.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }
                    }
                    return false;
                }
            });
            // Volume keys pressed while the lobby has focus adjust the stream type held in Global.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            // The chat dialog is created once and shared through Global, anchored to this lobby's
            // main layout.
            if (Global.g_pChatDialog == null) {
                Global.g_pChatDialog = new ChatDialog(m_MainLayout);
            }

            // The client is started 100 ms after the dialog is shown, through the handler, not
            // inline.
            m_hStartClient.sendEmptyMessageDelayed(0, 100);

            // These labels match the ones SetLocaleChange sets; a label added here needs adding
            // there too.
            Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_room, R.string.lobby_showlist_meeting);
            Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_user, R.string.lobby_showlist_participant);
            Utility.Button_SetText(m_PopupWindowView, R.id.btn_make_room, R.string.lobby_make_meeting);
            Utility.Button_SetText(m_PopupWindowView, R.id.btn_return_room, R.string.lobby_return);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomno, R.string.MLMSG_46);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomcap, R.string.MLMSG_47);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomtitle, R.string.MLMSG_48);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_person, R.string.MLMSG_49);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_user_name, R.string.MLMSG_50);
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_position, R.string.MLMSG_53);
        }
    }

    /**
     * Posts the open request instead of calling OpenDialog directly; the mode travels in arg1.
     */
    public void OpenDialogDelay(int nMode)
    {
        Message msg = m_hOpenDialog.obtainMessage();
        msg.what = 0;
        msg.arg1 = nMode;
        m_hOpenDialog.sendMessage(msg);
    }

    /**
     * Uses m_PopupWindowView, so it targets the views built by OpenDialog. After the labels are
     * reapplied it calls Send_CRA, as the meeting refresh button does.
     */
    public void SetLocaleChange()
    {
        Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_room, R.string.lobby_showlist_meeting);
        Utility.ToggleButton_SetText(m_PopupWindowView, R.id.btn_list_user, R.string.lobby_showlist_participant);
        Utility.Button_SetText(m_PopupWindowView, R.id.btn_make_room, R.string.lobby_make_meeting);
        Utility.Button_SetText(m_PopupWindowView, R.id.btn_return_room, R.string.lobby_return);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomno, R.string.MLMSG_46);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomcap, R.string.MLMSG_47);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_roomtitle, R.string.MLMSG_48);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_person, R.string.MLMSG_49);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_user_name, R.string.MLMSG_50);
        Utility.TextView_SetText(m_PopupWindowView, R.id.text_position, R.string.MLMSG_53);

        if (Global.g_pVOManager != null) {
            Global.g_pVOManager.Send_CRA();
        }
    }

    /**
     * The item is added only while a room batch is open (staging list exists) and no swap is
     * pending; otherwise it is dropped silently. An exception while building the item is
     * swallowed, so only that room is missing from the batch.
     */
    public void SetMeetingInfo(String strRoomNum, String strTitle, String strCompIndex, String strMaxPerson, String strPassword, String strAutoRight, String strVideoMode)
    {
        if (m_bRefreshMeetingInfo == false && m_ArrMeetingInfoTmp != null) {
            try {
                MeetingItem Item = new MeetingItem(strRoomNum, strTitle, strCompIndex, strMaxPerson, strPassword, strAutoRight, strVideoMode);
                m_ArrMeetingInfoTmp.add(Item);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * With bSchedule true, a swap is posted 50 ms later unless one is already queued; the queued
     * one will then take whatever has been staged by the time it runs. With bSchedule false, the
     * swap happens at once on the caller's thread. That path neither notifies the adapter nor
     * rebinds the ListView, and it leaves m_bRefreshMeetingInfo untouched. For example, Start,
     * three SetMeetingInfo calls and End(true) leave three rooms in the live list once the handler
     * has run.
     */
    public void SetMeetingInfoEnd(boolean bSchedule)
    {
        try {
            if (bSchedule == true) {
                if (m_hRefreshMeetingInfo.hasMessages(0) == false) {
                    m_bRefreshMeetingInfo = true;
                    m_hRefreshMeetingInfo.sendEmptyMessageDelayed(0, 50);
                }
            }
            else {
                // If no batch was started, the staging list is null and the current live list is
                // kept unchanged.
                if (m_ArrMeetingInfo != null && m_ArrMeetingInfoTmp != null) {
                    synchronized(m_TblMeetingRoomInfo) {
                        m_TblMeetingRoomInfo.clear();
                    }
                    m_ArrMeetingInfo.clear();
                    for (int i=0; i<m_ArrMeetingInfoTmp.size(); i++) {
                        m_ArrMeetingInfo.add(m_ArrMeetingInfoTmp.get(i));
                        synchronized(m_TblMeetingRoomInfo) {
                            m_TblMeetingRoomInfo.put(m_ArrMeetingInfoTmp.get(i).m_strRoomNum, m_ArrMeetingInfoTmp.get(i));
                        }
                    }
                    m_ArrMeetingInfoTmp.clear();
                    m_ArrMeetingInfoTmp = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
   }

    /**
     * A second Start while a batch is still open keeps the existing staging list, so items from
     * both calls end up merged in one swap.
     */
    public void SetMeetingInfoStart()
    {
        if (m_bRefreshMeetingInfo == false && m_ArrMeetingInfoTmp == null) {
            m_ArrMeetingInfoTmp = new ArrayList<MeetingItem>();
        }
    }

    /**
     * The room title is resolved when the user is staged, from the room table of the last
     * completed room swap. Users whose room number is not in that table get the MLMSG_240 text, so
     * the room list must be swapped before the user batch for titles to match.
     */
    public void SetMeetingUserInfo(String strSockH, String strUserID, String strUserName, String strRoomNum, String strUserPos, String strUserTypeCode, String strEmpNum)
    {
        if (m_bRefreshMeetingUserInfo == false && m_ArrMeetingUserInfoTmp != null) {
            try {
                String strNoRoomTitle = Utility.getString(R.string.MLMSG_240);
                String strRoomTitle = strNoRoomTitle;

                synchronized(m_TblMeetingRoomInfo) {
                    if (m_TblMeetingRoomInfo.containsKey(strRoomNum)) {
                        MeetingItem item = m_TblMeetingRoomInfo.get(strRoomNum);
                        strRoomTitle = item.m_strRoomTitle;
                    }
                }
                MeetingUserItem Item = new MeetingUserItem(strSockH, strUserID, strUserName, strRoomNum, strRoomTitle, strUserPos, strUserTypeCode, strEmpNum);
                m_ArrMeetingUserInfoTmp.add(Item);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Same scheduling rules as SetMeetingInfoEnd, applied to the user list and
     * m_bRefreshMeetingUserInfo.
     */
    public void SetMeetingUserInfoEnd(boolean bSchedule)
    {
        try {
            if (bSchedule == true) {
                if (m_hRefreshMeetingUserInfo.hasMessages(0) == false) {
                    m_bRefreshMeetingUserInfo = true;
                    m_hRefreshMeetingUserInfo.sendEmptyMessageDelayed(0, 50);
                }
            }
            else {
                if (m_ArrMeetingUserInfo != null && m_ArrMeetingUserInfoTmp != null) {
                    synchronized (m_TblMeetingUserInfo) {
                       m_TblMeetingUserInfo.clear();
                    }
                    m_ArrMeetingUserInfo.clear();
                    for (int i = 0; i < m_ArrMeetingUserInfoTmp.size(); i++) {
                        m_ArrMeetingUserInfo.add(m_ArrMeetingUserInfoTmp.get(i));
                        synchronized (m_TblMeetingUserInfo) {
                            MeetingUserItem item = m_ArrMeetingUserInfoTmp.get(i);
                            if (item != null) {
                                // Each user becomes a ChannelInfo keyed by its socket handle
                                // string. The handle and type code are parsed with
                                // Utility.parseInt, the type code is narrowed to short, and the
                                // remaining fields are fixed values. Duplicate handles leave the
                                // later user in the table but both in the list.
                                m_TblMeetingUserInfo.put(item.m_strTextSockH, new ChannelInfo(Utility.parseInt(item.m_strTextSockH), item.m_strUserID, item.m_strUserName, item.m_strUserPos, "General", (short) 0, (short) 0, (short) Utility.parseInt(item.m_strUserTypeCode), false));
                            }
                        }
                    }
                    m_ArrMeetingUserInfoTmp.clear();
                    m_ArrMeetingUserInfoTmp = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * As with rooms, a Start while a user batch is open keeps accumulating into the same staging
     * list.
     */
    public void SetMeetingUserInfoStart()
    {
        if (m_bRefreshMeetingUserInfo == false && m_ArrMeetingUserInfoTmp == null) {
            m_ArrMeetingUserInfoTmp = new ArrayList<MeetingUserItem>();
        }
    }

    /**
     * The chat dialog takes priority: if it is open, back only closes it. Otherwise back behaves
     * like the close icon for the current mode.
     */
    public void onBackPressed()
    {
        if (Global.g_pChatDialog != null && Global.g_pChatDialog.IsOpen() == true) {
            Global.g_pChatDialog.CloseDialog();
        }
        else {
            if (m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY) {
                CloseDialog();
            }
            else {
                if (m_bOpenQuitDialog == false) {
                    showQuitDialog();
                }
            }
        }
    }

    /**
     * The message gains the MLMSG_631 prefix in view-only mode. On yes, it sets
     * Global.g_bWantClose, shows the spinner, drops pending refreshes and adapters, and posts the
     * main activity's m_hPreFinish 100 ms later. The lobby dialog itself is not dismissed here.
     */
    public void showQuitDialog()
    {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);

        alertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));

        String strMsg = null;

        if (m_nDisplayMode == DISPLAY_MODE_LOBBY_VIEWONLY) {
            strMsg = Utility.getString(R.string.MLMSG_631)+" "+Utility.getString(R.string.MLMSG_295);
        }
        else {
            strMsg = Utility.getString(R.string.MLMSG_295);
        }
        alertDialogBuilder.setMessage(strMsg);
        alertDialogBuilder.setPositiveButton(Utility.getString(R.string.select_yes),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    m_bOpenQuitDialog = false;

                    Global.g_bWantClose = true;

                    if (Global.g_pCircleProgressDialog != null) {
                        Global.g_pCircleProgressDialog.Show();
                    }

                    // The adapters are detached before the activity's finish runs, so no refresh
                    // handler touches the lists while shutting down.
                    PreCloseDialog();
                    Global.getMainActivity().m_hPreFinish.sendEmptyMessageDelayed(0, 100);
                }
            });

        alertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    m_bOpenQuitDialog = false;
                }
            });

        final AlertDialog alert = alertDialogBuilder.create();

        // Cancelling also clears the flag, so a later close or back press can show the
        // confirmation again.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener()  {
            public void onCancel(DialogInterface dialog) {
                alert.dismiss();

                m_bOpenQuitDialog = false;
            }
        });
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                // Volume keys get the same treatment as in the lobby dialog: always consumed,
                // forwarded on key down only.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                    }
                    return true;
                }
                else {
                    // Back on key down dismisses and clears the flag; returning false lets the
                    // dialog's default back handling run as well.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        alert.dismiss();

                        m_bOpenQuitDialog = false;
                    }
                }
                return false;
            }
        });
        alert.setVolumeControlStream(Global.g_nOutputStreamType);
        alert.show();

        // Set only after show() has returned, so the close and back paths check it before showing
        // another confirmation.
        m_bOpenQuitDialog = true;
    }

    // Message 100 forces the list view to rebind its adapter; so does a shrinking list
    private Handler m_hRefreshMeetingInfo = new Handler(new Handler.Callback() {
        // Runs only when a staged batch exists. Under a lock on the live list it clears the room
        // table and list, rebinds the adapter if needed, then copies every staged item into both.
        // Afterwards it drops the staging list and notifies the adapter. The refresh flag is
        // cleared on every path, including no batch and an exception.
        public boolean handleMessage(Message msg) {
            try {
                if (m_ArrMeetingInfo != null && m_ArrMeetingInfoTmp != null) {
                    synchronized (m_ArrMeetingInfo) {
                        boolean bRefresh = false;

                        // Worked cases: live 5, staged 3 means bRefresh is true because the list
                        // shrinks; live 2, staged 4 with what=0 means only notifyDataSetChanged
                        // redraws.
                        if (m_ArrMeetingInfo.size() > m_ArrMeetingInfoTmp.size() || msg.what == 100) {
                            bRefresh = true;
                        }

                        synchronized (m_TblMeetingRoomInfo) {
                           m_TblMeetingRoomInfo.clear();
                        }
                        m_ArrMeetingInfo.clear();
                        if (bRefresh) {
                            // Detaching and reattaching the same adapter makes the ListView
                            // rebuild its rows from scratch.
                            m_MeetingListView.setAdapter(null);
                            m_MeetingListView.setAdapter(m_MeetingListAdapter);
                        }
                        for (int i = 0; i < m_ArrMeetingInfoTmp.size(); i++) {
                            m_ArrMeetingInfo.add(m_ArrMeetingInfoTmp.get(i));
                            synchronized (m_TblMeetingRoomInfo) {
                               m_TblMeetingRoomInfo.put(m_ArrMeetingInfoTmp.get(i).m_strRoomNum, m_ArrMeetingInfoTmp.get(i));
                            }
                        }
                    }
                    m_ArrMeetingInfoTmp.clear();
                    m_ArrMeetingInfoTmp = null;

                    if (m_MeetingListAdapter != null) {
                        m_MeetingListAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the flag here reopens SetMeetingInfoStart even when the swap threw.
            m_bRefreshMeetingInfo = false;
            return true;
        }
    });
    /**
     * Same swap as the room handler applied to users, which also rebuilds the socket-handle table
     * read by GetChannel.
     */
    private Handler m_hRefreshMeetingUserInfo = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                if (m_ArrMeetingUserInfo != null && m_ArrMeetingUserInfoTmp != null) {
                    synchronized (m_ArrMeetingUserInfo) {
                        boolean bRefresh = false;

                        // Rebinds for a shrinking user list or a forced what=100 request, such as
                        // the one sent by m_hStartClient when the manager already exists.
                        if (m_ArrMeetingUserInfo.size() > m_ArrMeetingUserInfoTmp.size() || msg.what == 100) {
                            bRefresh = true;
                        }

                        synchronized (m_TblMeetingUserInfo) {
                           m_TblMeetingUserInfo.clear();
                        }
                        m_ArrMeetingUserInfo.clear();
                        if (bRefresh) {
                            m_MeetingUserListView.setAdapter(null);
                            m_MeetingUserListView.setAdapter(m_MeetingUserListAdapter);
                        }
                        for (int i = 0; i < m_ArrMeetingUserInfoTmp.size(); i++) {
                            m_ArrMeetingUserInfo.add(m_ArrMeetingUserInfoTmp.get(i));
                            synchronized (m_TblMeetingUserInfo) {
                                MeetingUserItem item = m_ArrMeetingUserInfoTmp.get(i);
                                if (item != null) {
                                    // Builds the same ChannelInfo values as
                                    // SetMeetingUserInfoEnd's immediate path; a change to one
                                    // needs matching in the other.
                                    m_TblMeetingUserInfo.put(item.m_strTextSockH, new ChannelInfo(Utility.parseInt(item.m_strTextSockH), item.m_strUserID, item.m_strUserName, item.m_strUserPos, "General", (short) 0, (short) 0, (short) Utility.parseInt(item.m_strUserTypeCode), false));
                                }
                            }
                        }
                    }
                    m_ArrMeetingUserInfoTmp.clear();
                    m_ArrMeetingUserInfoTmp = null;

                    if (m_MeetingUserListAdapter != null) {
                        m_MeetingUserListAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every path so the next SetMeetingUserInfoStart can open a new batch.
            m_bRefreshMeetingUserInfo = false;
            return true;
        }
    });
}
