/*
 * Runs one audio socket connection. Connect opens a channel to the configured media address. Start
 * then launches a receive thread and a send thread on that channel, hands both the same error
 * counter, gives the send thread a new ring buffer, and calls Send_AS1 on the global media manager
 * if one exists. The send methods pass their work to the send thread and do nothing when it is
 * absent, that is, before Start or after Stop.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;

import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketAudioThread
{
	private AVRecvSocketThread m_RecvSocketThread = null;
	private AVSendSocketThread m_SendSocketThread = null;
	private SocketRingBuffer m_SendRingBuffer = null;
	
	private SocketChannel m_Socket = null;
	private AtomicInteger m_ErrorCount = null;

	private boolean m_bStarted = false;

	public SocketAudioThread()
	{

	}

	public boolean IsStarted()
	{
		return m_bStarted;
	}

	public boolean Connect()
	{
		boolean bRet = false;

		try {
			VOALogger.info("SocketAudioThread", "Connect", "Connect audio...");
			m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress, Define.DEFAULT_SOCKET_TIMEOUT, true, true);
			if (m_Socket != null)
				bRet = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}

	public boolean Start()
	{
		VOALogger.info("SocketAudioThread", "Start", "Start audio...");
		// Start fails unless Connect has first produced a channel.
		if (m_Socket == null)
			return false;
		
		try {
			
			m_SendRingBuffer = new AVSocketRingBuffer(32000, 5, 0);			
			m_ErrorCount = new AtomicInteger(0);

			// The receive and send threads get the same AtomicInteger instance, so both share one
			// error count.
			m_RecvSocketThread = new AVRecvSocketThread(m_Socket, false, 16000, m_ErrorCount);
			if (m_RecvSocketThread != null)
				m_RecvSocketThread.Start();
			
			m_SendSocketThread = new AVSendSocketThread(m_Socket, false, m_SendRingBuffer, m_ErrorCount);
			if (m_SendSocketThread != null)
				m_SendSocketThread.Start();
			
			if (Global.g_pMediaNetManager != null)
				Global.g_pMediaNetManager.Send_AS1();
			
			// The flag is set only after both threads have started. An exception leaves it false.
			m_bStarted = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void Stop()
	{
		VOALogger.info("SocketAudioThread", "Stop", "Stop audio...");
		m_bStarted = false;

		// Both threads are stopped before the channel they share is closed.
		if (m_SendSocketThread != null) {
			m_SendSocketThread.Stop();
			m_SendSocketThread = null;
		}
		
		if (m_RecvSocketThread != null) {
			m_RecvSocketThread.Stop();
			m_RecvSocketThread = null;
		}
		
		try {
			if (m_Socket != null) {
				m_Socket.close();
				m_Socket = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		m_SendRingBuffer = null;
		m_ErrorCount = null;
	}

	public void SendData(byte[] dataBuffer, int dataLength, AVHeader header)
	{
		if (m_SendSocketThread != null) {
			m_SendSocketThread.SendData(dataBuffer, dataLength, header);
		}
	}
	
	public void SendMsg(String strMsg) {
		if (m_SendSocketThread != null && strMsg != null) {
			m_SendSocketThread.SendMsg(strMsg);
		}
	}
	
	public void SendPing() {
		if (m_SendSocketThread != null) {
			m_SendSocketThread.SendPing();
		}
	}
	
	public int GetSendCount() {
		int nCount = 0;
		// Returns 0 when there is no send thread.
		if (m_SendSocketThread != null) nCount = m_SendSocketThread.GetCount();
		return nCount;
	}
	
	public boolean IsSocketTimeout() {
		boolean bIsTimeout =  false;
		
		if (m_RecvSocketThread != null) {
			long nDiff = Global.GetTickCount() - m_RecvSocketThread.GetLastRecvTime();
			// Only a strictly greater gap counts as a timeout; a gap equal to the limit does not.
			// With no receive thread, the result is always false.
			if (nDiff > Define.DEFAULT_AVSOCKET_TIMEOUT)
				bIsTimeout = true; 
		}
		return bIsTimeout;
	}
}
