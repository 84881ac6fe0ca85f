/*
 * Runs a sender thread that drains whiteboard packets from a shared ring buffer and writes each
 * one to a SocketChannel as a 36-byte header followed by its payload. SendDrawMsg and SendPing
 * fill a reused header from WBGlobal and the socket handle, then queue it with a notify. SendMsg
 * instead writes text to the socket directly from the caller's thread. Start must be called to
 * begin the loop, and Stop clears the running flag, wakes the waiting thread and joins it for up
 * to three seconds. Write failures raise an error counter shared with the creator, and at three
 * failures the thread keeps dequeuing but discards every item.
 */
package com.selvevo.VideoOffice.Whiteboard;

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

public class WBSendSocketThread extends Thread {

	private SocketRingBuffer 	m_RingBuffer    = null;
	private SocketChannel		m_Socket        = null;
	private Selector 			m_Selector 		= null;
	/**
	 * Reused for every draw message; WBSocketRingBuffer.add copies its fields into the queued
	 * item, so a later call does not change a header that is already queued.
	 */
	private WBPacket 			m_WBHeader		= new WBPacket();
	/**
	 * Kept apart from m_WBHeader so the ping's zero data type and zero size are never carried into
	 * draw message headers.
	 */
	private WBPacket 			m_WBHeaderPing	= new WBPacket();
	/**
	 * Passed in by the creator and never reset in this class, so failures counted earlier bring
	 * the three-failure cutoff in run closer.
	 */
	private AtomicInteger 		m_ErrorCount    = null;
	private byte []  			m_btSendBuffer  = null;
	private byte []  			m_btEndianBuff	= new byte[4];
	/**
	 * When false, run still dequeues items but drops them; Start sets it true, run sets it false
	 * after too many failures, and SetSendData sets it either way.
	 */
	private boolean  			m_bDoSendData   = true;
	/**
	 * Set by run when its loop exits, letting Stop skip the join for a thread that has already
	 * finished.
	 */
	private boolean  			m_bThreadKilled = false;
	private boolean  			m_bRunning      = false;
	static final int			WRITE_SIZE     = 4096;
	
	/**
	 * Opens a selector and registers the channel for write readiness; if either step throws
	 * (register does so for a blocking channel), m_Selector stays null, which Stop checks before
	 * calling wakeup.
	 */
	WBSendSocketThread(SocketChannel socket, SocketRingBuffer ringBuffer, AtomicInteger errCount)
	{
		m_Socket = socket;
		m_RingBuffer = ringBuffer;
		m_ErrorCount = errCount;
		
		try {
			m_Selector = Selector.open();
			m_Socket.register(m_Selector, SelectionKey.OP_WRITE);
		} catch(Exception e){
			e.printStackTrace();
			m_Selector = null;
		}
	}
	
	public void SendDrawMsg(String strData) {
		
		m_WBHeader.nSenderID = Global.g_nMySocketH;
		// Size is the string's char count; the string add of the ring buffer copies that many
		// bytes of its US-ASCII encoding as the payload.
		m_WBHeader.nDataSize = strData.length();
		m_WBHeader.nRoomID	 = Utility.parseInt(WBGlobal.g_RoomNO);
		m_WBHeader.nDocID	 = Utility.parseInt(WBGlobal.g_DocID);
		m_WBHeader.nPageID	 = Utility.parseInt(WBGlobal.g_PageID);			
		m_RingBuffer.add(strData, (Object)m_WBHeader, true);
	}

	/**
	 * This writes straight to the socket from the caller's thread and bypasses the queue. Writes
	 * are repeated until the whole buffer has been sent.
	 */
	public void SendMsg(String msg)	{
		// Nothing is written once the conference is closing or closed.
		if(Global.g_bWantClose == true || Global.g_bConfClose == true)
			return;
	
		byte[] data = null;
		try {
			data = msg.getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e) {
		}
		
		// US-ASCII is a standard charset, so the empty catch is not expected to run; this check
		// returns if it ever does.
		if(data == null)
			return;
		
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data, 0, data.length);
			int nWrite = 0;
			// A single write may send only part of the buffer, so this repeats until every byte is
			// out, summing the counts for the network statistics below.
			while(buffer.hasRemaining())
				nWrite += m_Socket.write(buffer);
			if(Global.g_bCheckNetwork)
				SocketUtility.m_ulSentDataSize += nWrite;			
		}
		catch (NotYetConnectedException e) {
			// Failures here are only logged; unlike failures in run they do not touch
			// m_ErrorCount.
			String errorMsg = String.format("NotYetConnectedException occurred !!! (%s)", e.toString());
			VOALogger.error("WBSendSocketThread", "SendMsg", errorMsg);						
		}
		catch (AsynchronousCloseException e) {
			String errorMsg = String.format("AsynchronousCloseException occurred !!! (%s)", e.toString());
			VOALogger.error("WBSendSocketThread", "SendMsg", errorMsg);						
		}
		catch (ClosedChannelException e) {
			String errorMsg = String.format("ClosedChannelException occurred !!! (%s)", e.toString());
			VOALogger.error("WBSendSocketThread", "SendMsg", errorMsg);			
		}
		catch (IOException e) {
			String errorMsg = String.format("IOException occurred !!! (%s)", e.toString());
			VOALogger.error("WBSendSocketThread", "SendMsg", errorMsg);						
		}
		catch (Exception e){
			e.printStackTrace();
		}		
	}
	
	public void SendPing() 
	{
		m_WBHeaderPing.nSenderID = Global.g_nMySocketH;
		// A ping is a header with data type 0 and size 0.
		m_WBHeaderPing.nDataType = 0;
		m_WBHeaderPing.nDataSize = 0L;
		m_WBHeaderPing.nRoomID	 = Utility.parseInt(WBGlobal.g_RoomNO);
		m_WBHeaderPing.nDocID	 = Utility.parseInt(WBGlobal.g_DocID);
		m_WBHeaderPing.nPageID	 = Utility.parseInt(WBGlobal.g_PageID);			
		// With null data and size 0 the queued item has nSize 0, so run writes only the 36-byte
		// header for it.
		m_RingBuffer.add(null, 0, m_WBHeaderPing, true);
	}
	
	public void SetSendData(boolean bDoSend) {
		
		m_bDoSendData = bDoSend;
		
		return;
	}
	
    public boolean Start()
    {
        if (m_bRunning == true)
            return false;

        try {
            m_bThreadKilled = false;
            m_bRunning      = true;
            m_bDoSendData   = true;
            
            // Thread.start can run only once per thread: after Stop has cleared m_bRunning, a
            // second Start reaches here, start throws IllegalThreadStateException, and this
            // returns false.
            start();
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    public void Stop()
    {
        if(StartupParam.m_bDebugMode)
        {
            String errorMsg = String.format("Stop() called");
            VOALogger.info("WBSendSocketThread", "Stop", errorMsg);
        }

        // Clearing the flag makes the loop exit at its next check; notifying the ring buffer wakes
        // a thread parked in threadWait so it reaches that check.
        m_bRunning = false;
        
        if(m_RingBuffer != null) m_RingBuffer.threadNotifyAll();
        try {
        	if( m_Selector != null)	m_Selector.wakeup();        	
        } 
        catch (Exception e) { 
        	e.printStackTrace();
        }
        // Waits at most three seconds for run to finish.
        if( m_bThreadKilled == false ){
            try { join(3000); } catch(Exception e) { e.printStackTrace(); }
        }
        
        m_btSendBuffer = null;
        m_btEndianBuff = null;
            
          
        if(StartupParam.m_bDebugMode) {
            String errorMsg = String.format("Stop() end");
            VOALogger.info("WBSendSocketThread", "Stop", errorMsg);
        }

        return;
    }
	
    public void run()
    {
    	WBRingBufferItem RingItem = null;
        int nWritten = 0;

        // 36-byte header plus one spare byte
        m_btSendBuffer = new byte[37];
        
        // The loop also ends on its own when either global close flag is set, without Stop being
        // called.
        while(m_bRunning && (Global.g_bWantClose == false) && (Global.g_bConfClose == false))
        {
            try {
                nWritten = 0;
                
                // Pick a packet out to be sent
                RingItem = (WBRingBufferItem) m_RingBuffer.del(false);
                // The item is taken off the queue even when sending is disabled. In that case it
                // is discarded without being sent.
                if(m_bDoSendData && RingItem != null) {

                    WBPacket.makeHeader(RingItem.header, m_btSendBuffer, m_btEndianBuff);
                    // The header is written before any payload, built by makeHeader from the
                    // item's header into the first 36 bytes of m_btSendBuffer.
                    nWritten = SocketUtility.Write(m_Socket, m_btSendBuffer, 36);
                    // The payload is sent only if the header write succeeded and the item carries
                    // data; data type 1 goes through WriteDelay, every other type through Write.
                    if(nWritten > 0 && RingItem.nSize  > 0) {
                    	// 이미지 전송
                    	if(RingItem.header.nDataType == 1){ 	
                    		nWritten = SocketUtility.WriteDelay(m_Socket, RingItem.data, RingItem.nSize);
                    	}
                    	else nWritten = SocketUtility.Write(m_Socket, RingItem.data, RingItem.nSize);
                    }

                    // A negative result from either write counts as one failure; zero does not.
                    if(nWritten < 0)
                    {
                        m_ErrorCount.addAndGet(1);
                        
                        String errorMsg = String.format("Socket send failed (%d), count=%d", nWritten, m_ErrorCount.get());
                        VOALogger.error("WBSendSocketThread", "run", errorMsg);
                        
                        // For example, with the shared count at 2, one more failure makes it 3 and
                        // sending stops; the count is not reset, so after SetSendData(true) the
                        // next failure stops it again.
                        if(m_ErrorCount.get() >= 3)
                            m_bDoSendData = false;
                    }
                }
            } 
            catch(Exception e) {
                e.printStackTrace();
            }
            
            // After a successful send the loop goes straight to the next item, so a backlog drains
            // without waiting; it waits only when nothing was written, as with an empty queue,
            // disabled sending or a failed write.
            if(nWritten <= 0) 
            	m_RingBuffer.threadWait();
        }
        
        m_bThreadKilled = true;
        if( StartupParam.m_bDebugMode ){
            VOALogger.error("WBSendSocketThread", "Thread", "Terminated...");
        }       
        return;
    }

}
