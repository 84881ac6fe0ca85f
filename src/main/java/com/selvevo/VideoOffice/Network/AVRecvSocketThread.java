/*
 * Receives one audio or video media stream from a socket on its own thread and passes each packet
 * to the matching channel view or the media player. Start launches run, which first skips bytes
 * until a 0x09 marker and then loops: read a header code byte, the rest of the header, then a
 * payload of the size the header names, and dispatch it through ProcessAVData. Read failures are
 * counted in an AtomicInteger shared with the creator and lead to reconnect requests on
 * g_pMediaNetManager. Stop clears the running flag, wakes the selector and waits for the loop
 * before dropping the buffers.
 */
package com.selvevo.VideoOffice.Network;

import android.os.Process;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.VideoConfMain;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class AVRecvSocketThread extends Thread {
	private SocketChannel m_Socket = null;
	private Selector m_Selector = null;
	
	/**
	 * Shared with the creator; counts read failures and is reset after the next good packet or a
	 * forced reconnect.
	 */
	private AtomicInteger m_ErrorCount = null;
	
	private ByteBuffer m_RecvByteBuffer = null;
	private ByteBuffer m_HeaderByteBuffer = null;

	private byte[] m_btRecvBuffer = null;
	private byte[] m_btEachBuffer = null;
	
	private byte[] m_btEndianBuff = new byte[4];
	/**
	 * Sized one byte beyond the header layout; run reads each header into it starting at index 0.
	 */
	private byte[] m_btHeaderBuff = null;
	
	private boolean m_bIsVideo = false;
	private boolean m_bThreadKilled = false;
	private boolean m_bRunning = false;
	private long m_dwLastRecvTime = 0;
	
	/**
	 * Capacity of the payload buffer; run grows it when a packet needs more room.
	 */
	private int m_nRecvDataSize = 0;
	
	AVRecvSocketThread(SocketChannel pSocketChannel, boolean bIsVideo, int nRecvDataSize, AtomicInteger ErrorCount)
	{
		int nHeaderSize = AVHeader.AUDIO_HEADER_SIZE;
		if (bIsVideo) nHeaderSize = AVHeader.VIDEO_HEADER_SIZE;
		
		m_Socket = pSocketChannel;
		m_bIsVideo = bIsVideo;
		m_nRecvDataSize = nRecvDataSize;
		m_btHeaderBuff = new byte[nHeaderSize + 1];
		m_HeaderByteBuffer = ByteBuffer.wrap(m_btHeaderBuff);
		m_ErrorCount = ErrorCount;
	
		try {
			m_Selector = Selector.open();
			// SocketChannel.register needs a non-blocking channel; any failure here leaves
			// m_Selector null.
			m_Socket.register(m_Selector, java.nio.channels.SelectionKey.OP_READ);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			m_Selector = null;
		}
	}
	
	public long GetLastRecvTime()
	{
		return m_dwLastRecvTime;
	}
	
	void ProcessAVData(AVHeader AVHdr, int nRecvDataSize)
	{
		VideoConfMain pVideoMain = Global.g_pVideoMain;
		if (pVideoMain == null) return;
		
		int	nTextSockH = AVHdr.nTextSockH;
		ChannelView pChannelView;
		
		if (AVHdr.cPackDef1 == AVHeader.AUDIO_HEADER_CODE)
		{
			// The audio payload packs cPacketCount blocks, each led by a one-byte length, so a
			// single block is at most 255 bytes.
			int totalPacket = AVHdr.cPacketCount;
			int nLength = 0;
			int index = AVHdr.cIndex;
			long stamp = AVHdr.lTimeStamp;
			int nOffset = 0;
			AVHdr.cPacketCount = 1;
			for (int i = 0; i < totalPacket; i++) 
			{
				// Each earlier block is stamped 20 units before the next; with 3 blocks and stamp
				// 1000 they get 960, 980 and 1000.
				AVHdr.lTimeStamp = stamp - ((totalPacket - 1 - i) * 20);
				nLength = m_btRecvBuffer[nOffset++]  & 0x000000FF;
				
				if (nLength <= 0 || nLength >= m_nRecvDataSize) continue;
				
				if ( nOffset + nLength > nRecvDataSize )
					continue;   //수신 크기를 넘는 블록은 건너뛴다.
				System.arraycopy(m_btRecvBuffer, nOffset, m_btEachBuffer, 0, nLength);
				AVHdr.nDataSize = nLength;
				nOffset += nLength;
				
				// Index 0 or 255 routes the block to the media player; indexes 1 to 254 go to the
				// channel view keyed by nTextSockH.
				if (index <= 0 || index >= 255)
				{
					if (Global.g_pMediaPlayer != null)
					{
						Global.g_pMediaPlayer.OnRemoteAudioData(m_btEachBuffer, AVHdr.nDataSize, AVHdr, totalPacket);
					}
				}
				else
				{
					pChannelView = (ChannelView)Global.g_pVideoMain.GetChannelView(nTextSockH);
					if (pChannelView != null)
					{
						pChannelView.OnRemoteAudioData(m_btEachBuffer, AVHdr.nDataSize, AVHdr, totalPacket);
					}
				}
			}
		}
		else if (AVHdr.cPackDef1 == AVHeader.VIDEO_HEADER_CODE)
		{
			pChannelView = (ChannelView)pVideoMain.GetChannelView(nTextSockH);
			if (pChannelView != null)
			{
				// Video is delivered only to views whose video index is below g_nMaxVideoCount.
				if (pChannelView.GetVideoIndex() < Global.g_nMaxVideoCount) pChannelView.OnRemoteVideoData(m_btRecvBuffer, AVHdr.nDataSize, AVHdr);
			}
		}
		else if (AVHdr.cPackDef1 == AVHeader.MEDIA_HEADER_CODE)
		{
			if (Global.g_pMediaPlayer != null)
			{
				Global.g_pMediaPlayer.OnRemoteVideoData(m_btRecvBuffer, AVHdr.nDataSize, AVHdr);
			}
		}
	}
	
	public boolean Start()
	{
		// Refused while running; a thread that has already run cannot start again, so start throws
		// and the catch returns false.
		if (m_bRunning) return false;
		
		try
		{
			if (m_ErrorCount != null) m_ErrorCount.set(0);
			m_dwLastRecvTime = Global.GetTickCount();
			m_bThreadKilled = false;
			m_bRunning = true;
			this.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public void Stop()
	{
		m_bRunning = false;

		try {
			// Wakes any thread blocked in a select on m_Selector so the loop can notice the
			// cleared flag.
			if (m_Selector != null) m_Selector.wakeup();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// run sets m_bThreadKilled when it exits, so the join is skipped once the loop has ended;
		// otherwise this waits at most 3000 ms.
		if (!m_bThreadKilled) {
			try {
				this.join(3000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		m_HeaderByteBuffer = null;
		m_RecvByteBuffer = null;
		
		m_btRecvBuffer = null;
		m_btEachBuffer = null;
		m_btHeaderBuff = null;
		m_btEndianBuff = null;
	}
	
	public void run()
	{
		// Audio receive threads get urgent-audio scheduling priority when the global switch is on.
		if (Global.g_bChangeThreadPrioty && !m_bIsVideo) Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		AVHeader		AVHdr = new AVHeader(m_bIsVideo);
		int nHeaderSize = AVHeader.AUDIO_HEADER_SIZE;
		if (m_bIsVideo) nHeaderSize = AVHeader.VIDEO_HEADER_SIZE;
		
		int nLen = 0;
		int nRecvDataLength = 0;
		int nReceivedHeaderDataLength = 0;
		
		try
		{
			m_btRecvBuffer = new byte[m_nRecvDataSize];
			m_btEachBuffer = new byte[m_nRecvDataSize];
			
			m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);
			// A one-byte limit makes each read return at most a single byte while searching for
			// the marker.
			m_RecvByteBuffer.limit(1);
			
			// 0x09 더미 바이트를 받을 때까지 1바이트씩 먼저 읽어낸다.
			while (m_bRunning)
			{
				nLen = m_Socket.read(m_RecvByteBuffer);

				if (nLen == 1)
				{
					if (m_RecvByteBuffer.get(0) == 0x09)
					{
						break;
					}
					
					// A non-marker byte is dropped by rewinding to position 0; the limit stays at
					// 1.
					m_RecvByteBuffer.rewind();
					continue;
				}
				else if (nLen < 0)
				{
					// A negative count means the peer closed the stream: the error is counted, a
					// reconnect is requested unless the conference is closing, and the main loop
					// is never entered.
					m_ErrorCount.addAndGet(1);
					VOALogger.error("AVRecvSocketThread", "run",
							String.format("Dummy header receive failed (%d), count=%d", nLen, m_ErrorCount.get()));
					
					if (!Global.g_bWantClose && !Global.g_bConfClose)
					{
						if (m_bIsVideo)
						{
							Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, true);
						}
						else
						{
							Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, true);
						}
					}
					
					m_bRunning = false;
					break;
				}
				else
				{
					// Zero bytes means nothing is available yet on the non-blocking channel, so
					// pause briefly and poll again.
					Utility.Sleep(this, 1);
					continue;
				}
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
    					
		while (m_bRunning)
		{
			if (Global.g_bWantClose || Global.g_bConfClose)
			{
				break;
			}
			
			try {
				if (SocketUtility.IsSocketReadable(m_Selector))
				{
					// Reads the code byte into m_btHeaderBuff[0]; any byte that is not one of the
					// three header codes is skipped, one per pass.
					nReceivedHeaderDataLength = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 0, 1, 0);
					if ((nReceivedHeaderDataLength == 1) && 
						((m_btHeaderBuff[0] == AVHeader.MEDIA_HEADER_CODE || 
						 m_btHeaderBuff[0] == AVHeader.VIDEO_HEADER_CODE || 
						 m_btHeaderBuff[0] == AVHeader.AUDIO_HEADER_CODE)))
					{
						// The remaining header bytes follow the code: 17 for video, 15 for audio.
						nRecvDataLength = nHeaderSize - 1;
						nReceivedHeaderDataLength = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 1, nRecvDataLength, 0);

						if (nReceivedHeaderDataLength == nRecvDataLength)
						{
							//Convert Network Packet To AVHeader Variable
							AVHeader.splitHeader(AVHdr, m_btHeaderBuff, m_btEndianBuff, m_bIsVideo);
							int nDataSize = AVHdr.nDataSize;
							// Any complete header counts as activity for GetLastRecvTime, even if
							// the packet is rejected afterwards.
							m_dwLastRecvTime = Global.GetTickCount();
							if (nDataSize <= 0)
							{
								VOALogger.error("AVRecvSocketThread", "run",
										String.format("[%s] Invalid packet header (TextSockH: %d, HdrDef1: 0x%02X, nDataSize: %d)",
												m_bIsVideo? "V" : "A", AVHdr.nTextSockH, m_btHeaderBuff[0], nDataSize));
								continue;
							}
							else if (m_bIsVideo)
							{
								if (AVHdr.cFrameType < 0 || AVHdr.nHeight < 0 || AVHdr.nWidth < 0)
								{
									continue;
								}
								
								//긴쪽은 1920을 초과할 수 없다.!!!
								if (AVHdr.nWidth > AVHdr.nHeight && AVHdr.nWidth > 1920) continue;
								if (AVHdr.nWidth < AVHdr.nHeight && AVHdr.nHeight > 1920) continue;
								
								// Payloads over the decoder buffer limit are rejected before any
								// allocation.
								if (nDataSize > Define.MAX_DEC_VIDEO_BUFFER_SIZE)
								{
									continue;
								}
							}

							// Grows the payload buffer to one byte more than the packet, so 4000
							// bytes facing a 5000-byte packet becomes 5001, which passes the
							// strict length check below.
							if (m_nRecvDataSize <= nDataSize)
							{
								m_nRecvDataSize = nDataSize + 1;
								m_RecvByteBuffer = null;
								m_btRecvBuffer = null;
								try
								{
									m_btRecvBuffer = new byte[m_nRecvDataSize];
									m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);	
								}
								catch (Exception | OutOfMemoryError e)
								{
									m_nRecvDataSize = 0;
									continue;
								}
							}

							if ((nDataSize > 0) && (nDataSize < m_btRecvBuffer.length))
							{
								nReceivedHeaderDataLength = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_RecvByteBuffer, nDataSize, 0);
								if (nReceivedHeaderDataLength == nDataSize)
								{
									ProcessAVData(AVHdr, nDataSize);

									// The first good packet after failures calls the reconnect
									// routine with false as its first argument and clears the
									// counter, so this happens once per run of failures.
									if (m_ErrorCount.get() > 0)
									{
										if (m_bIsVideo)
										{
											Global.g_pMediaNetManager.VideoSocketReconnect(false, 0, true);
										}
										else
										{
											Global.g_pMediaNetManager.AudioSocketReconnect(false, 0, true);
										}
										m_ErrorCount.set(0);
									}
								}
								else
								{
									VOALogger.error("AVRecvSocketThread", "run",
											String.format("[%s] Data read failed (size: %d != %d )", m_bIsVideo? "V" : "A", nReceivedHeaderDataLength, nDataSize));
								}
							}
						}
						else
						{
							VOALogger.error("AVRecvSocketThread", "run",
									String.format("[%s] Header read failed (size: %d != %d )", m_bIsVideo? "V" : "A", nReceivedHeaderDataLength, nRecvDataLength));
						}
					}

					// nReceivedHeaderDataLength holds the result of whichever read ran last, so a
					// failed read of the code byte, the header rest or the payload all reach this
					// branch.
					if (nReceivedHeaderDataLength <= 0)
					{
						m_ErrorCount.addAndGet(1);
						VOALogger.error("AVRecvSocketThread", "run",
								String.format("[%s] Socket receive failed. (read=%d, count=%d)", m_bIsVideo? "V" : "A", nReceivedHeaderDataLength, m_ErrorCount.get()));

						if (Global.g_bWantClose || Global.g_bConfClose)
						{
							break;
						}

						// The 11th failure without a good packet in between forces a reconnect
						// with (true, 0, true) and restarts the count; earlier failures call it
						// with 30000 and false.
						if (m_ErrorCount.get() > 10)
						{						
							VOALogger.error("AVRecvSocketThread", "run",
									String.format("[%s] Socket receive failed. Restart... (read=%d, count=%d)", m_bIsVideo? "V" : "A", nReceivedHeaderDataLength, m_ErrorCount.get()));
							m_ErrorCount.set(0);
							if (m_bIsVideo)
							{
								Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, true);
							}
							else
							{
								Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, true);
							}
							continue;
						}

						if (m_bIsVideo)
						{
							Global.g_pMediaNetManager.VideoSocketReconnect(true, 30000, false);
						}
						else
						{
							Global.g_pMediaNetManager.AudioSocketReconnect(true, 30000, false);
						}
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		m_bThreadKilled = true;
		if (StartupParam.m_bDebugMode)
		{
			VOALogger.error("AVRecvSocketThread", "Thread", m_bIsVideo ? "[V] Terminated..." : "[A] Terminated...");
		}
		
	}
}
