/*
 * Runs a receive loop on a whiteboard SocketChannel that is registered with its own Selector for
 * reads. It first reads single bytes until a 0x09 byte arrives. It then reads a 36-byte header,
 * decodes it with WBPacket.splitHeader, checks the marker and type fields, grows the body buffer
 * if needed, reads the body and passes buffer, length and header to the callback. Failures are
 * counted in an AtomicInteger passed in by the creator. Past 10, the loop asks the media manager's
 * reconnect handler to reconnect, unless the app is closing, and then ends.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Socket으로부터 데이터를 수신한다.
 */
public class WBRecvSocketThread extends Thread {

    /**
     * Runs on this receive thread and receives the shared body buffer, which the next packet
     * overwrites, so anything kept must be copied.
     */
    public interface WBRecvSocketCallback{
        void onReceived(byte[] data, int nDataSize, WBPacket header);
    }
    private SocketChannel m_Socket = null;
    private Selector m_Selector = null;
    private AtomicInteger m_ErrorCount = null;
    private WBRecvSocketCallback m_Callback = null;

    /**
     * Allocated in run at the constructor's size and replaced with a larger array when a body does
     * not fit.
     */
    private byte[] m_btRecvBuffer = null;
    /**
     * Scratch array passed to splitHeader.
     */
    private byte[] m_btEndianBuff = new byte[4];
    private byte[] m_btHeaderBuff = null;
    /**
     * Set true when run finishes; Stop skips the join once it is set.
     */
    private boolean m_bThreadKilled = false;
    private boolean m_bRunning = false;

    /**
     * Current length of m_btRecvBuffer; a body must be strictly shorter than this to be read.
     */
    private long m_nRecvDataSize = 0;

    WBRecvSocketThread(SocketChannel socket, int nRecvBufferSize, AtomicInteger errorCount)
    {
        m_Socket = socket;
        m_nRecvDataSize = nRecvBufferSize;


        // One byte larger than the 36-byte header.
        m_btHeaderBuff = new byte[WBPacket.WHITEBOARD_HEADER_SIZE+1];
        m_ErrorCount = errorCount;

        // Registration needs the channel in non-blocking mode. On any failure the error is only
        // printed and m_Selector stays null.
        try{
            m_Selector = Selector.open();
            m_Socket.register(m_Selector, SelectionKey.OP_READ);
        }catch (Exception e)
        {
            e.printStackTrace();
            m_Selector = null;
        }
    }

    public boolean Start()
    {
        // A Thread can start only once, so calling Start again after Stop throws inside and
        // returns false.
        if(m_bRunning)
            return false;

        try {
            m_bThreadKilled = false;
            m_bRunning = true;
            this.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void Stop()
    {
        // Clearing the flag ends both loops at their next check, and wakeup releases a blocked
        // select.
        m_bRunning = false;

        try {
            if(m_Selector!=null)
                m_Selector.wakeup();
        }catch (Exception e){
            e.printStackTrace();
        }

        if(!m_bThreadKilled)
        {
            try {
                // Waits at most 3000 ms for run to return.
                this.join(3000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        m_btRecvBuffer = null;
        m_btHeaderBuff = null;
        m_btEndianBuff = null;
    }

    @Override
    public void run()
    {
        WBPacket headerPacket = new WBPacket();

        try {
            // In the sync loop, a limit of 1 forces single-byte reads, and rewind reuses byte 0
            // for each attempt.
            m_btRecvBuffer = new byte[(int)m_nRecvDataSize];
            ByteBuffer buffer = ByteBuffer.wrap(m_btRecvBuffer);
            ((Buffer) buffer).limit(1);
            // 0x09 더미 헤더를 받을 때까지 1바이트씩 읽는다
            while(m_bRunning)
            {
                int nRecvSize = m_Socket.read(buffer);

                // For example, receiving 0x41 and then 0x09: the first byte is discarded by
                // rewind, and the second ends the sync loop.
                if(nRecvSize==1)
                {
                    if(buffer.get(0)==0x09)
                        break;
                    ((Buffer) buffer).rewind();
                }
                else if(nRecvSize<0) {
                    m_ErrorCount.addAndGet(1);
                    VOALogger.error("WBRecvSocketThread", "run", String.format("Dummy header receive failed (%d), count=%d",nRecvSize, m_ErrorCount.get()));
                    if(!Global.g_bWantClose && !Global.g_bConfClose)
                        Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage(0);
                    m_bRunning = false;
                    break;
                }
                else {
                    // A read of 0 bytes pauses briefly before trying again.
                    Utility.Sleep(this, 1);
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        int nRecvSize = 0;

        while(m_bRunning && !Global.g_bWantClose && !Global.g_bConfClose) {
            try {
                // Returns to the top of the loop when nothing is readable.
                if(!SocketUtility.IsSocketReadable(m_Selector))
                    continue;

                nRecvSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btHeaderBuff, WBPacket.WHITEBOARD_HEADER_SIZE, 0);

                if (nRecvSize == WBPacket.WHITEBOARD_HEADER_SIZE) {
                    WBPacket.splitHeader(headerPacket, m_btHeaderBuff, m_btEndianBuff);
                    long nPacketBodyLen = headerPacket.nDataSize;

                    // Header check
                    if (headerPacket.nPacketDef1 != 0x5989 ||
                            headerPacket.nPacketDef2 != 0xFF03) {
                        VOALogger.error("WBRecvSocketThread", "run", String.format("Invalid packet header (HdrDef1: 0x%08X, nPacketDef2: 0x%08X)", headerPacket.nPacketDef1, headerPacket.nPacketDef2));
                        continue; // 버리고 다음 헤더를 읽는다 (재연결하지 않음)
                    } else if (headerPacket.nDataType < 0 || headerPacket.nImgFmt < 0) {
                        VOALogger.error("WBRecvSocketThread", "run", String.format("Invalid data type (nDataType: %d, nImgFmt: %d)", headerPacket.nDataType, headerPacket.nImgFmt));
                        continue; // 버리고 다음 헤더를 읽는다 (재연결하지 않음)
                    }

                    // Grows the buffer to body length + 1 when the body does not fit. For example,
                    // capacity 4096 and a 5000-byte body give a new 5001-byte buffer, which
                    // satisfies the strict check below.
                    if (m_nRecvDataSize <= nPacketBodyLen) {
                        // Resize packet body buffer
                        if (nPacketBodyLen >= Integer.MAX_VALUE) {
                            VOALogger.error("WBRecvSocketThread", "run", String.format("Invalid data size (nDataSize: %d)", nPacketBodyLen));
                            continue;
                        }
                        byte[] btNewBuffer;
                        try {
                            btNewBuffer = new byte[(int) (nPacketBodyLen + 1)];
                        } catch (Exception | OutOfMemoryError e) {
                            VOALogger.error("WBRecvSocketThread", "run", String.format("Buffer allocation failed (nDataSize: %d)", nPacketBodyLen));
                            continue;
                        }
                        m_btRecvBuffer = btNewBuffer;
                        m_nRecvDataSize = nPacketBodyLen + 1;
                    }

                    // Only positive lengths are read, so zero-length bodies never reach the
                    // callback.
                    if (nPacketBodyLen > 0 && nPacketBodyLen < m_btRecvBuffer.length) {
                        nRecvSize = SocketUtility.ReadTimeout(m_Socket, m_Selector, m_btRecvBuffer, (int) nPacketBodyLen, 0);

                        if (nRecvSize != nPacketBodyLen) {
                            VOALogger.error("WBRecvSocketThread", "run", String.format("Data read failed (size: %d != %d )", nRecvSize, nPacketBodyLen));
                        }
                        else if(m_Callback!=null)
                            m_Callback.onReceived(m_btRecvBuffer, (int)headerPacket.nDataSize, headerPacket);
                    }
                } else {
                    VOALogger.error("WBRecvSocketThread", "run", String.format("Header read failed (size: %d != %d )", nRecvSize, WBPacket.WHITEBOARD_HEADER_SIZE));
                }

                // nRecvSize holds the last read, header or body; only a non-positive result is
                // counted as an error.
                if (nRecvSize <= 0)
                    m_ErrorCount.addAndGet(1);

                // Once the count passes 10, it is reset to 0, a reconnect is requested unless the
                // app is closing, and the loop ends.
                if (m_ErrorCount.get() > 10) {
                    VOALogger.error("WBRecvSocketThread", "run", String.format("Socket receive failed (%d), count=%d",nRecvSize, m_ErrorCount.get()));
                    m_ErrorCount.set(0);
                    if(!Global.g_bWantClose && !Global.g_bConfClose)
                        Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage(0);
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        m_bThreadKilled = true;
        if (StartupParam.m_bDebugMode) VOALogger.error("WBRecvSocketThread", "Thread", "Terminated...");
    }

    /**
     * Until a callback is set, packets are still read but discarded.
     */
    public void setRecvSocketCallback(WBRecvSocketCallback callback){
        m_Callback = callback;
    }
}
