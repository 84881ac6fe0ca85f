/*
 * Holds one lobby user as public strings set by the constructor in field order;
 * MeetingUserListAdapter parses m_strUserTypeCode as an integer, compares m_strTextSockH with the
 * local user's value, and treats an empty m_strRoomNum as not in a meeting.
 */
package com.selvevo.VideoOffice.Lobby;

class MeetingUserItem {
    public String m_strTextSockH = "";
    public String m_strUserName = "";
    public String m_strUserPos = "";
    public String m_strRoomNum = "";
    public String m_strRoomName = "";
    public String m_strUserLevel = "";
    public String m_strUserID = "";
    public String m_strUserTypeCode = "";

    MeetingUserItem(String strTextSockH, String strUserName, String strUserPos, String strRoomNum, String strRoomName, String strUserLevel,
                    String strUserID, String strUserTypeCode) {
        m_strTextSockH = strTextSockH;
        m_strUserName = strUserName;
        m_strUserPos = strUserPos;
        m_strRoomNum = strRoomNum;
        m_strRoomName = strRoomName;
        m_strUserLevel = strUserLevel;
        m_strUserID = strUserID;
        m_strUserTypeCode = strUserTypeCode;
    }
}
