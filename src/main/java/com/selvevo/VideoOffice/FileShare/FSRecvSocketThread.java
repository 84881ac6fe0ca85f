/*
 * Runs a background thread on a file-share socket channel that reads single bytes until it sees
 * the byte 0x09, then idles until it is stopped or the application closes. Start raises the
 * running flag and starts the thread. Stop clears that flag, wakes the selector the constructor
 * registered for reading, and waits up to three seconds for run to end. End of stream or an
 * IOException adds one to the shared error counter and, unless a global close flag is set, posts a
 * message to the media network manager's reconnect handler.
 */
package com.selvevo.VideoOffice.FileShare;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

////////////////////////////////////////////////////////////////////////////////
// 파일전송 수신 스레드
public class FSRecvSocketThread extends Thread {
	//==========================================================================
	public interface FSRecvSocketCallback {
		void onReceived(byte[] buffer, int size);
	}

	private SocketChannel      m_Socket         = null;
	private Selector           m_Selector       = null;
	/**
	 * Counter handed in by the constructor and incremented here on each receive failure, so any
	 * other holder of the same object sees the count.
	 */
	private AtomicInteger      m_ErrorCount     = null;
	private byte[]             m_btRecvBuffer   = null;
	/**
	 * Set true only as the last steps of run; Stop skips its join once this is set.
	 */
	private boolean            m_bThreadKilled  = false;
	private boolean            m_bRunning       = false;
	/**
	 * Capacity of the buffer that run allocates; only its first byte is used while waiting for the
	 * 0x09 byte.
	 */
	private int                m_nRecvDataSize  = 0;

	// 생성자
	FSRecvSocketThread(SocketChannel sc, int nRecvSize, AtomicInteger errcnt) {
		m_Socket         = sc;
		m_nRecvDataSize  = nRecvSize;
		m_ErrorCount     = errcnt;

		try {
			m_Selector = Selector.open();
			// register throws if the channel is in blocking mode; any failure here leaves
			// m_Selector null, and Stop then skips the wakeup.
			m_Socket.register(m_Selector, SelectionKey.OP_READ);
		}
		catch (Exception e) {
			e.printStackTrace();
			m_Selector = null;
		}
	}

	//==========================================================================
	// Public Method
	//==========================================================================
	// Selector 를 리턴한다
	public Selector GetSelector() {
		return m_Selector;
	}

	// 수신 스레드를 실행한다
	public boolean Start() {
		if (m_bRunning)
			return false;

		// A Thread object can be started only once; an exception from start() is caught and
		// reported as false.
		try {
			m_bThreadKilled = false;
			// Raised before start() so the loops in run see it as true from their first check.
			m_bRunning = true;
			start();
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 수신 스레드를 종료하고 자원을 해제한다
	public void Stop() {
		// Clearing the flag lets both loops in run exit at their next check.
		m_bRunning = false;

		try {
			if (m_Selector != null)
				m_Selector.wakeup();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// 스레드가 종료되지 않았으면 3초동안 대기한다
		if (!m_bThreadKilled) {
			try {
				// join waits at most 3000 ms, so Stop can return while run is still going.
				join(3000);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		m_btRecvBuffer = null;
	}

	//==========================================================================
	// Thread Method
	//==========================================================================
	@Override
	public void run() {
		try {
			// 더미 헤더(0x09)를 수신할 때까지 1 byte 씩 읽는다
			m_btRecvBuffer = new byte[m_nRecvDataSize];
			// The ByteBuffer wraps m_btRecvBuffer, so bytes read land in that array at index 0.
			ByteBuffer buffer = ByteBuffer.wrap(m_btRecvBuffer);
			// With limit 1, each read stores at most one byte, at index 0.
			buffer.limit(1);

			while (m_bRunning) {
				// 1 byte 수신
				int nDataSize = m_Socket.read(buffer);

				// 정상 수신
				if (nDataSize == 1) {
					// rewind puts the position back to 0 so the next byte overwrites index 0.
					// Example: bytes 0x05 then 0x09 give one rewind, then a break. A read that
					// returns 0 matches neither branch, and the loop simply reads again.
					if (buffer.get(0) == 0x09)
						break;
					else
						buffer.rewind();
				}
				// 소켓 에러
				else if (nDataSize < 0) {
					// A negative count from SocketChannel.read means end of stream.
					m_ErrorCount.addAndGet(1);
					VOALogger.error("FSRecvSocketThread", "run", String.format("Dummy header receive failed (%d), count=%d", nDataSize, m_ErrorCount.get()));
					if (!Global.g_bWantClose && !Global.g_bConfClose) {
						// 소켓 재접속 시도
						Global.g_pMediaNetManager.m_hFSSocketReconnect.sendEmptyMessage(0);
					}
					// Clearing the flag skips the main loop, so the thread goes straight to its
					// exit steps.
					m_bRunning = false;
					break;
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
			m_ErrorCount.addAndGet(1);
			if (!Global.g_bWantClose && !Global.g_bConfClose) {
				// 소켓 재접속 시도
				Global.g_pMediaNetManager.m_hFSSocketReconnect.sendEmptyMessage(0);
			}
			m_bRunning = false;
		}

		//----------------
		// 메인 루프 ...
		//----------------
		while (m_bRunning && !Global.g_bWantClose) {
			// No bytes are read here; the loop sleeps 1 ms whenever the utility reports the
			// selector readable, and it prints any exception and carries on.
			try {
				// 소켓이 읽기 가능하면 1ms 휴식
				if (SocketUtility.IsSocketReadable(m_Selector))
					Utility.Sleep(1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		//--------------------------------------------------------------------------------------------
		// 종료
		//--------------------------------------------------------------------------------------------
		m_bThreadKilled = true;

		// 디버그 정보
		if (StartupParam.m_bDebugMode)
			VOALogger.info("FSRecvSocketThread", "Thread", "Terminated...");
	}
}
//##############################################################################
