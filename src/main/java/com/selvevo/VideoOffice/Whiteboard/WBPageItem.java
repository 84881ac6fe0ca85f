/*
 * Holds one row of the whiteboard page list: document and page names and IDs, a whiteboard-page
 * flag, and a type of 0 for a document or 1 for a slide.
 */
package com.selvevo.VideoOffice.Whiteboard;

/**
 * Whiteboard page리스트(좌측 ListView)의 데이터.
 */
class WBPageItem {
    /**
     * These values are used directly as adapter view types, so they must stay 0 and 1.
     */
    public static final byte PAGE_TYPE_DOCUMENT	= 0;
    public static final byte PAGE_TYPE_SLIDE	= 1;

    public String 	m_strDocName;
    public long		m_nDocID;
    public String 	m_strPageName;
    public long		m_nPageID;
    public boolean 	m_bWBPage;
    public int		m_nType;

    WBPageItem(String strDocName, long nDocID, String strPageName, long nPageID, boolean bIsDocument, boolean bWBPage) {
        m_strDocName = strDocName;
        m_nDocID = nDocID;
        m_strPageName = strPageName;
        m_nPageID = nPageID;
        m_bWBPage = bWBPage;
        m_nType = (bIsDocument) ? PAGE_TYPE_DOCUMENT : PAGE_TYPE_SLIDE;
    }
}
