/*
 * One row of the authority dialog: a label, its slot offset in the right string, and the speaker
 * and participant flags set by its check boxes.
 */
package com.selvevo.VideoOffice.UI.Dialog;

class AuthoritySettingItem
{
	String 	m_strFunction			= "";
	int		m_nIndex				= 0;
	boolean m_bSpeakerAuthority		= false;
	boolean m_bGeneralAuthority		= false;

	public AuthoritySettingItem(String strFunction, int nIndex, boolean bSpeakerAuthority, boolean bGeneralAuthority) {
		m_strFunction = strFunction;
		m_nIndex = nIndex;
		m_bSpeakerAuthority = bSpeakerAuthority;
		m_bGeneralAuthority = bGeneralAuthority;
	}

}
