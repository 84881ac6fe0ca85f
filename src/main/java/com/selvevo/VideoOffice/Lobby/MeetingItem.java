/*
 * Holds one lobby meeting room as public strings that MeetingListAdapter shows in a row; the
 * constructor takes capacity after the person counts rather than in field order, and an empty
 * password hides the row's lock icon.
 */
package com.selvevo.VideoOffice.Lobby;

class MeetingItem {
    public String m_strRoomNum = "";
    public String m_strRoomCap = "";
    public String m_strRoomTitle = "";
    public String m_strCurPerson = "";
    public String m_strMaxPerson = "";
    public String m_strCompIndex = "";
    public String m_strPassword = "";

    MeetingItem(String strRoomNum, String strRoomTitle, String strCurPerson, String strMaxPerson, String strRoomCap, String strCompIndex, String strPwd) {
        m_strRoomNum = strRoomNum;
        m_strRoomTitle = strRoomTitle;
        m_strCurPerson = strCurPerson;
        m_strMaxPerson = strMaxPerson;
        m_strRoomCap = strRoomCap;
        m_strCompIndex = strCompIndex;
        m_strPassword = strPwd;
    }
}
