/*
 * Manages one video media connection. Connect opens a socket channel to the address in the startup
 * parameters. Start builds a send ring buffer and an error counter, then launches a receive thread
 * and a send thread over that same socket. Stop tears the threads down and closes the socket.
 * Connect must succeed before Start, because Start returns false when no socket is open. The send
 * methods forward to the send thread and quietly do nothing before Start or after Stop.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;

import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketVideoThread {
    private AVRecvSocketThread 		m_RecvSocketThread = null;
    private AVSendSocketThread 		m_SendSocketThread = null;

    private SocketRingBuffer 		m_SendRingBuffer   = null;

    private SocketChannel 			m_Socket 		   = null;
    /**
     * Shared by the receive and send threads so both can record errors; a new counter is made on
     * each Start and dropped on Stop.
     */
    private AtomicInteger 			m_ErrorCount       = null;
    /**
     * Set only at the end of a successful Start and cleared first thing in Stop.
     */
    private boolean m_bStarted = false;

    public SocketVideoThread() {
    }

    public boolean Connect() {
        boolean bSucess = false;
        try {
            VOALogger.info("SocketVideoThread", "Connect", "Connect video...");

            // If this returns null or throws, bSucess stays false, so callers only ever see a
            // boolean.
            m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress, Define.DEFAULT_SOCKET_TIMEOUT, true, false);
            if (m_Socket != null)
                bSucess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSucess;
    }

    public int GetSendCount() {
        if (m_SendSocketThread != null)
            return m_SendSocketThread.GetCount();
        return 0;
    }

    public boolean IsSocketTimeout() {
        // The gap is measured in Global.GetTickCount units; with no receive thread (before Start
        // or after Stop) no timeout is reported.
        if (m_RecvSocketThread != null)
            if (Global.GetTickCount() - m_RecvSocketThread.GetLastRecvTime() > Define.DEFAULT_AVSOCKET_TIMEOUT)
                return true;
        return false;
    }

    public boolean IsStarted() {
        return m_bStarted;
    }

    public void SendData(byte[] buff, int nLen, AVHeader header) {
        if (m_SendSocketThread != null) {
            m_SendSocketThread.SendData(buff, nLen, header);
        }
    }

    public void SendMsg(String msg)  {
        if (m_SendSocketThread != null && msg != null) {
            m_SendSocketThread.SendMsg(msg);
        }
    }

    public void SendPing() {
        if (m_SendSocketThread != null) {
            m_SendSocketThread.SendPing();
        }

    }

    public boolean Start() {
        VOALogger.info("SocketVideoThread", "Start", "Start video...");

        if (m_Socket != null) {
            try {
                // Built on each Start and handed only to the send thread, which drains it.
                m_SendRingBuffer 	= new AVSocketRingBuffer(3815424, 3, 0);
                m_ErrorCount        = new AtomicInteger(0);

                m_RecvSocketThread = new AVRecvSocketThread(m_Socket, true, Define.MIN_DEC_VIDEO_BUFFER_SIZE, m_ErrorCount);
                if (m_RecvSocketThread != null)
                    m_RecvSocketThread.Start();

                m_SendSocketThread = new AVSendSocketThread(m_Socket, true, m_SendRingBuffer, m_ErrorCount);
                if (m_SendSocketThread != null)
                    m_SendSocketThread.Start();

                if (Global.g_pMediaNetManager != null)
                    Global.g_pMediaNetManager.Send_VS1();

                // Any exception above skips this line, so Start returns false and IsStarted stays
                // false.
                m_bStarted = true;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void Stop() {
        VOALogger.info("SocketVideoThread", "Stop", "Stop video...");
        // Cleared before teardown so IsStarted reports false while the threads are still stopping.
        m_bStarted = false;
        // The send thread is stopped first, then the receive thread, and both before the socket is
        // closed under them.
        if (m_SendSocketThread != null)
        {
            m_SendSocketThread.Stop();
            m_SendSocketThread = null;
        }

        if (m_RecvSocketThread != null)
        {
            m_RecvSocketThread.Stop();
            m_RecvSocketThread = null;
        }

        try
        {
            if (m_Socket != null)
            {
                // An exception from close is printed and ignored, and in that case m_Socket is not
                // set to null.
                m_Socket.close();
                m_Socket = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        m_SendRingBuffer 	= null;
        m_ErrorCount        = null;
    }
}
