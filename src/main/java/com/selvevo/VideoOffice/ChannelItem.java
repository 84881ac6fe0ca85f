/*
 * Holds one channel entry: whether it connects directly, its name, URL, web parameter, icon URL
 * and icon resource index, all set once by the constructor.
 */
package com.selvevo.VideoOffice;

import com.selvevo.videooffice.standard.R;

class ChannelItem {
    ChannelItem(boolean direct, String channelName, String channelUrl, String webparam, String resUrl, int nIconIndex) {
        m_bDirectConnect = direct;
        m_strChannelName = channelName;
        m_strChannelURL = channelUrl;
        m_strWebParam = webparam;
        m_strIconURL = resUrl;
        m_nIconIndex = nIconIndex;
    }

    boolean m_bDirectConnect;
    String m_strChannelName;
    String m_strChannelURL;
    String m_strIconURL;
    String m_strWebParam;
    /**
     * The constructor always assigns this field, so the icon_chrome default never survives
     * construction.
     */
    int m_nIconIndex = R.drawable.icon_chrome;
}
