/*
 * Runs a loop on its own thread that reads desktop-share packets from a socket channel and hands
 * each one to a callback or a ring buffer. Each packet starts with a header that is checked for a
 * two-byte magic value and parsed by DSPacket.splitHeader. Image packets then carry one or more
 * 11-byte sub-headers, each followed by image data; other commands carry one block of dwDataSize
 * bytes. Start launches the loop, and Stop ends it by waking the selector and waiting up to three
 * seconds. Repeated read failures end the loop and post a reconnect request.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketRingBuffer;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class DSRecvSocketThread extends Thread {
	/**
	 * Static, so it applies to every instance: when true and a callback is set, data goes to the
	 * callback instead of the ring buffer.
	 */
	public static boolean	m_bRecvDataDirectPrcs	= true;

	private SocketRingBuffer	m_RingBuffer 		= null;
	private SocketChannel	m_Socket 				= null;
	private Selector 		m_Selector			= null;
	private AtomicInteger	m_ErrorCount	= null;
	
	// For Receve data to direct process.
	private DSRecvSocketCallback	m_Callback = null;
	
	private ByteBuffer	m_RecvByteBuffer		= null;
	private ByteBuffer	m_HeaderByteBuffer	= null;
	private byte[] 	m_btRecvBuffer 			= null;
	private byte[] 	m_btEndianBuff			= new byte[4];
	private byte[] 	m_btHeaderBuff			= null;
	private byte[] 	m_btImgHeaderBuff		= null;
	
	private boolean m_bThreadKilled			= false;
	private boolean	m_bRunning 					= false;
	
	/**
	 * Never changed in this class; both timeouts are passed as they are to every ReadTimeout call.
	 */
	private short			m_usHeaderReadTimeout = 0;
	private short			m_usDataReadTimeout		= 0;
	private long			m_nRecvDataSize				= 0;
	
	
	DSRecvSocketThread(SocketChannel sock, int nRecvDataSize, SocketRingBuffer ringBuffer, AtomicInteger errCount)
	{
		m_Socket 					= sock;
		m_nRecvDataSize		= (long)nRecvDataSize;
		// Sized from HEADER_SIZE at construction, so the header layout must be chosen before the
		// thread is created.
		m_btHeaderBuff		= new byte[DSPacket.HEADER_SIZE + 1];
		m_HeaderByteBuffer	= ByteBuffer.wrap(m_btHeaderBuff);
		m_btImgHeaderBuff = new byte[12];
		m_btRecvBuffer		= new byte[(int)m_nRecvDataSize];
		m_RecvByteBuffer	= ByteBuffer.wrap(m_btRecvBuffer);
		
		m_RingBuffer			= ringBuffer;
		m_ErrorCount 			= errCount;
		
		try
		{
			// register needs a non-blocking channel; if it or Selector.open throws, m_Selector
			// stays null.
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_READ);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_Selector	= null;
		}
	}
	
	
	public boolean Start()
	{
		// m_bRunning is not cleared when run ends, so a second Start on the same object returns
		// false.
		if(m_bRunning == true) 
			return false;
		
		try
		{
			m_bThreadKilled = false;
			m_bRunning = true;
			start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	public void Stop()
	{
		// Clearing the flag ends the loop at its next check, and wakeup frees a blocked select so
		// that check comes promptly.
		m_bRunning = false;
		
		try
		{
			if(m_Selector != null)
				m_Selector.wakeup();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(!m_bThreadKilled)
		{
			try
			{
				// Skipped if run has already finished; otherwise waits at most three seconds, then
				// releases the buffers either way.
				join(3*1000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		m_HeaderByteBuffer	= null;
		m_RecvByteBuffer		= null;
		m_btRecvBuffer			= null;
		m_btHeaderBuff			= null;
		m_btEndianBuff			= null;
	}
	
	
	public void run()
	{
		int nReadSize						= 0;
		int nOneImageDataSize		= 0;
		long nTotalImageDataSize	= 0;
		int nDataOffset					= 0;
		int nDataInvalidCount		= 1;
		DSPacket pktHeader       = new DSPacket();
		DSImagePacket imageheader = new DSImagePacket();
		short usRealDataSize		= DSPacket.HEADER_SIZE;
		
		while(m_bRunning && !Global.g_bWantClose)
		{
			try
			{
				if (!SocketUtility.IsSocketReadable(m_Selector))
					continue;
				
				// Read magic data.
				nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 0, 1, m_usHeaderReadTimeout);
				// The second magic byte is read only when the first read returned one byte, so
				// nReadSize holds whichever read ran last.
				if(nReadSize == 1)
					nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 1, 1, m_usHeaderReadTimeout);
				
				// On a mismatch the two bytes are dropped and the next pass reads two fresh ones.
				// The error is logged once, and logging resumes only after a valid packet.
				if(nReadSize != 1 || m_btHeaderBuff[0] != (byte)0x12 || ((0x000000FF & ((int)m_btHeaderBuff[1])) != 0xFF))
				{
					if(nDataInvalidCount == 1) {
						VOALogger.error("DSRecvSocketThread", "run", 
								String.format("Invalid packet header (HdrDef1: 0x%02X%02X)", 
										m_btHeaderBuff[0], m_btHeaderBuff[1]));
						nDataInvalidCount = 0;
					}
				}
				else
				{
					// Read remain header data.
					nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_HeaderByteBuffer, 2, usRealDataSize - 2, m_usHeaderReadTimeout);
					if(nReadSize == usRealDataSize - 2)
					{
						// Parse header data.
						DSPacket.splitHeader(pktHeader, m_btHeaderBuff, m_btEndianBuff);
										
						nTotalImageDataSize	= pktHeader.dwDataSize;
						// Commands outside 0 to 7 and user types outside 0 to 2 are skipped
						// without reading their payload.
						if(pktHeader.btCommand < DSPacket.DS_CMD_GARBAGE || pktHeader.btCommand > DSPacket.DS_CMD_TEXT ||
								pktHeader.btUserType < 0 || pktHeader.btUserType > DSPacket.DS_USERTYPE_VIEWMODE ) {
							continue;
						}
						
						if (pktHeader.btCommand == DSPacket.DS_CMD_IMAGE && (pktHeader.btImgType != DSPacket.DS_IMGTYPE_JPG && pktHeader.btImgType != DSPacket.DS_IMGTYPE_GIF) ) {
							continue;
						}
						
						// Set image data buffer size. (Increase only)
						if(pktHeader.btCommand == DSPacket.DS_CMD_IMAGE && pktHeader.btImgType == DSPacket.DS_IMGTYPE_JPG) {
							if(m_nRecvDataSize < ( nTotalImageDataSize + DSPacket.JPG_HEADER_SIZE )  ) {
								m_nRecvDataSize = ( nTotalImageDataSize + DSPacket.JPG_HEADER_SIZE + 1 ) ;
								m_btRecvBuffer = null;
								m_RecvByteBuffer = null;
								try {
									m_btRecvBuffer 	 = new byte[(int)m_nRecvDataSize];
									m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);
								}catch(Exception | OutOfMemoryError ex) {
									m_nRecvDataSize = 0;
									continue;
								}
							}
						}
						else if(m_nRecvDataSize <= nTotalImageDataSize) {
							m_nRecvDataSize = (nTotalImageDataSize + 1);
							m_btRecvBuffer = null;
							m_RecvByteBuffer = null;
							try {
								m_btRecvBuffer		= new byte[(int)m_nRecvDataSize];
								m_RecvByteBuffer = ByteBuffer.wrap(m_btRecvBuffer);
							}catch(Exception | OutOfMemoryError ex) {
								m_nRecvDataSize = 0;
								continue;
							}
						}
						
						// Reading and Adding data.
						if(nTotalImageDataSize > 0 && nTotalImageDataSize < m_btRecvBuffer.length) 
						{
							nDataOffset		= 0;
							if(pktHeader.btCommand == DSPacket.DS_CMD_IMAGE) 
							{
								while(true) {
									// Image sub-header is read without its last byte.
									nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btImgHeaderBuff, 11, m_usHeaderReadTimeout);
									if(nReadSize != 11) {
										nOneImageDataSize = 0;
										break;
									}
									// nDataOffset counts sub-header and image bytes alike, so
									// dwDataSize must include each 11-byte sub-header: one
									// 5000-byte image gives 5011.
									nDataOffset += nReadSize;
									
									DSImagePacket.splitHeader(imageheader, m_btImgHeaderBuff, m_btEndianBuff);
									
									nOneImageDataSize = (int)imageheader.nSize;
									// An image with no size, a size larger than the whole payload,
									// or no width or height ends the loop.
									if(nOneImageDataSize <= 0 || nOneImageDataSize > nTotalImageDataSize || imageheader.usWidth <= 0 || imageheader.usHeight <= 0)
									{
										VOALogger.error("DSRecvSocketThread", "run",
												String.format("Invalid image  data size (size: %d)", nOneImageDataSize) );
										break;
									}
									
									if(pktHeader.btImgType == DSPacket.DS_IMGTYPE_JPG) {
										// JPEG data goes after the first 623 bytes, which this
										// loop never writes, and is delivered with that prefix
										// included.
										nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_RecvByteBuffer, DSPacket.JPG_HEADER_SIZE, nOneImageDataSize, m_usDataReadTimeout);
										if (nReadSize == nOneImageDataSize)
										{
											nDataOffset += nReadSize;
										}
										else
										{
											VOALogger.error("DSRecvSocketThread", "run",
													String.format("Image read failed (size: %d != %d )", nReadSize, nOneImageDataSize) );
											break;
										}
									}
									else {
										nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btRecvBuffer, nOneImageDataSize, m_usDataReadTimeout);
										if (nReadSize == nOneImageDataSize)
										{
											nDataOffset += nReadSize;
										}
										else
										{
											VOALogger.error("DSRecvSocketThread", "run",
													String.format("Image read failed (size: %d != %d )", nReadSize, nOneImageDataSize) );
											break;
										}
									}
									
									
									// If it is reached end of data, set reflash parameter.
									if(nDataOffset >= nTotalImageDataSize) {
										// Set reflash flag.
										pktHeader.bReflesh = true;
										// The image that reaches dwDataSize is delivered with
										// bReflesh true and ends the loop, while earlier ones go
										// with false. Delivery goes to the callback if direct
										// processing is on and a callback is set, else to the ring
										// buffer if present. Each image overwrites the previous
										// one in the buffer.
										if(m_bRecvDataDirectPrcs && m_Callback != null)
											if(pktHeader.btImgType == DSPacket.DS_IMGTYPE_JPG) {
												m_Callback.onReceived(m_btRecvBuffer, nOneImageDataSize+DSPacket.JPG_HEADER_SIZE, pktHeader, imageheader);
											}
											else {
												m_Callback.onReceived(m_btRecvBuffer, nOneImageDataSize, pktHeader, imageheader);
											}
										else if(m_RingBuffer != null)
											if(pktHeader.btImgType == DSPacket.DS_IMGTYPE_JPG) {
												m_RingBuffer.add(m_btRecvBuffer, nOneImageDataSize+DSPacket.JPG_HEADER_SIZE, pktHeader, imageheader, false);
											}
											else {
												m_RingBuffer.add(m_btRecvBuffer, nOneImageDataSize, pktHeader, imageheader, false);
											}
										
										break;
									}
									else {
										pktHeader.bReflesh = false;
										if(m_bRecvDataDirectPrcs && m_Callback != null)
											if(pktHeader.btImgType == DSPacket.DS_IMGTYPE_JPG) {
												m_Callback.onReceived(m_btRecvBuffer, nOneImageDataSize+DSPacket.JPG_HEADER_SIZE, pktHeader, imageheader);
											}
											else {
												m_Callback.onReceived(m_btRecvBuffer, nOneImageDataSize, pktHeader, imageheader);
											}
										else if(m_RingBuffer != null) {
											if(pktHeader.btImgType == DSPacket.DS_IMGTYPE_JPG) {
												m_RingBuffer.add(m_btRecvBuffer, nOneImageDataSize+DSPacket.JPG_HEADER_SIZE, pktHeader, imageheader, false);
											}
											else {
												m_RingBuffer.add(m_btRecvBuffer, nOneImageDataSize, pktHeader, imageheader, false);
											}
										}
									}
								}
							}
							else
							{
								// Non-image payloads are read whole and delivered only if every
								// byte arrived.
								nReadSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btRecvBuffer, (int)nTotalImageDataSize, m_usDataReadTimeout);
								if (nReadSize == nTotalImageDataSize)
								{
									if(m_bRecvDataDirectPrcs && m_Callback != null)
										m_Callback.onReceived(m_btRecvBuffer, (int)nTotalImageDataSize, pktHeader, null);
									else if(m_RingBuffer != null)
										m_RingBuffer.add(m_btRecvBuffer, (int)nTotalImageDataSize, pktHeader, false);
								}
							}
						}
						// Data is None.
						else if (pktHeader.btCommand == DSPacket.DS_CMD_KEYBOARD || pktHeader.btCommand == DSPacket.DS_CMD_MOUSE || pktHeader.btCommand == DSPacket.DS_CMD_CURSOR) {
							// With no payload, keyboard, mouse and cursor packets are delivered as
							// a header alone with null data.
							if (m_bRecvDataDirectPrcs && m_Callback != null)
								m_Callback.onReceived(null, 0, pktHeader, null);
							else if (m_RingBuffer != null)
								m_RingBuffer.add(null, 0, pktHeader, false);
						}
						
						m_btRecvBuffer[0]		= 0;
						
						nDataInvalidCount = 1;
					}
				}
			
				// Only the last read counts: a zero or negative result adds one failure to the
				// counter passed in at construction.
				if(nReadSize <= 0)
					m_ErrorCount.addAndGet(1);
					
				// After more than 10 failures the counter is reset, a reconnect message is posted
				// unless the app is closing, and the loop exits.
				if(m_ErrorCount.get() > 10)
				{
					VOALogger.error("DSRecvSocketThread", "run", 
							String.format("Socket receive failed (%d), count=%d", nReadSize, m_ErrorCount.get()));
					
					m_ErrorCount.set(0);
					
					if(!Global.g_bWantClose && Global.g_pDesktopShareSidebar != null)
						Global.g_pDesktopShareSidebar.m_hDSSocketReconnect.sendEmptyMessage(0);
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}


		// Lets Stop skip its join when the loop has already ended.
		m_bThreadKilled = true;

		if (StartupParam.m_bDebugMode) {
			VOALogger.info("DSRecvSocketThread", "Thread", "Terminated...");
		}
	}
	
	
	public void setRecvSocketCallback(DSRecvSocketCallback callback)
	{
		m_Callback	= callback;
	}
	
	
	public interface DSRecvSocketCallback
	{
		/**
		 * data is null and nLen 0 for header-only packets, and imgheader is null except for
		 * images.
		 */
		public void onReceived(byte[] data, int nLen, DSPacket header, DSImagePacket imgheader);
	}
}
