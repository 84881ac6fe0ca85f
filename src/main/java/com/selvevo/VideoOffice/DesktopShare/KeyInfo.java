/*
 * Holds one row of the ForwardEditText key table: a description, key code, scan code and shift
 * flag, with the byte set to 1 for shifted characters.
 */
package com.selvevo.VideoOffice.DesktopShare;

class KeyInfo {
    public String m_strDescription = null;
    public int    m_nKeyCode       = 0;
    public int    m_nScanCode      = 0;
    public byte   m_btShiftAltCtrl = 0;

    public KeyInfo(String        strDescription,
                   int           nkeyCode,
                   int           nScanCode,
                   byte          btShiftAltCtrl) {
        m_strDescription = strDescription;
        m_nKeyCode       = nkeyCode;
        m_nScanCode      = nScanCode;
        m_btShiftAltCtrl = btShiftAltCtrl;
    }
}
