/*
 * Owns the single desktop-sharing socket thread kept in Global.g_pSocketDSThread: Start creates
 * and connects it and then starts it on a channel, while Stop shuts it down and clears the global.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Global;

public class SocketDSManager
{
	private boolean m_bDSConnected = false;
	private int m_nChannel         = 0;
	private byte m_btUserType      = 0;
	
	
	public byte GetUserType()
	{
		return m_btUserType;
	}
	
	
	/**
	 * 데스크탑 쉐어링 서버 시작
	 */
	public boolean Start(int nChannel, byte btUserType)
	{	
		m_nChannel      = nChannel;
		m_btUserType    = btUserType;
		
		boolean bResult = false;
		
		// The channel and user type are stored even when an existing thread makes Start return
		// false.
		if(Global.g_pSocketDSThread != null) return bResult;
		
		try
		{
			
			Global.g_pSocketDSThread = new SocketDSThread();
			// If Connect returns false, the new thread object stays in the global, so later Start
			// calls return false until Stop clears it.
			m_bDSConnected = Global.g_pSocketDSThread.Connect();
			if(m_bDSConnected==true)
			{
				Global.g_pSocketDSThread.Start(m_nChannel, btUserType);
				bResult = true;
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * 데스크탑 쉐어링 서버 종료
	 */
	public void Stop()
	{
		if(Global.g_pSocketDSThread == null) return;
		
		Global.g_pSocketDSThread.Stop();
		Global.g_pSocketDSThread = null;
	}
	
}
