/*
 * Supplies lobby meeting-room rows to a list view from a list of MeetingItem objects, reusing a
 * recycled row or inflating a new one. getView fills the room number, capacity, title, a "current
 * / max" count and a lock icon, then wires the enter button to the lobby's EnterMeeting. The flag
 * given at construction enables or disables that button for every row alike.
 */
package com.selvevo.VideoOffice.Lobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class MeetingListAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor is stored as is; getView locks on this same object while
     * reading it.
     */
    ArrayList<MeetingItem> m_arrayList = null;
    boolean                m_bIsEnterRoom = true;

    public MeetingListAdapter(ArrayList<MeetingItem> arrayList, boolean bIsEnterRoom) {
        m_arrayList = arrayList;
        m_bIsEnterRoom = bIsEnterRoom;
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
        // The id is just the position, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            // A recycled convertView already has the row layout, so inflation happens only for new
            // rows.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_meeting_info, null);
            }

            if (v != null) {
                synchronized (m_arrayList) {
                    TextView txtRoomNo = v.findViewById(R.id.text_roomno);
                    txtRoomNo.setText(m_arrayList.get(position).m_strRoomNum);

                    TextView txtRoomCap = v.findViewById(R.id.text_roomcap);
                    txtRoomCap.setText(m_arrayList.get(position).m_strRoomCap);

                    TextView txtRoomTitle = v.findViewById(R.id.text_roomtitle);
                    txtRoomTitle.setText(m_arrayList.get(position).m_strRoomTitle);

                    TextView textView = v.findViewById(R.id.text_person);
                    // Shows the two counts as given, e.g. "3" and "10" give "3 / 10".
                    textView.setText(String.format("%s / %s", m_arrayList.get(position).m_strCurPerson, m_arrayList.get(position).m_strMaxPerson));

                    ImageView imgSecurity = v.findViewById(R.id.img_security);

                    // An empty password hides the icon; any other value shows it.
                    if (m_arrayList.get(position).m_strPassword.isEmpty()) {
                        imgSecurity.setVisibility(View.INVISIBLE);
                    } else {
                        imgSecurity.setVisibility(View.VISIBLE);
                    }

                    Button enterRoomButton = v.findViewById(R.id.btn_enter_room);
                    // A new listener is set on each bind, so a recycled row enters the room at its
                    // current position; at click time it also needs the flag set and the lobby
                    // open.
                    enterRoomButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (m_bIsEnterRoom) {
                                if (Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen()) {
                                    Global.g_pVideoOfficeLobby.EnterMeeting(m_arrayList.get(position));
                                }
                            }
                        }
                    });
                    Utility.Button_SetText(v, R.id.btn_enter_room, R.string.lobby_enter);

                    // Set on every bind in both directions, so a recycled row never keeps an
                    // earlier enabled state.
                    if (!m_bIsEnterRoom) {
                        enterRoomButton.setEnabled(false);
                    } else {
                        enterRoomButton.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
