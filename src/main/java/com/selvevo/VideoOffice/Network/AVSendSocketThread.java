/*
 * Sends one audio or video stream over a socket channel from its own thread. Producers call
 * SendData or SendPing, which queue frames into the shared ring buffer. run() takes each item,
 * restamps it and writes the header and then the payload. Both writes are made under a lock on
 * m_Socket, the same lock SendMsg holds for its direct text writes, so a message never lands
 * inside a frame. SendData accepts frames only after Start. Stop clears the running flag, wakes
 * the buffer and the selector, and waits up to 3 s for the thread to end.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class AVSendSocketThread extends Thread {
	private SocketRingBuffer m_RingBuffer = null;
	private SocketChannel m_Socket = null;
	private Selector m_Selector = null;
	
	/**
	 * Shared with the caller; run() increments it on each failed send, and once it reaches 3
	 * sending is turned off until SetSendData(true) or Start turns it back on.
	 */
	private AtomicInteger m_ErrorCount = null;

	private AVHeader m_AVHeaderPing = null;
	
	private byte[] m_btSendBuffer = null;
	private byte[] m_btEndianBuff = new byte[4];;

	private boolean m_bDoSendData = true;
	private boolean m_bIsVideo = false;
	private boolean m_bThreadKilled = false;
	private boolean m_bRunning = false;
	
	static final int WRITE_SIZE = 1024 * 4;
	
	AVSendSocketThread(SocketChannel socket, boolean bIsVideo, SocketRingBuffer buffer, AtomicInteger errorCount) {
		m_Socket = socket;
		m_bIsVideo = bIsVideo;
		m_RingBuffer = buffer;
		m_ErrorCount = errorCount;
		
		// Reused for every ping; the ring buffers shown copy header fields into their own item on
		// add, so overwriting this header later does not change pings already queued.
		m_AVHeaderPing = new AVHeader(bIsVideo);
		
		// If opening or registering fails, m_Selector is left null and Stop skips the wakeup.
		try {
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		} catch (Exception ex) {
			ex.printStackTrace();
			m_Selector = null;
		}
	}
	
	public int GetCount() {
		if (m_RingBuffer != null) {
			return m_RingBuffer.count();
		} else {
			return 0;
		}
	}
	
	@SuppressWarnings("unused")
	public void SendData(byte[] btData, int nSize, AVHeader header) {
		// Frames are dropped without notice before Start, after Stop, and while sending is turned
		// off by SetSendData(false) or the error limit.
		if (m_RingBuffer == null || m_bDoSendData == false || m_bRunning == false) return;

		// Video is trimmed when more than g_nFPS*3 items are queued and the incoming frame has
		// cFrameType 1, e.g. above 45 items at 15 FPS. Audio is trimmed above 150 / m_nMergeCount
		// items, e.g. 75 when that count is 2. The new frame is still added after the clear.
		boolean bQueueFull = false;
		int nCount = m_RingBuffer.count();
		if (m_bIsVideo == true) {
			if (nCount > Global.g_nFPS * 3) {
				if (header.cFrameType == 1)
					bQueueFull = true;
			}
		} else {
			if (nCount > (150 / AudioInputThread.m_nMergeCount))
				bQueueFull = true;
		}
		if (bQueueFull) {
			String strMsg = "Video data queue full and clear !!!";
			if (m_bIsVideo == false) {
				strMsg = "Audio data queue full and clear !!!";
			}
			
			VOALogger.error("AVSendSocketThread", "SendData", strMsg);
			
			m_RingBuffer.clear();
		}

		m_RingBuffer.add(btData, nSize, header, true);
	}
	
	@SuppressWarnings("unused")
	public void SendMsg(String strMsg) {
		if (Global.g_bWantClose == true)
			return;
		if (Global.g_bConfClose == true)
			return;
		
		// If ASCII encoding is unavailable, btData stays null and the message is dropped.
		byte[] btData = null;
		try {
			btData = strMsg.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException ex) {
			
		}
		if (btData == null)
			return;
		
		String strErrMsg = null;
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(btData, 0, btData.length);
			// A non-blocking channel may write fewer bytes than btData.length, so the write is
			// repeated until the whole message is sent.
			int nWriteCount = 0;
			synchronized (m_Socket) {
				while (buffer.hasRemaining())
					nWriteCount += m_Socket.write(buffer);
			}
			// The shared sent-byte counter grows only while network checking is on.
			if (Global.g_bCheckNetwork == true) {
				SocketUtility.m_ulSentDataSize += nWriteCount;
			}
		} catch (NotYetConnectedException ex) {
			strErrMsg = String.format("NotYetConnectedException occurred !!! (%s)", ex.toString());
		} catch (AsynchronousCloseException ex) {
			strErrMsg = String.format("AsynchronousCloseException occurred !!! (%s)", ex.toString());
		} catch (ClosedChannelException ex) {
			strErrMsg = String.format("ClosedChannelException occurred !!! (%s)", ex.toString());
		} catch (IOException ex) {
			strErrMsg = String.format("IOException occurred !!! (%s)", ex.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (strErrMsg != null) {
			VOALogger.error("AVSendSocketThread", "SendMsg", strErrMsg);
		}
	}

	public void SendPing() {
		if (m_RingBuffer == null)
			return;
		
		if (Global.g_pVOManager != null)
			m_AVHeaderPing.nTextSockH = Global.g_nMySocketH;
		// A ping is header only, with null data and size 0, so run() writes its header and skips
		// the payload write.
		m_AVHeaderPing.nDataSize = 0;
		m_RingBuffer.add(null, 0, m_AVHeaderPing, true);
	}
	
	public void SetSendData(boolean bSendData) {
		m_bDoSendData = bSendData;
	} 
	
	/**
	 * A Thread can be started only once, so a Start after Stop ends in the catch and returns
	 * false.
	 */
	public boolean Start() {
		if (m_bRunning)
			return false;
		
		try {
			m_bThreadKilled = false;
			m_bRunning = true;
			m_bDoSendData = true;
			start();
			
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	public void Stop() {
		if (StartupParam.m_bDebugMode)
			VOALogger.info("AVSendSocketThread", "Stop", "Stop() called");

		m_bRunning = false;
		
		if (m_RingBuffer != null)
			m_RingBuffer.threadNotifyAll();
		
		try {
			if (m_Selector != null)
				m_Selector.wakeup();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Waits at most 3000 ms, and not at all once run() has set m_bThreadKilled.
			if (m_bThreadKilled == false)
				this.join(3000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		m_btSendBuffer = null;
		m_btEndianBuff = null;

		if (StartupParam.m_bDebugMode)
			VOALogger.info("AVSendSocketThread", "Stop", "Stop() end");
	}
	
	@Override
	public void run() {
		if (Global.g_bChangeThreadPrioty) {
			if (m_bIsVideo == false)
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		}
		
		// 헤더 크기: 비디오 18, 오디오 16
		int nHeaderSize = 16;
		if (m_bIsVideo == true)
			nHeaderSize = 18;
		// Only nHeaderSize bytes of this buffer are ever written to the socket.
		m_btSendBuffer = new byte[nHeaderSize + 1];
		
		while (m_bRunning == true) {
			if (Global.g_bWantClose == true)
				break;
			if (Global.g_bConfClose == true)
				break;
			
			int nSentCount = 0;
			try {
				// Returns null when nothing is ready; with bAdd false the item is not handed back
				// to the pool.
				AVRingBufferItem item = (AVRingBufferItem)m_RingBuffer.del(false);
				if (m_bDoSendData == true) {
					if (item != null) {
						if (m_bIsVideo == true)
							Global.g_dwVideoTick = item.header.lTimeStamp;
						else
							Global.g_dwAudioTick = item.header.lTimeStamp;
						item.header.lTimeStamp = Global.GetTickCount();
						
						AVHeader.makeHeader(item.header, m_btSendBuffer, m_btEndianBuff, m_bIsVideo);
						synchronized (m_Socket) {
							nSentCount = SocketUtility.Write(m_Socket, m_btSendBuffer, nHeaderSize);
							// The payload is written only after a positive header write;
							// nSentCount then holds the payload result.
							if (nSentCount > 0 && item.nSize > 0)
								nSentCount = SocketUtility.Write(m_Socket, item.data, item.nSize);
						}
						
						if (nSentCount < 0) {
							m_ErrorCount.addAndGet(1);
							
							VOALogger.error("AVSendSocketThread", "run", String.format("Socket send failed (%d), count=%d", nSentCount, m_ErrorCount.get()));
							
							if (m_ErrorCount.get() >= 3) {
								m_bDoSendData = false;
							}
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// When nothing was sent (empty queue, sending off or a failed write), the thread
			// blocks until the buffer is signalled by SendData's add or by Stop. After a
			// successful send it loops again at once to drain the queue.
			if (nSentCount <= 0)
				m_RingBuffer.threadWait();
		}
		
		// Tells Stop it need not join a thread that has already left its loop.
		m_bThreadKilled = true;
		
		if (StartupParam.m_bDebugMode)
			VOALogger.error("AVSendSocketThread", "Thread", (m_bIsVideo == true) ? "[V] Terminated..." : "[A] Terminated...");
	}
}
