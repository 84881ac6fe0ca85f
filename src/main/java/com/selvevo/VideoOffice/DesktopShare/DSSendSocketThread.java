/*
 * Serializes desktop-share packets onto a SocketChannel from one background thread. Producers fill
 * shared header objects and enqueue them in a SocketRingBuffer. run() dequeues each item and
 * writes the packet header, an optional 11-byte image header, and then the body. SendCommand and
 * SendMsg can instead write directly. All socket writes take m_SendLock so the bytes of one packet
 * never interleave with another's. Start() must come before queued data is sent. Stop() wakes the
 * thread and waits for it.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;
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

//////////////////////////////////////////////////////////////////////
//
// Send Thread
//
//////////////////////////////////////////////////////////////////////


public class DSSendSocketThread extends Thread {

	
	// Member variable
	private SocketRingBuffer	m_RingBuffer = null;
	/**
	 * Non-blocking or not, it is written only through SocketUtility.Write or the loop in SendMsg.
	 */
	private SocketChannel		m_Socket = null;

	private Selector            m_Selector = null;

	private DSPacket	m_DSHeader = new DSPacket();
	private DSImagePacket	m_DSImageHeader = new DSImagePacket();
	private DSPacket	m_DSHeaderPing = new DSPacket();

	/**
	 * Shared with the creator. After three or more failed writes, the thread stops sending.
	 */
	private AtomicInteger		m_ErrorCount = null;

	/**
	 * Allocated only in run() and set to null by Stop(), so its null state tells SendCommand
	 * whether direct writes are possible.
	 */
	private byte	m_btSendBuffer[]	= null;
	private byte	m_btEndianBuff[]	= new byte[4];
	/**
	 * Held around each whole packet, header plus body, by run() and by both direct-write paths.
	 */
	private final Object	m_SendLock	= new Object();

	/**
	 * Once false, run() keeps dequeuing items but discards them unwritten. Only Start() or
	 * SetSendData turn it back on.
	 */
	private boolean m_bDoSendData = true;
	private boolean	m_bThreadKilled = false;
	private boolean m_bRunning = false;

	static final int WRITE_SIZE = 4*1024;

	
	
	// ------------------------------------------------------------------------------------------------
	// Constructor

	DSSendSocketThread( SocketChannel socket, SocketRingBuffer ringbuffer, AtomicInteger errCount )
	{
		m_Socket = socket;
		m_RingBuffer = ringbuffer;
		m_ErrorCount = errCount;

		try {
			// If opening or registering fails, m_Selector stays null, and Stop() checks for that
			// before waking it.
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		}
		catch (Exception e) {
			e.printStackTrace();
			m_Selector = null;
		}

	}

	
	// ------------------------------------------------------------------------------------------------
	// Public method


	public synchronized void SendCommand(int channel, byte empCode, String message, boolean bWrite)
	{
		try {
			m_DSHeader.btCommand = 7;
			m_DSHeader.btUserType = empCode;
			m_DSHeader.nChannel = channel;
			// Uses the character count, which equals the US-ASCII byte count written below because
			// that encoding maps each char to one byte.
			m_DSHeader.dwDataSize = message.length();

			// Falls back to queueing when the caller asks to, or when the thread hasn't allocated
			// its send buffer yet or Stop() has cleared it.
			if (!bWrite || m_Socket == null || m_btSendBuffer == null || m_btEndianBuff == null)
				
				m_RingBuffer.add( message, m_DSHeader, true );
			else {

				synchronized (m_SendLock) {
				DSPacket.makeHeader(m_DSHeader, m_btSendBuffer, m_btEndianBuff);

				int written = SocketUtility.Write(m_Socket, m_btSendBuffer,  DSPacket.HEADER_SIZE );
				// The body is written only after a header write that returned a positive count, so
				// a failed header is never followed by an orphan body.
				if (written > 0) {
					byte[] data = null;
					data = message.getBytes ("US-ASCII");
					if (data != null)
						SocketUtility.Write(m_Socket, data,  data.length );
				}
				}
			}

			if (StartupParam.m_bDebugMode)
				VOALogger.info("DSSendSocketThread", "SendCommand", String.format("nChannel: %d, MSG: %s", channel, message));

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void SendConnect(int channel, byte empCode)
	{
		// A command-1 packet with no body. The ping header object is reused, and each call
		// overwrites it.
		m_DSHeaderPing.btCommand = 1;
		m_DSHeaderPing.btUserType = empCode;
		m_DSHeaderPing.nChannel = channel;
		m_RingBuffer.add( null, 0, m_DSHeaderPing, true );
	
		if (StartupParam.m_bDebugMode )
			VOALogger.info("DSSendSocketThread", "SendConnect", String.format("nChannel: %d", channel));
	}

	
	public synchronized void SendImage(int channel, byte frameType, byte[] data, int size, int regionCount, byte startX, byte startY, short width, short height, byte quality)
	{
		try {
			// Frame type 1 carries an image header. Frame type 2 is sent as a bare body. Any other
			// type enqueues nothing.
			if ( frameType == 1 )
			{
				m_DSHeader.btCommand = 2;
				m_DSHeader.btUserType = 0;
				m_DSHeader.btFrameType = frameType;
				m_DSHeader.btImgType = 2;
				m_DSHeader.nChannel = channel;
	            // The size counts the 11 image-header bytes that run() writes before the pixel
	            // data.
	            m_DSHeader.dwDataSize = size + 11;

				m_DSImageHeader.btXPos = (short)startX;
				m_DSImageHeader.btYPos = (short)startY;
				m_DSImageHeader.usWidth = width;
				m_DSImageHeader.usHeight = height;
				m_DSImageHeader.btCompressionQty = (short)quality;
				m_DSImageHeader.nSize = size;

				m_RingBuffer.add( data, size, regionCount, m_DSHeader, m_DSImageHeader, true );
			}
			else if ( frameType == 2 )
			{
				m_DSHeader.btCommand = 2;
				m_DSHeader.btUserType = 0;
				m_DSHeader.btFrameType = frameType;
				m_DSHeader.btImgType = 2;
				m_DSHeader.nChannel = channel;
                m_DSHeader.dwDataSize = size;

				m_RingBuffer.add( data, size, m_DSHeader, true );
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void SendMsg(String message)
	{
		// Nothing is written once the application is closing.
		if(Global.g_bWantClose)
			return;

		byte[] data = null;

		try {
			data = message.getBytes ("US-ASCII");
		}
		catch (UnsupportedEncodingException e) { }


		if(data != null)
		{
			String log = null;

			try {
				ByteBuffer writeBuffer = ByteBuffer.wrap(data,0,data.length);

				// Writes straight to the channel without the ring buffer, repeated until the whole
				// buffer has gone, under the lock that the queued frames' writes hold.
				int wbytes = 0;
				synchronized (m_SendLock) {
					// A single channel write may send only part of the buffer, so it loops until
					// all of it is gone.
					while (writeBuffer.hasRemaining())
						wbytes += m_Socket.write(writeBuffer);
				}

				if(Global.g_bCheckNetwork)
					SocketUtility.m_ulSentDataSize += wbytes;

				return;
			}
			catch (NotYetConnectedException e) {
				log = String.format("NotYetConnectedException occurred !!! (%s)", e.toString());
			}
			catch (AsynchronousCloseException e) {
				log = String.format("AsynchronousCloseException occurred !!! (%s)", e.toString());
			}
			catch (ClosedChannelException e) {
				log = String.format("ClosedChannelException occurred !!! (%s)", e.toString());
			}
			catch (IOException e) {
				log = String.format("IOException occurred !!! (%s)", e.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
				return; 
			}

			// Reached only by the channel-related exceptions. Other exceptions print a stack trace
			// and return silently.
			VOALogger.error("DSSendSocketThread", "SendMsg", log);
		}
	}

	

	public void SendPacket(DSPacket header)
	{
		// Queued with no body, so run() writes the header alone.
		m_RingBuffer.add(null, 0, header, true);
	}

	public void SendPing()
	{
		m_DSHeaderPing.btCommand = 0;
		m_DSHeaderPing.btUserType = 2;
		// The channel comes from the global room number string.
		m_DSHeaderPing.nChannel = Utility.parseInt(Global.g_RoomNO);
		m_RingBuffer.add( null, 0, m_DSHeaderPing, true );
	}


	public void SetSendData( boolean doit )
	{
		m_bDoSendData = doit;
	}

	public boolean Start()
	{
		// A Thread can be started only once, so a second start after a stop throws. The exception
		// is caught and the method returns false.
		if (m_bRunning)
			return false;

		try {
			m_bThreadKilled = false;
			m_bRunning = true;
			m_bDoSendData = true;
			this.start();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void Stop()
	{
		m_bRunning = false;

		// Both wake-ups are needed so that a thread blocked in threadWait or on the selector sees
		// m_bRunning false and leaves its loop.
		if (m_RingBuffer != null)
			m_RingBuffer.threadNotifyAll();

		try {
			if( m_Selector != null )
				m_Selector.wakeup();
		}
		catch(Exception e) {
			e.printStackTrace();
		 }

		if ( !m_bThreadKilled )
		{
			try {
				// Waits at most 3 seconds, and only if run() hasn't already finished.
				join(3000);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// After this, SendCommand can no longer write directly and queues instead.
		m_btSendBuffer = null;
		m_btEndianBuff = null;
	}

	
	// ------------------------------------------------------------------------------------------------
	// Thread body
	
	public void run()
	{
		int			nWritten;
		
		// Sized for a packet header and reused for the 11-byte image header.
		m_btSendBuffer = new byte[DSPacket.HEADER_SIZE+1];

		while( m_bRunning && !Global.g_bWantClose )
		{
			nWritten = 0;

			try {
				DSRingBufferItem item = (DSRingBufferItem)m_RingBuffer.del( false );

				// When sending is disabled, the dequeued item is dropped and nWritten stays 0, so
				// the loop waits.
				if ( m_bDoSendData && (item != null) )
				{

					synchronized (m_SendLock) {
					DSPacket.makeHeader(item.header, m_btSendBuffer, m_btEndianBuff);

					nWritten = SocketUtility.Write(m_Socket, m_btSendBuffer,  DSPacket.HEADER_SIZE );


					if ( nWritten > 0 && item.nSize > 0)
					{
						// 부분 이미지 프레임은 이미지 헤더를 먼저 전송한다
						if (item.header.btCommand == 2 && item.header.btFrameType == 1) {
							// A partial image frame sends its image header between the packet
							// header and the pixel data. Each step runs only if the previous write
							// returned a positive count.
							DSImagePacket.makeHeader(item.imgheader, m_btSendBuffer, m_btEndianBuff);
							nWritten = SocketUtility.Write(m_Socket, m_btSendBuffer,  11);

							if ( nWritten > 0 && item.nSize > 0){
								nWritten = SocketUtility.Write(m_Socket, item.data, item.nSize );
							}
						}else{
							nWritten = SocketUtility.Write(m_Socket, item.data, item.nSize );
						}
					}



					}

					if (nWritten < 0)
					{
						m_ErrorCount.addAndGet(1);

						VOALogger.error( "DSSendSocketThread", "run", String.format("Socket send failed (%d), count=%d", nWritten, m_ErrorCount.get()) );

						// The counter is shared, and this thread never resets it, so three
						// failures in total disable sending.
						if( m_ErrorCount.get() >= 3 )
							m_bDoSendData = false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// After a successful write the loop continues at once to drain the queue. With no
			// item, or after an error, it waits on the ring buffer.
			if ( nWritten <= 0 ) m_RingBuffer.threadWait();
		}


		// Lets Stop() skip the join once the loop has exited.
		m_bThreadKilled = true;

		if ( StartupParam.m_bDebugMode )
			VOALogger.info("DSSendSocketThread", "Thread", "Terminated...");

	}

}
