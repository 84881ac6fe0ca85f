/*
 * Holds one participant channel: text socket handle, identity strings, right, video and audio slot
 * indices, user type and volumes. The video index selects an entry in Global.g_ChannelLayout. The
 * optional right-change handler writes the name and right into that entry, and Close removes its
 * view, using a forced index instead when one is set. A static comparator orders channels by name.
 */
package com.selvevo.VideoOffice.UI;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;

import java.util.Comparator;

public class ChannelInfo {

    public int					m_nTextSockH = 0;
    public String				m_strWebId = "";
    public String				m_strName = "";
    public String				m_strPos  = "";
    public String				m_strRight= "";

    /**
     * -1 means no video slot; it is checked for >= 0 before indexing g_ChannelLayout.
     */
    public short				m_nVideoIndex = -1;
    /**
     * When >= 0, Close uses this slot instead of m_nVideoIndex.
     */
    public short				m_nForceVideoIndex = -1;

    public short				m_nAudioIndex = -1;

    public short				m_nUserType = 0;
    public int					m_nVideoQty = 50;

    public int					m_nNameColor= 0;

    public View				    m_VideoView = null;

    public AlertDialog.Builder 	m_AlertDialogBuilder =null;

    /**
     * Created only when the constructor gets bRightFunction true; otherwise ChangeRight just
     * stores the value.
     */
    public Handler				m_hChangeRight 	= null;

    public int					m_nMicVolume = 100;
    public int					m_nSpkVolume = 100;

    /**
     * strRight is stored only when bRightFunction is true, via ChangeRight; otherwise m_strRight
     * stays an empty string.
     */
    public ChannelInfo(int nTextSockH, String strWebId, String strName, String strPos, String strRight,
                       short nScreenIndex, short nAudioIndex, short nUserType, boolean bRightFunction) {
        m_nTextSockH = nTextSockH;
        m_strWebId = strWebId;
        m_strName = strName;
        m_strPos = strPos;

        m_nVideoIndex = nScreenIndex;
        m_nAudioIndex = nAudioIndex;

        m_nUserType = nUserType;

        if (bRightFunction) {
            m_hChangeRight = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // The index and layout are checked when the message runs, not when it was
                        // posted.
                        if (m_nVideoIndex >= 0 && Global.g_ChannelLayout != null && Global.g_ChannelLayout[m_nVideoIndex] != null) {
                            Global.g_ChannelLayout[m_nVideoIndex].SetUserInfo(m_strName, m_strRight, m_nTextSockH);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });

            // Passing false stores the initial right without posting a layout update.
            ChangeRight(strRight, false);
        }
    }

    public static Comparator<ChannelInfo> g_Comperator = new Comparator<ChannelInfo>(){
        public int compare(ChannelInfo s1, ChannelInfo s2) {
            // Uses case-sensitive String.compareTo on names, so a null name in the first argument
            // throws.
            return s1.m_strName.compareTo(s2.m_strName);
        }
    };

    public void ChangeRight(String rightType, boolean bSendEmpty) {
        m_strRight = rightType;
        // The update is posted, so the layout change runs later on the handler's looper thread,
        // not inside this call.
        if (bSendEmpty && m_hChangeRight != null)
            m_hChangeRight.sendEmptyMessage(0);
    }

    public void Close(boolean bChangeLayout, boolean bKillAudioLevel) {
        try {
            short nScreenIndex = m_nVideoIndex;
            if (m_nForceVideoIndex >= 0)
                nScreenIndex = m_nForceVideoIndex;

            if (nScreenIndex >= 0) {
                if (Global.g_ChannelLayout != null && Global.g_ChannelLayout[nScreenIndex] != null)
                {
                    Global.g_ChannelLayout[nScreenIndex].RemoveVideoView(bChangeLayout, false);
                }

                // Only an exact ChannelView class match is closed; subclasses are not.
                if (m_VideoView != null && m_VideoView.getClass() == ChannelView.class) {
                    ChannelView pChannelView = (ChannelView) m_VideoView;
                    pChannelView.Close(bKillAudioLevel);
                    m_VideoView = null;
                }
                // The reference is cleared whether or not the view was a ChannelView.
                m_VideoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String GetRight() {
        return m_strRight;
    }

    public void SetAudioIndex(short nChannelIndex) {
        m_nAudioIndex = nChannelIndex;

        try {
            // The field above is always updated, but only an exact ChannelView is told the new
            // audio index.
            if (m_VideoView != null && m_VideoView.getClass() == ChannelView.class) {
                ChannelView pChannelView = (ChannelView) m_VideoView;
                pChannelView.SetAudioIndex(m_nAudioIndex);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
