/*
 * Holds the data for one chat row: the message, the name, a right-hand text, the text colour and
 * style, and an icon number, all set once by the constructor.
 */
package com.selvevo.VideoOffice.UI.Dialog;

/**
 * One chat line. m_nType picks the row layout: 0 received chat, 1 own chat (server echo),
 * 2 received private message, 3 sent private message (m_strName is then the recipient).
 */
class ChatItem
{
	int		m_nType			= 0;
	String	m_strMessage	= "";
	String	m_strName		= "";
	String	m_strRight		= "";
	/**
	 * The default is an ARGB colour int, opaque black.
	 */
	int		m_nTextColor	= 0xFF000000;
	boolean	m_bTextBold		= false;
	boolean	m_bTextItalic	= false;
	int		m_nIcon			= 0;

	public ChatItem(int nType, String strMessage, String strName, String strRight, int nTextColor, boolean bTextBold, boolean bTextItalic, int nIcon)
	{
		m_nType = nType;
		m_strMessage = strMessage;
		m_strName = strName;
		m_strRight = strRight;
		m_nTextColor = nTextColor;
		m_bTextBold = bTextBold;
		m_bTextItalic = bTextItalic;
		m_nIcon = nIcon;
	}
}
