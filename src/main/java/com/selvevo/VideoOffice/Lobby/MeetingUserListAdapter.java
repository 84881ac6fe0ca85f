/*
 * Supplies lobby user rows to a list view from a list of MeetingUserItem objects. getView shows a
 * platform icon chosen from the numeric user type, the user name and where the user is, and binds
 * two actions: opening a chat dialog on the user's channel and sending a meeting request. Both
 * actions are hidden for the local user's own row and in observer mode, and the chat action also
 * when messaging is turned off. Each row is bound while holding the list's lock, and any failure
 * leaves the row as far as it was filled.
 */
package com.selvevo.VideoOffice.Lobby;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.Dialog.LobbyChatRequestDialog;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class MeetingUserListAdapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor; getView synchronizes on this object while reading
     * it.
     */
    private ArrayList<MeetingUserItem> m_arrayList = null;

    public MeetingUserListAdapter(ArrayList<MeetingUserItem> arrayList) {
        m_arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return m_arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_meeting_user_info, null);
            }

            if (v != null) {
                synchronized (m_arrayList) {
                    // Platform icon by user type code
                    int nUserTypeCode = Integer.parseInt(m_arrayList.get(position).m_strUserTypeCode);

                    ImageView imgUserType = v.findViewById(R.id.img_usertype);

                    // Codes other than these three leave the image as it already was.
                    if (nUserTypeCode == Define.USER_KIND_DESKTOP) {
                        imgUserType.setImageResource(R.drawable.usertype_windows);
                    } else if (nUserTypeCode == Define.USER_KIND_ANROID) {
                        imgUserType.setImageResource(R.drawable.usertype_android);
                    } else if (nUserTypeCode == Define.USER_KIND_IOS) {
                        imgUserType.setImageResource(R.drawable.usertype_ios);
                    }

                    TextView txtUserName = v.findViewById(R.id.text_user_name);
                    txtUserName.setText(m_arrayList.get(position).m_strUserName);
                    txtUserName.setTextColor(Color.parseColor("#282829"));

                    ImageView imgMessage = v.findViewById(R.id.img_message);
                    imgMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The channel is looked up at click time from the user's text socket
                            // handle; a null result opens nothing.
                            ChannelInfo channel = Global.g_pVideoOfficeLobby.GetChannel(m_arrayList.get(position).m_strTextSockH);

                            if (channel != null) {
                                // Outside an initialized session the local send-message authority
                                // is switched on before the chat opens.
                                if (!Global.g_bVOInitialized) {
                                    Global.g_MyAuthority.bSendMessage = true;
                                }

                                // While the chat dialog is open a tap does nothing, even for a
                                // different user.
                                if (!Global.g_pChatDialog.IsOpen()) {
                                    Global.g_pChatDialog.OpenDialog(channel, true);
                                }
                            }
                        }
                    });

                    ImageView imgCreateMeeting = v.findViewById(R.id.img_create_meeting);
                    imgCreateMeeting.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A request is sent only when no session is initialized and the target
                            // is not already in a room; each other case shows a toast instead.
                            if (!Global.g_bVOInitialized) {
                                if (m_arrayList.get(position).m_strRoomNum.isEmpty()) {
                                    Global.g_pVOManager.Send_CPC(m_arrayList.get(position).m_strTextSockH, m_arrayList.get(position).m_strUserName);

                                    // The request goes out even when a request dialog already
                                    // exists; only the dialog itself is limited to one.
                                    if (Global.g_pLobbyChatRequestDialog == null) {
                                        Global.g_pLobbyChatRequestDialog = new LobbyChatRequestDialog();
                                        Global.g_pLobbyChatRequestDialog.OpenDialog(m_arrayList.get(position).m_strTextSockH, m_arrayList.get(position).m_strUserName);
                                    }

                                } else {
                                    Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_363), Toast.LENGTH_LONG, false);
                                }
                            } else {
                                Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_95), Toast.LENGTH_LONG, false);
                            }
                        }
                    });

                    // Own row or observer mode hides both icons; any other user's row shows both,
                    // e.g. another user with no observer mode gets chat and request icons.
                    if (!StartupParam.m_bObserverMode) {
                        if (!m_arrayList.get(position).m_strTextSockH.equals(Global.g_MyTSockH)) {
                            imgMessage.setVisibility(View.VISIBLE);
                            imgCreateMeeting.setVisibility(View.VISIBLE);
                        } else {
                            imgMessage.setVisibility(View.INVISIBLE);
                            imgCreateMeeting.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        imgMessage.setVisibility(View.INVISIBLE);
                        imgCreateMeeting.setVisibility(View.INVISIBLE);
                    }

                    // Runs after the block above, so disabled messaging hides the chat icon even
                    // on rows that just made it visible.
                    if (!StartupParam.m_bUseMessage) imgMessage.setVisibility(View.INVISIBLE);

                    TextView txtPosition = v.findViewById(R.id.text_position);
                    // A user in room "12" named "Sales" shows "# 12 (Sales)"; with no room number
                    // only the room name is shown.
                    if (!m_arrayList.get(position).m_strRoomNum.isEmpty()) {
                        txtPosition.setText(String.format("# %s (%s)", m_arrayList.get(position).m_strRoomNum, m_arrayList.get(position).m_strRoomName));
                    } else {
                        txtPosition.setText(m_arrayList.get(position).m_strRoomName);
                    }
                    txtPosition.setTextColor(Color.parseColor("#282829"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
