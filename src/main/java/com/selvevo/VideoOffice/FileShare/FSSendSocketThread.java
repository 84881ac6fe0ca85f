/*
 * Sends file-share data over a socket channel, either directly through SendData and SendMsg or
 * from a background thread that drains blocks from a shared ring buffer. run removes one block at
 * a time, writes it with SocketUtility.Write, and calls the ring buffer's threadWait whenever
 * nothing was written. Stop clears the running flag and calls threadNotifyAll before it wakes the
 * selector and joins. Each negative write result adds one to a shared error counter. Once the
 * counter reaches three, data sends are switched off until SetSendData(true) or Start turns them
 * back on.
 */
package com.selvevo.VideoOffice.FileShare;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketRingBuffer;
import com.selvevo.VideoOffice.Network.SocketUtility;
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

////////////////////////////////////////////////////////////////////////////////
// 파일전송 송신 스레드
public class FSSendSocketThread extends Thread {
	/**
	 * Run casts the items it takes from here to FSRingBufferItem.
	 */
	private SocketRingBuffer m_RingBuffer    = null;
	private SocketChannel    m_Socket        = null;
	private Selector         m_Selector      = null;
	private AtomicInteger    m_ErrorCount    = null;
	/**
	 * Gates both SendData and run. It is cleared when the error count reaches three, and it is set
	 * again by Start or SetSendData(true).
	 */
	private boolean          m_bDoSendData   = true;
	private boolean          m_bThreadKilled = false;
	private boolean          m_bRunning      = false;

	// 생성자
	FSSendSocketThread(SocketChannel sc, SocketRingBuffer sbuff, AtomicInteger errcnt) {
		m_Socket      = sc;
		m_RingBuffer  = sbuff;
		m_ErrorCount  = errcnt;

		try {
			m_Selector = Selector.open();
			// In this class the selector is used only by Stop, to call wakeup.
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		}
		catch (Exception e) {
			e.printStackTrace();
			m_Selector = null;
		}
	}

	//==========================================================================
	// Public Method
	//==========================================================================
	// 데이터를 전송한다
	public int SendData(byte[] data, int nSize) {
		int nResult = 0;

		// Returns 0 without writing when the thread was never started, has been stopped, or the
		// application is closing.
		if (!m_bRunning || Global.g_bWantClose)
			return 0;

		try {
			// 송신이 중지된 상태이면 데이터를 전송하지 않는다
			if (m_bDoSendData && data != null && nSize > 0) {
				// 파일전송 서버에 데이터 송신
				nResult = SocketUtility.Write(m_Socket, data, nSize);

				// The counter is the object passed to the constructor, so failures counted
				// elsewhere through it also count toward the limit. Example: a count of 2 becomes
				// 3 here, and sending stops.
				if (nResult < 0) {
					m_ErrorCount.addAndGet(1);
					VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d, count=%d", nResult, nSize, m_ErrorCount.get()));

					// 에러 발생횟수가 3회 이상이면 송신을 중지한다
					if (m_ErrorCount.get() >= 3)
						m_bDoSendData = false;
				}
				else if (nResult == 0)
					VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d", nResult, nSize));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}

	// 텍스트 메시지를 전송한다
	public void SendMsg(String sMsg) {
		if (Global.g_bWantClose)
			return;

		byte[] buffer = null;
		try {
			// Characters outside US-ASCII are encoded as the replacement byte '?'.
			buffer = sMsg.getBytes("US-ASCII");
		}
		catch(UnsupportedEncodingException e) {}

		if (buffer != null) {
			String sError = "";

			try {
				ByteBuffer bb = ByteBuffer.wrap(buffer, 0, buffer.length);
				// A non-blocking write may send only part of the message, so it is repeated until
				// the whole message has gone.
				int nWrite = 0;
				while (bb.hasRemaining())
					nWrite += m_Socket.write(bb);

				// 데이터 전송량
				if (Global.g_bCheckNetwork)
					SocketUtility.m_ulSentDataSize += (long)nWrite;
				// Returning here skips the error log below, which runs only after one of the four
				// I/O catches has set sError.
				return;
			}
			catch(NotYetConnectedException e) {
				sError = String.format("NotYetConnectedException occurred !!! (%s)", e.toString());
			}
			catch(AsynchronousCloseException e) {
				sError = String.format("AsynchronousCloseException occurred !!! (%s)", e.toString());
			}
			catch(ClosedChannelException e) {
				sError = String.format("ClosedChannelException occurred !!! (%s)", e.toString());
			}
			catch(IOException e) {
				sError = String.format("IOException occurred !!! (%s)", e.toString());
			}
			catch(Exception e) {
				// Other exceptions are only printed to the stack trace, not logged.
				e.printStackTrace();
				return;
			}

			VOALogger.error("FSSendSocketThread", "SendMsg", sError);
		}
	}

	// 데이터 송신 여부를 설정한다
	public void SetSendData(boolean bSend) {
		m_bDoSendData = bSend;
	}

	// 송신 스레드를 실행한다
	public boolean Start() {
		if (m_bRunning)
			return false;

		try {
			m_bThreadKilled = false;
			m_bRunning = true;
			// Re-enables data sends that an earlier run of errors turned off.
			m_bDoSendData = true;
			start();
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 송신 스레드를 종료한다
	public void Stop() {
		m_bRunning = false;
		// Lets a run loop that is blocked in threadWait resume and see the cleared flag.
		if (m_RingBuffer != null)
			m_RingBuffer.threadNotifyAll();

		try {
			if (m_Selector != null)
				m_Selector.wakeup();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		// 스레드가 종료되지 않았으면 3초동안 대기한다
		if (!m_bThreadKilled) {
			try {
				join(3000);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	//==========================================================================
	// Thread Method
	//==========================================================================
	@Override
	public void run() {
		while (m_bRunning && !Global.g_bWantClose) {
			// nResult stays 0 when the queue is empty, sending is off, or an exception occurs, so
			// the loop then calls threadWait. After a positive write it goes straight on to the
			// next block.
			int nResult = 0;
			FSRingBufferItem block = null;

			try {
				// 링버퍼에서 블록을 꺼낸다
				block = (FSRingBufferItem)m_RingBuffer.del(false);
				// The false argument is the flag that, in FSSocketRingBuffer.del, decides whether
				// the item goes back to the pool. With sending off, blocks are still removed and
				// are not written.
				if (m_bDoSendData && block != null) {
					// 파일전송 서버에 데이터 송신
					nResult = SocketUtility.Write(m_Socket, block.data, block.nSize);

					if (nResult < 0) {
						m_ErrorCount.addAndGet(1);
						VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d, count=%d", nResult, block.nSize, m_ErrorCount.get()));

						// 에러 발생횟수가 3회 이상이면 송신을 중지한다
						if (m_ErrorCount.get() >= 3)
							m_bDoSendData = false;
					}
					else if (nResult == 0)
						VOALogger.error("FSSendSocketThread", "run", String.format("Socket send failed (result=%d), size=%d", nResult, block.nSize));

				}
			}
			catch (Exception e) {
				// A failing block is dropped after its stack trace is printed; nResult stays at
				// its last value, so a non-positive result still leads to threadWait.
				e.printStackTrace();
			}

			// 송신 데이터가 없으면 wait()
			if (nResult <= 0)
				m_RingBuffer.threadWait();
		}

		//--------------------------------------------------------------------------------------------
		// 종료
		//--------------------------------------------------------------------------------------------
		m_bThreadKilled = true;

		// 디버그 정보
		if (StartupParam.m_bDebugMode)
			VOALogger.info("FSSendSocketThread", "Thread", "Terminated...");
	}
}
//##############################################################################
