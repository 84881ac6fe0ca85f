/*
 * Runs a tab-delimited text command channel over a SocketChannel with three threads. This thread
 * reads socket bytes into m_btRecvQueue and moves each tab-terminated command into
 * m_RecvCmdRingBuffer. m_RecvPrcsThread takes those items and passes each tab-separated token to
 * PacketManager.doCommand, while m_SendPrcsThread drains the PacketManager command buffer and
 * writes each item to the socket. Start launches all three threads, and Stop clears m_bRunning,
 * breaks their waits and joins each one. Read and send failures share m_ErrorCount, which a
 * successful read resets; once it passes ten it sets Global.g_bWantClose, ending every loop, and
 * asks the activity for a restart dialog.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videooffice.standard.R;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

public class CmdSocketThread extends Thread {
	private VideoOfficeActivity m_ActivityMain = null;

	private SocketChannel m_Socket = null;
	private Selector m_Selector = null;
	private CmdSocketRingBuffer m_SendSocketBuffer = null;
	private CmdSocketRingBuffer m_RecvCmdRingBuffer = null;
	private PacketManager m_PacketManager = null;

	private AtomicInteger m_ErrorCount = null;	// 에러 카운트
	private Queue<Byte> m_btRecvQueue = null;	// 수신 데이터를 임시 저장할 큐

	private boolean m_bRunning = false;			// 스레드 실행 플래그
	private boolean m_bDoSendData = true;		// 전송 패킷 처리 여부 플래그
	/**
	 * Each loop sets its flag on exit, so Stop skips joining a thread that has already finished.
	 */
	private boolean m_bThreadKilled = false;
	private boolean m_bSendThreadKilled = false;
	private boolean m_bRecvThreadKilled = false;

	/**
	 * Tick of the last complete command received; Start seeds it so IsSocketTimeout does not
	 * report a timeout at once.
	 */
	private long m_dwLastRecvTime = 0;			// 마지막 수신 데이터 시간

	public CmdSocketThread(VideoOfficeActivity Activity, SocketChannel SocketCH) {
		m_ActivityMain = Activity;
		m_Socket = SocketCH;

		m_SendSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();
		m_PacketManager = PacketManager.getInstance();
		m_ErrorCount = new AtomicInteger(0);
		// Items of 128 bytes with 64 pooled, so commands shorter than 128 bytes need no
		// allocation.
		m_RecvCmdRingBuffer = new CmdSocketRingBuffer(128, 64, 0);
		m_btRecvQueue = new LinkedList<Byte>();

		try {
			// If opening or registering fails, the exception is printed and m_Selector is left
			// null.
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_READ);
		}
		catch (Exception e) {
			e.printStackTrace();
			m_Selector = null;
		}
	}

	private void showConnectFail(int err_no) {
		if (m_ActivityMain != null) {
			m_ActivityMain.m_hShowNetworkCrashRestartDialog.sendEmptyMessage(0);
		}
	}

	/**
	 * Partial reads do not refresh the timestamp, so only complete commands keep the socket from
	 * timing out.
	 */
	public boolean IsSocketTimeout() {
		long dwCurrentTime = Global.GetTickCount();
		
		if ( dwCurrentTime - m_dwLastRecvTime > Define.DEFAULT_MAIN_SOCKET_TIMEOUT ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the bytes read in this pass, or 0 when nothing was readable, the read failed or an
	 * exception was printed; run counts any 0 as an error.
	 */
	int RecvProcess() {
		int nReadTotalBytes = 0;

		try {
			if (SocketUtility.IsSocketReadable(m_Selector)) {
				int nReadBytes = SocketUtility.ReadCommand(m_Socket, m_btRecvQueue);

				if (nReadBytes <= 0) {  // Socket read error!!!
					return 0;
				}

				if (Global.g_bCheckNetwork) {
					// Update received data count
					if (nReadBytes > 0) {
						SocketUtility.m_ulRecvDataSize += nReadBytes;
					}
				}

				byte[] btCommand = null;
				String strMessage = null;
				int nSize = 0;

				// A partial command without a tab stays queued until a later read completes it.
				if (m_btRecvQueue.contains(Byte.valueOf((byte) '\t'))) {
					// One byte spare; the copy stops at the queued tab.
					btCommand = new byte[m_btRecvQueue.size() + 1];

					// Copy data up to the first tab separator
					int i = 0;
					// Bytes after the first tab stay in the queue for the next read.
					while (!m_btRecvQueue.isEmpty()) {
						btCommand[i] = m_btRecvQueue.poll();
						if (btCommand[i] == '\t') {
							nSize = i;
							break;
						}
						i++;
					}
				}


				// nSize of 0 covers both no tab queued and a leading tab; neither queues a command.
				if (nSize > 0 && btCommand != null) {
					// Queue the command for processing
					{
						// The trailing tab is left out, so the stored item holds only the command
						// text.
						strMessage = new String(btCommand, 0, nSize, "US-ASCII");

						if (m_RecvCmdRingBuffer != null) {
							m_RecvCmdRingBuffer.add(strMessage.getBytes(), strMessage.length(), true);
						}

						m_dwLastRecvTime = Global.GetTickCount();
					}
				}

				// One command per pass: after reading A\tB\t, B stays queued until more bytes
				// arrive, since an empty or failed read returns before extraction.
				nReadTotalBytes = nReadBytes;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nReadTotalBytes;
	}

	/**
	 * Writes on the calling thread without going through the send buffer; returns the result of
	 * SocketUtility.Write, or 0 for a null command, a null socket or a printed exception.
	 */
	public int SendCommandDirect(String strCommand) {

		int nResult = 0;

		try {
			if (strCommand != null && m_Socket != null) {
				byte[] btMessage = strCommand.getBytes("US-ASCII");
				nResult = SocketUtility.Write(m_Socket, btMessage, btMessage.length);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nResult;
	}

	

	/**
	 * Flags are reset before any thread starts because each loop tests m_bRunning on entry; a
	 * Thread can be started only once, so Start after Stop throws inside the try and returns
	 * false.
	 */
	public boolean Start() {
		if (StartupParam.m_bDebugMode) {
			VOALogger.info("CmdSocketThread", "Start", "Start...");
		}

		if (m_bRunning) {
			return false;
		}

		try {
			// Initialize
			m_bSendThreadKilled = false;
			m_bRecvThreadKilled = false;
			m_bThreadKilled = false;
			m_bRunning = true;
			m_bDoSendData = true;
			m_dwLastRecvTime = Global.GetTickCount();

			// Start thread
			m_SendPrcsThread.start();
			m_RecvPrcsThread.start();
			start();
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The flag is cleared before the waits are broken so that each woken loop sees it and exits;
	 * each join waits at most 3000 ms, so Stop can return while a thread is still running.
	 */
	public void Stop() {
		if (StartupParam.m_bDebugMode) {
			VOALogger.info("CmdSocketThread", "Stop", "Stop...");
		}

		// Clear running flag
		m_bRunning = false;

		// Wakeup thread
		if (m_SendSocketBuffer != null) {
			m_SendSocketBuffer.threadNotifyAll();
		}

		if (m_RecvCmdRingBuffer != null) {
			m_RecvCmdRingBuffer.threadNotifyAll();
		}

		try {
			// Wakeup thread
			if (m_Selector != null) {
				m_Selector.wakeup();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Wait for terminating
		if (!m_bThreadKilled) {
			try {
				join(3000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!m_bSendThreadKilled) {
			try {
				m_SendPrcsThread.join(3000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!m_bRecvThreadKilled) {
			try {
				m_RecvPrcsThread.join(3000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scans from nToPos-1 down to 0 for the last tab and returns its index, or -1 if there is
	 * none; e.g. for a\tb\tc with nToPos 5 it returns 3.
	 */
	int reverseFindEndOfHeader(byte[] byte_array, int nToPos) {
		for (int i = (nToPos-1); i > -1; i--) {
			if (byte_array[i] == '\t') {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void run() {
		int nRetValue = 0;

		while (m_bRunning && !Global.g_bWantClose) {
			nRetValue = RecvProcess();

			if (nRetValue <= 0) {
				m_ErrorCount.addAndGet(1);
				VOALogger.error("CmdSocketThread", "run", String.format("Socket receive failed (%d), count=%d", nRetValue, m_ErrorCount.get()));
			} else {
				m_ErrorCount.set(0);
			}

			// Send failures add to the same counter, so eleven failures in all since the last good
			// read end the session.
			if (m_ErrorCount.get() > 10) {
				m_ErrorCount.set(0);

				Global.g_bWantClose = true;
				showConnectFail(R.string.err_msg_network_message);
			}
		}

		m_bThreadKilled = true;

		if (StartupParam.m_bDebugMode) {
			VOALogger.error("CmdSocketThread", "RecvThread", "Terminated...");
		}
	}
	
	private Thread m_RecvPrcsThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (m_bRunning && !Global.g_bWantClose) {
				// The item is not put back in the pool, so a concurrent add cannot overwrite its
				// bytes while they are decoded.
				CmdRingBufferItem recvCmd = (CmdRingBufferItem) m_RecvCmdRingBuffer.del(false);

				if (recvCmd != null) {
					try {
						int i = 0, nTokenCount = 0;
						int nResult = 0;
						String strRecvCmd = null;
						StringTokenizer stTokenizer = null;
						
						strRecvCmd = new String(recvCmd.data, 0, recvCmd.nSize);
						stTokenizer = new StringTokenizer(strRecvCmd, "\t");
						
						nTokenCount = stTokenizer.countTokens();
						
						while (i < nTokenCount) {
							String strCommand = stTokenizer.nextToken();
							nResult = m_PacketManager.doCommand(strCommand);
							
							// A positive doCommand result pauses this worker through Utility.Sleep
							// before the next token.
							if (nResult > 0) {
								Utility.Sleep(nResult);	
							}

							i++;
						}						
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Waits only when the buffer was empty; RecvProcess adds with notify set to
					// wake it.
					m_RecvCmdRingBuffer.threadWait();
				}
			}

			m_bRecvThreadKilled = true;

			if (StartupParam.m_bDebugMode) {
				VOALogger.error("CmdSocketThread", "RecvPrcsThread", "Terminated...");
			}
		}
	});
	
	private Thread m_SendPrcsThread = new Thread(new Runnable() {
		@Override
		public void run() {
			while (m_bRunning && !Global.g_bWantClose) {
				CmdRingBufferItem ri = (CmdRingBufferItem) m_SendSocketBuffer.del(false);

				// Once m_bDoSendData is false, each pass still removes an item but skips writing
				// it and waits.
				if (m_bDoSendData && ri != null) {
					int nWrite = SocketUtility.Write(m_Socket, ri.data, ri.nSize);

					// A short write also counts as a failure; five failures in the shared counter
					// stop all further writes.
					if (nWrite < 0 || nWrite != ri.nSize) {
						m_ErrorCount.addAndGet(1);
						VOALogger.error("CmdSocketThread", "SendProcess", String.format("Socket send failed (%d), count=%d", nWrite, m_ErrorCount.get()));

						if (m_ErrorCount.get() >= 5) {
							m_bDoSendData = false;
						}
					}
				} else {
					m_SendSocketBuffer.threadWait();
				}
			}

			m_bSendThreadKilled = true;

			if (StartupParam.m_bDebugMode) {
				VOALogger.error("CmdSocketThread", "SendThread", "Terminated...");
			}
		}
	});

}
