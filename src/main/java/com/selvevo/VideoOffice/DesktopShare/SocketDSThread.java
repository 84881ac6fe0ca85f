/*
 * Runs one desktop-sharing session over a single socket channel, both sending to the relay and
 * handling what it sends back. Connect opens the channel, Start builds the send queue, the send
 * and receive worker threads and, in queued mode, this object's own polling loop, and Stop tears
 * all of it down. Outgoing input events, images and text commands go through the send worker.
 * Incoming packets reach onReceived either from run(), which drains the receive ring buffer, or
 * through the receive thread's callback. onReceived decodes image tiles onto the shared bitmap in
 * DSGlobal, tracks the remote cursor, and turns text commands into state changes and UI messages
 * on the sidebar, sharing and main-activity handlers.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;

import com.selvevo.VideoOffice.Common.GifDecoder;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

import static com.selvevo.VideoOffice.Common.Utility.Sleep;
import static com.selvevo.VideoOffice.Common.Utility.base64Encoding;
import static com.selvevo.VideoOffice.Common.Utility.getString;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.DESKTOPSHARE_HEIGHT;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.DESKTOPSHARE_WIDTH;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.g_BitmapCanvas;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.g_ImageBitmap;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.g_nCursorX;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.g_nCursorY;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.g_nJpegHeight;
import static com.selvevo.VideoOffice.DesktopShare.DSGlobal.g_nJpegWidth;
import static com.selvevo.VideoOffice.DesktopShare.JpegHeader_05_50.*;
import static com.selvevo.VideoOffice.DesktopShare.JpegHeader_55_95.*;
import static com.selvevo.VideoOffice.Global.GetTickCount;
import static com.selvevo.VideoOffice.Global.g_bShowFPS;
import static com.selvevo.VideoOffice.Global.g_pDesktopShareSidebar;
import static com.selvevo.VideoOffice.Global.g_pMyDesktopSharing;
import static com.selvevo.VideoOffice.Global.g_pStartupParam;
import static com.selvevo.VideoOffice.Global.g_pVOManager;

/**
 * Connect must succeed before Start, and Start before any Send method does anything. Every Send
 * method is silently dropped while the session is not running or has no send worker.
 */
public class SocketDSThread extends Thread implements DSRecvSocketThread.DSRecvSocketCallback {
    /**
     * Created in Start and released in Stop. Every outgoing packet, command, ping and image goes
     * through it.
     */
    private DSSendSocketThread m_SendSocketThread = null;
    private DSRecvSocketThread m_RecvSocketThread = null;

    /**
     * Queue given to the send worker. The receive queue exists only when received data is not
     * processed directly; otherwise it stays null.
     */
    private DSSocketRingBuffer m_SendRingBuffer = null;
    private DSSocketRingBuffer m_RecvRingBuffer = null;

    /**
     * Set by Connect and passed to both workers in Start. Stop closes it, and Start refuses to run
     * while it is null.
     */
    private SocketChannel m_Socket = null;
    /**
     * A single counter handed to both the send and the receive worker, so each of them sees errors
     * counted by the other.
     */
    private AtomicInteger m_ErrorCount = null;
    /**
     * Reused for every GIF tile. Its frame 0 is the decoded tile.
     */
    private GifDecoder m_GifDecoder = null;
    /**
     * Optional cursor overlay drawn over each tile at the remote cursor position when non-null.
     * Stop recycles it.
     */
    private Bitmap m_BitmapMouse = null;
    /**
     * Shared by every JPEG decode so the same options apply to each tile.
     */
    private Options m_BitmapOptions = new Options();

    private Paint m_PaintMouse = null;
    /**
     * One-pixel black outline that Start sets up and that is redrawn around the whole shared image
     * after each tile.
     */
    private Paint m_PaintBoundary = null;

    /**
     * Socket handle the server gives this client in SOK. It stays empty until SOK arrives, so any
     * C* command sent before then carries an empty TSockH. SRRR compares against it to tell
     * replies to this client's own request from replies to other users.
     */
    private String m_strMyTSockH = "";

    /**
     * Set true at the end of run(), so Stop can skip waiting on a loop that has already exited.
     */
    private boolean m_bThreadKilled = false;
    /**
     * Gate for the whole session. The Send methods, onReceived and the run() loop all check it,
     * and Stop clears it first.
     */
    private boolean m_bRunning = false;
    /**
     * Scratch space for text-command payloads. It starts at 1024 bytes and grows when a larger
     * payload arrives.
     */
    private byte[] m_btCmdBuffer = null;

    /**
     * Channel and user type fixed by Start and stamped on outgoing command, cursor and input
     * packets.
     */
    private int m_nChannel = 0;
    private byte m_btUserType = 0;

    /**
     * Read once when the object is created, so later changes to the FPS flag do not toggle this
     * object's debug logging.
     */
    private boolean m_bShowDebugLog = g_bShowFPS;

    /**
     * Start time of the current throughput window for each direction, reset each time a window of
     * at least 1000 ms closes.
     */
    private long m_lSendDataCheckTick = 0;
    private long m_lRecvDataCheckTick = 0;

    /**
     * Returns true only when a channel was opened to the desktop-share address from the startup
     * parameters. A failed attempt leaves m_Socket null, and Start then returns false.
     */
    public boolean Connect() {
        if (m_bShowDebugLog) {
            VOALogger.info(SocketDSThread.class.getSimpleName(), "Connect", "Connect...");
        }
        m_Socket = SocketUtility.Connect(g_pStartupParam.dsAddress, Define.DEFAULT_SOCKET_TIMEOUT, true, false);
        return m_Socket != null;
    }

    /**
     * bForce is handed to the send worker unchanged. Send_CEXIT is the only caller here that
     * passes true.
     */
    public void SendCommand(String strCommand, boolean bForce){
        if (m_SendSocketThread != null && strCommand != null){
            if (m_bRunning) {
                m_SendSocketThread.SendCommand(m_nChannel, m_btUserType, strCommand, bForce);
            }
        }
    }

    /**
     * The image is queued only while running, but the throughput statistics are counted even when
     * nothing is sent.
     */
    public void SendImage(int nChannel, byte btUserType, byte[] btData, int nDataSize, int nCompressionQty, byte btFrameType, byte btImgType, short nCursorX, short nCursorY, byte btKbdMouseState) {
        if (m_SendSocketThread != null && btData != null){
            if (m_bRunning) {
                m_SendSocketThread.SendImage(nChannel, btUserType, btData, nDataSize, nCompressionQty, btFrameType, btImgType, nCursorX, nCursorY, btKbdMouseState);
            }
        }

        // Adds payload plus header bytes to a running total. Once at least 1000 ms have passed
        // since the window opened, the total divided by 1000 is published and the window restarts.
        // For example, 180,000 bytes counted over a 1000 ms window publishes 180.0. A longer
        // window still divides by 1000, not by its real length.
        if (g_bShowFPS){
            long lCurrentTime = GetTickCount();
            DSGlobal.g_ulSendDataSize += (nDataSize + DSPacket.HEADER_SIZE);
            if (lCurrentTime - m_lSendDataCheckTick >= 1000) {
                DSGlobal.g_ulSendBytePerSec = (double) DSGlobal.g_ulSendDataSize / 1000.0;
                DSGlobal.g_ulSendDataSize = 0;
                m_lSendDataCheckTick = lCurrentTime;
            }
        }
    }

    /**
     * Sends a keyboard event as a header-only packet (command 4, zero data size) with the given
     * cursor position, state and shift byte. The button field is zero.
     */
    public void SendKeyboardMsg(int nCursorX, int nCursorY, byte btKbdMouseState, byte btKbdMouseShift) {
        if (m_SendSocketThread != null){
            if (m_bRunning) {
                DSPacket packet = new DSPacket();
                // Fixed header marker used by both input-event packets. Its meaning is not shown
                // here.
                packet.dwHdrDef1 = 65298;
                // keyboard event
                packet.btCommand = 4;
                packet.btUserType = 0;
                packet.btFrameType = 0;
                packet.btImgType = 0;
                packet.nChannel = m_nChannel;
                packet.dwDataSize = 0;
                packet.nCursorX = nCursorX;
                packet.nCursorY = nCursorY;
                packet.btKbdMouseState = btKbdMouseState;
                // The shift value is widened from byte to short to fit the packet field, so a
                // negative byte stays negative.
                packet.btKbdMouseShift = (short)btKbdMouseShift;
                packet.btKbdMouseButton = 0;
                m_SendSocketThread.SendPacket(packet);
            }
        }
    }

    /**
     * Same layout as the keyboard packet, but with command 3, and the button byte is set instead
     * of shift.
     */
    public void SendMouseMsg(int nXPos, int nYPos, byte btKbdMouseState, byte btKbdMouseButton) {
        if (m_SendSocketThread != null) {
            if (m_bRunning) {
                DSPacket packet = new DSPacket();
                packet.dwHdrDef1 = 65298;
                // mouse event
                packet.btCommand = 3;
                packet.btUserType = 0;
                packet.btFrameType = 0;
                packet.btImgType = 0;
                packet.nChannel = m_nChannel;
                packet.dwDataSize = 0;
                packet.nCursorX = nXPos;
                packet.nCursorY = nYPos;
                packet.btKbdMouseState = btKbdMouseState;
                packet.btKbdMouseShift = 0;
                packet.btKbdMouseButton = btKbdMouseButton;
                m_SendSocketThread.SendPacket(packet);
            }
        }
    }

    // The sharer's cursor (image pixels) to the viewers
    public void SendCursorMsg(int nXPos, int nYPos) {
        // Unlike the input-event packets, this one does not set the header marker or the frame and
        // image fields, so they keep whatever values a new DSPacket has.
        if (m_SendSocketThread != null && m_bRunning) {
            DSPacket packet = new DSPacket();
            packet.btCommand = DSPacket.DS_CMD_CURSOR;
            packet.btUserType = m_btUserType;
            packet.nChannel = m_nChannel;
            packet.nCursorX = nXPos;
            packet.nCursorY = nYPos;
            m_SendSocketThread.SendPacket(packet);
        }
    }

    /**
     * Passes raw text to the send worker. It is not wrapped as a channel command the way
     * SendCommand does it.
     */
    public void SendMsg(String string){
        if (m_SendSocketThread != null && string != null){
            if (m_bRunning) {
                m_SendSocketThread.SendMsg(string);
            }
        }
    }
    /**
     * Forwarded only while the session is running.
     */
    public void SendPing(){
        if (m_SendSocketThread != null){
            if (m_bRunning) {
                m_SendSocketThread.SendPing();
            }
        }
    }

    /**
     * Each C* builder below fills a packet object, serialises it into a StringBuffer with an
     * initial capacity of 100 characters (it grows if needed), and sends the result through
     * SendCommand.
     */
    public void Send_CARRL(){
        int n = 100;
        StringBuffer sBuffer = new StringBuffer(n);
        PacketCARRL packet = new PacketCARRL();
        // The user name is Base64-encoded before it goes into the packet, and TSockH is the handle
        // learned from SOK.
        packet.ID = base64Encoding(g_pStartupParam.userName);
        packet.TSockH = m_strMyTSockH;
        packet.makePacket(sBuffer);
        SendCommand(sBuffer.toString(), false);

        VOALogger.info(SocketDSThread.class.getSimpleName(), "Send_CARRL", "Send CARRL >>>>");
    }
    /**
     * Forced, unlike the other C* commands, so the send worker gets the chance to push it out even
     * where it would hold back a normal command.
     */
    public void Send_CEXIT() {
        int n = 100;
        StringBuffer sBuffer = new StringBuffer(n);
        PacketCEXIT packet = new PacketCEXIT();
        packet.ID = base64Encoding(g_pStartupParam.userName);
        packet.TSockH = m_strMyTSockH;
        packet.makePacket(sBuffer);
        SendCommand(sBuffer.toString(), true);

        VOALogger.info(SocketDSThread.class.getSimpleName(), "Send_CEXIT", "Send CEXIT >>>>");
    }
    /**
     * Identifies the sender the same way as CARRL and CRRL: Base64 user name plus this client's
     * TSockH.
     */
    public void Send_CRR() {
        int n = 100;
        StringBuffer sBuffer = new StringBuffer(n);
        PacketCRR packet = new PacketCRR();
        packet.ID = base64Encoding(g_pStartupParam.userName);
        packet.TSockH = m_strMyTSockH;
        packet.makePacket(sBuffer);
        SendCommand(sBuffer.toString(), false);

        VOALogger.info(SocketDSThread.class.getSimpleName(), "Send_CRR", "Send CRR >>>>");
    }

    public void Send_CRRL() {
        int n = 100;
        StringBuffer sBuffer = new StringBuffer(n);
        PacketCRRL packet = new PacketCRRL();
        packet.ID = base64Encoding(g_pStartupParam.userName);
        packet.TSockH = m_strMyTSockH;
        packet.makePacket(sBuffer);
        SendCommand(sBuffer.toString(), false);

        VOALogger.info(SocketDSThread.class.getSimpleName(), "Send_CRRL", "Send CRRL >>>>");
    }

    /**
     * Answers another user's request: their ID and handle are passed in instead of this client's,
     * together with a return string.
     */
    public void Send_CRRR(String strUserID, String strTSockH, String strReturn) {
        int n = 100;
        StringBuffer sBuffer = new StringBuffer(n);
        PacketCRRR packet = new PacketCRRR();
        // The caller passes the plain user ID. Only here is it Base64-encoded.
        packet.ID = base64Encoding(strUserID);
        packet.TSockH = strTSockH;
        packet.Return = strReturn;
        packet.makePacket(sBuffer);
        SendCommand(sBuffer.toString(), false);

        VOALogger.info(SocketDSThread.class.getSimpleName(), "Send_CRRR", "Send CRRR >>>>");
    }

    /**
     * Returns false when already running, when Connect has not produced a socket, or when any
     * setup step throws. On success it returns true with the workers started and a connect packet
     * queued.
     */
    public boolean Start(int nChannel, byte btUserType){
        if (m_bShowDebugLog) {
            VOALogger.info(SocketDSThread.class.getSimpleName(), "Start", "Start...");
        }

        // Prevents a second Start from replacing live workers and buffers.
        if (m_bRunning){
            return false;
        }
        if (m_Socket == null){
            return false;
        }

        try {
            // Command scratch buffer and send queue are created fresh on each Start, and the send
            // queue is built with the arguments 1024, 20 and 0.
            m_btCmdBuffer = new byte[1024];
            m_SendRingBuffer = new DSSocketRingBuffer(1024, 20, 0);
            m_ErrorCount = new AtomicInteger(0);
            m_GifDecoder = new GifDecoder();

            m_nChannel = nChannel;
            m_btUserType = btUserType;
            // Both throughput windows start at the same tick.
            m_lSendDataCheckTick = GetTickCount();
            m_lRecvDataCheckTick = m_lSendDataCheckTick;

            m_PaintBoundary = new Paint();
            m_PaintBoundary.setStyle(Paint.Style.STROKE);
            m_PaintBoundary.setStrokeWidth(1.0f);
            m_PaintBoundary.setColor(android.graphics.Color.BLACK);

            // Turning off inScaled makes BitmapFactory decode tiles at their stored pixel size,
            // with no density scaling, so tiles land at exact pixel offsets on the shared canvas.
            if (m_BitmapOptions != null) {
                m_BitmapOptions.inScaled = false;
            }

            // The running flag must be true before this.start(), because run() loops only while it
            // is set. If it were set later, the loop could exit at once.
            m_bThreadKilled = false;
            m_bRunning = true;

            // In queued mode, received packets pile up in a ring buffer that run() drains on this
            // thread. Otherwise no receive queue or polling loop exists, so packets can reach
            // onReceived only through the callback registered on the receive worker.
            if (!DSRecvSocketThread.m_bRecvDataDirectPrcs) {
                m_RecvRingBuffer = new DSSocketRingBuffer(1024, 20, 0);
                this.start();
            }

            // The receive worker gets a 4096 value, the queue (null in direct mode) and the shared
            // error counter.
            m_RecvSocketThread = new DSRecvSocketThread(m_Socket, 4096, m_RecvRingBuffer, m_ErrorCount);
            if (m_RecvSocketThread != null) {
                m_RecvSocketThread.setRecvSocketCallback(this);
                m_RecvSocketThread.Start();
            }

            // The send worker is started before SendConnect, so the connect packet is the first
            // item queued on a live worker.
            m_SendSocketThread = new DSSendSocketThread(m_Socket, m_SendRingBuffer, m_ErrorCount);
            if (m_SendSocketThread != null) {
                m_SendSocketThread.Start();
                m_SendSocketThread.SendConnect(nChannel, btUserType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Clearing m_bRunning first makes onReceived ignore packets, ends the run() loop, and turns
     * the Send methods into no-ops. Only then are the workers stopped, the loop joined, the socket
     * closed and the shared state reset.
     */
    public void Stop(){
        if (m_bShowDebugLog) {
            VOALogger.info(SocketDSThread.class.getSimpleName(), "Stop", "Stop...");
        }
        m_bRunning = false;

        // Each worker is stopped and its reference cleared, so the Send methods see null and do
        // nothing.
        if (m_RecvSocketThread != null) {
            m_RecvSocketThread.Stop();
            m_RecvSocketThread = null;
        }

        if (m_SendSocketThread != null) {
            m_SendSocketThread.Stop();
            m_SendSocketThread = null;
        }

        // Waits up to 3000 ms for run() to exit, and only in queued mode when it has not already
        // set m_bThreadKilled. After the timeout, Stop carries on without it.
        if (!DSRecvSocketThread.m_bRecvDataDirectPrcs && !m_bThreadKilled) {
            try {
                this.join(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Close errors are printed and ignored. The reference is cleared only when close succeeds.
        try {
            if (m_Socket != null){
                m_Socket.close();
                m_Socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the shared desktop-share state held in DSGlobal.
        DSGlobal.Init();

        m_btCmdBuffer= null;

        m_SendRingBuffer = null;
        m_RecvRingBuffer = null;

        m_ErrorCount = null;
        m_GifDecoder = null;

        // Recycling frees the overlay's pixel memory at once instead of waiting for garbage
        // collection.
        if (m_BitmapMouse != null){
            m_BitmapMouse.recycle();
            m_BitmapMouse = null;
        }
        m_PaintMouse = null;
    }

    /**
     * Dispatches on the packet's command byte: 2 draws an image tile, 3 forwards a mouse event, 4
     * is ignored, 6 moves the remote cursor, and 7 parses a text command. Any other command is
     * dropped. nRecvSize counts the bytes of btBuffer to decode.
     */
    @Override
    public void onReceived(byte[] btBuffer, int nRecvSize, DSPacket rcvPacket, DSImagePacket imgPacket) {

        // Packets arriving after Stop, or before Start, are discarded.
        if (!m_bRunning){
            return;
        }

        // Same one-second windowed count as on the send side, here over received payload plus
        // header bytes.
        if (g_bShowFPS) {
            long lCurrentTime = GetTickCount();
            DSGlobal.g_ulRecvDataSize += (nRecvSize + DSPacket.HEADER_SIZE);
            if (lCurrentTime - m_lRecvDataCheckTick >= 1000) {
                DSGlobal.g_ulRecvBytePerSec = (double) DSGlobal.g_ulRecvDataSize / 1000.0;
                DSGlobal.g_ulRecvDataSize = 0;
                m_lRecvDataCheckTick = lCurrentTime;
            }
        }

        switch (rcvPacket.btCommand) {
            // frame image
            case 2: {
                // An image packet with no payload is skipped.
                if (btBuffer == null) break;
                // Clamps the cursor into the current share area. With a width of 1280, an x of -5
                // becomes 0 and an x of 1400 becomes 1279.
                rcvPacket.nCursorX = Math.min(Math.max(rcvPacket.nCursorX, 0), (int) DESKTOPSHARE_WIDTH - 1);
                rcvPacket.nCursorY = Math.min(Math.max(rcvPacket.nCursorY, 0), (int) DESKTOPSHARE_HEIGHT - 1);

                // JPEG
                if (rcvPacket.btImgType == 2) {
                    // The tile arrives with a placeholder header. The first JPG_HEADER_SIZE bytes
                    // are overwritten with the stored header for its quality level, which can be 5
                    // to 95 in steps of 5. Any other quality leaves those bytes as they arrived.
                    try {
                        // Restore the shared JPEG header for the quality level and write in the tile size
                        switch (imgPacket.btCompressionQty) {
                            case 5:
                                System.arraycopy(Jpeg05Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 10:
                                System.arraycopy(Jpeg10Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 15:
                                System.arraycopy(Jpeg15Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 20:
                                System.arraycopy(Jpeg20Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 25:
                                System.arraycopy(Jpeg25Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 30:
                                System.arraycopy(Jpeg30Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 35:
                                System.arraycopy(Jpeg35Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 40:
                                System.arraycopy(Jpeg40Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 45:
                                System.arraycopy(Jpeg45Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 50:
                                System.arraycopy(Jpeg50Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;

                            case 55:
                                System.arraycopy(Jpeg55Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 60:
                                System.arraycopy(Jpeg60Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 65:
                                System.arraycopy(Jpeg65Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 70:
                                System.arraycopy(Jpeg70Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 75:
                                System.arraycopy(Jpeg75Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 80:
                                System.arraycopy(Jpeg80Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 85:
                                System.arraycopy(Jpeg85Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 90:
                                System.arraycopy(Jpeg90Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                            case 95:
                                System.arraycopy(Jpeg95Hdr, 0, btBuffer, 0, DSPacket.JPG_HEADER_SIZE);
                                break;
                        }
                        // Writes the tile height and then the width into the header, two
                        // big-endian bytes each. A height of 768 gives bytes 3 and 0, and a width
                        // of 64 gives bytes 0 and 64.
                        btBuffer[163] = (byte) (imgPacket.usHeight >> 8);
                        btBuffer[164] = (byte) (imgPacket.usHeight);
                        btBuffer[165] = (byte) (imgPacket.usWidth >> 8);
                        btBuffer[166] = (byte) (imgPacket.usWidth);
                    } catch (Exception ex) {
                        // A failure here, such as a buffer shorter than the header, drops the
                        // packet.
                        ex.printStackTrace();
                        break;
                    }

                    // Frame type 1 may resize the shared image and is drawn even when the sidebar
                    // is closed. Frame type 2 only paints over the current image.
                    if (rcvPacket.btFrameType == 1) {
                        try {
                            // Decodes only the first nRecvSize bytes of the buffer. Null means the
                            // data could not be decoded, and the tile is then skipped.
                            Bitmap bitmapOrg = BitmapFactory.decodeByteArray(
                                    btBuffer, 0, nRecvSize, m_BitmapOptions);

                            if (bitmapOrg != null) {
                                boolean bNotifyChangeOrientation = false;
                                // A size that differs from the current shared image means the
                                // remote screen changed size or orientation, so the shared bitmap
                                // is rebuilt.
                                if (g_nJpegWidth != imgPacket.usWidth ||
                                        g_nJpegHeight != imgPacket.usHeight) {
                                    bNotifyChangeOrientation = true;

                                    // The old bitmap is recycled and the canvas cleared before the
                                    // new size is stored, so nothing draws into freed pixels.
                                    if (g_ImageBitmap != null) {
                                        g_ImageBitmap.recycle();
                                        g_ImageBitmap = null;
                                    }
                                    g_BitmapCanvas = null;

                                    g_nJpegWidth = imgPacket.usWidth;
                                    g_nJpegHeight = imgPacket.usHeight;
                                    // The clamping limits for the cursor follow the new frame
                                    // size.
                                    DESKTOPSHARE_WIDTH = g_nJpegWidth;
                                    DESKTOPSHARE_HEIGHT = g_nJpegHeight;

                                    // A new ARGB_8888 bitmap of the reported size, with a canvas
                                    // bound to it, becomes the shared drawing target.
                                    g_ImageBitmap = Bitmap.createBitmap(
                                            g_nJpegWidth, g_nJpegHeight, Bitmap.Config.ARGB_8888);
                                    g_BitmapCanvas = new Canvas(g_ImageBitmap);
                                }

                                // The tile is drawn at its grid offsets times 64 pixels: btXPos 3
                                // and btYPos 2 place it at (192, 128). The cursor overlay and the
                                // outline are drawn over it afterwards, so both stay on top.
                                if (g_BitmapCanvas != null){
                                    g_BitmapCanvas.drawBitmap(bitmapOrg,
                                            imgPacket.btXPos << 6, imgPacket.btYPos << 6, null);
                                    if (m_BitmapMouse != null) {
                                        g_BitmapCanvas.drawBitmap(
                                                m_BitmapMouse, rcvPacket.nCursorX, rcvPacket.nCursorY, m_PaintMouse);
                                    }
                                    g_BitmapCanvas.drawRect(0, 0, g_nJpegWidth - 1, g_nJpegHeight - 1, m_PaintBoundary);

                                    // A resize posts to m_hBitmapChange. A same-size frame posts
                                    // an immediate update (what = 1) instead.
                                    if (g_pDesktopShareSidebar != null) {
                                        if (bNotifyChangeOrientation) {
                                            g_pDesktopShareSidebar.m_hBitmapChange.sendEmptyMessage(0);
                                        } else {
                                            g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(1);
                                        }
                                        // The cursor is pushed to the sidebar and recorded in the
                                        // shared cursor fields on every type-1 frame.
                                        g_pDesktopShareSidebar.SetMousePosition(rcvPacket.nCursorX, rcvPacket.nCursorY);
                                        g_nCursorX = rcvPacket.nCursorX;
                                        g_nCursorY = rcvPacket.nCursorY;
                                    }
                                }

                                // The decoded tile has been copied onto the shared canvas, so its
                                // pixels are freed right away.
                                bitmapOrg.recycle();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (rcvPacket.btFrameType == 2) {
                        // Type-2 tiles are dropped while the sidebar is closed, which saves the
                        // decode work.
                        if (DesktopShareSidebar.IsOpen() == false) break;
                        try {
                            Bitmap bitmapOrg = BitmapFactory.decodeByteArray(
                                    btBuffer, 0, nRecvSize, m_BitmapOptions);
                            if (bitmapOrg != null) {
                                if (g_BitmapCanvas != null) {
                                    g_BitmapCanvas.drawBitmap(bitmapOrg, imgPacket.btXPos << 6, imgPacket.btYPos << 6, null);
                                    if (m_BitmapMouse != null) {
                                        g_BitmapCanvas.drawBitmap(m_BitmapMouse, rcvPacket.nCursorX, rcvPacket.nCursorY, m_PaintMouse);
                                    }
                                    g_BitmapCanvas.drawRect(0, 0, g_nJpegWidth - 1, g_nJpegHeight - 1, m_PaintBoundary);

                                    if (g_pDesktopShareSidebar != null) {
                                        // Coalesces redraws. Each tile cancels the pending what =
                                        // 2 update and posts it again, immediately when the packet
                                        // asks for a refresh and otherwise after 1000 ms. A burst
                                        // of tiles without the refresh flag therefore yields one
                                        // redraw about a second after the last tile.
                                        g_pDesktopShareSidebar.m_hBitmapUpdate.removeMessages(2);
                                        if (rcvPacket.bReflesh) {
                                            g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(2);
                                        } else {
                                            g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessageDelayed(2, 1000);
                                        }
                                    }
                                    // The sidebar's cursor is moved only when the position changed
                                    // or on a refresh, which avoids redundant updates.
                                    if ((g_nCursorX != rcvPacket.nCursorX || g_nCursorY != rcvPacket.nCursorY) || rcvPacket.bReflesh) {
                                        g_pDesktopShareSidebar.SetMousePosition(rcvPacket.nCursorX, rcvPacket.nCursorY);
                                        g_nCursorX = rcvPacket.nCursorX;
                                        g_nCursorY = rcvPacket.nCursorY;
                                    }
                                }
                                bitmapOrg.recycle();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                // GIF
                } else if (rcvPacket.btImgType == 1) {

                    // The GIF path mirrors the JPEG path: type 1 can resize and always notifies,
                    // type 2 paints only while the sidebar is open.
                    if (rcvPacket.btFrameType == 1) {
                        int nSizeOfFrames = 0;
                        InputStream pInputStream = null;
                        try {
                            // Wraps only the received bytes, so trailing bytes in the buffer are
                            // not fed to the decoder.
                            pInputStream = new ByteArrayInputStream(btBuffer, 0, nRecvSize);
                            if (pInputStream != null) {
                                // A return of 0 from read, together with at least one frame, is
                                // taken as a usable tile, and only frame 0 is drawn. Any other
                                // outcome skips the tile without an error.
                                nSizeOfFrames = m_GifDecoder.read(pInputStream);
                                pInputStream.close();
                                pInputStream = null;

                                // Checking the frame count keeps getFrame(0) from running on an
                                // empty result.
                                if (nSizeOfFrames == 0 && m_GifDecoder.getFrameCount() > 0) {
                                    Bitmap bitmapOrg = m_GifDecoder.getFrame(0);
                                    if (bitmapOrg != null) {
                                        boolean bNotifyChangeOrientation = false;
                                        // Same resize rule as for JPEG frames: a reported size
                                        // that differs from the current image rebuilds the shared
                                        // bitmap and canvas before drawing.
                                        if (g_nJpegWidth != imgPacket.usWidth ||
                                                g_nJpegHeight != imgPacket.usHeight) {
                                            bNotifyChangeOrientation = true;

                                            if (g_ImageBitmap != null) {
                                                g_ImageBitmap.recycle();
                                                g_ImageBitmap = null;
                                            }
                                            g_BitmapCanvas = null;

                                            g_nJpegWidth = imgPacket.usWidth;
                                            g_nJpegHeight = imgPacket.usHeight;

                                            DESKTOPSHARE_WIDTH = g_nJpegWidth;
                                            DESKTOPSHARE_HEIGHT = g_nJpegHeight;

                                            g_ImageBitmap = Bitmap.createBitmap(g_nJpegWidth, g_nJpegHeight, Bitmap.Config.ARGB_8888);
                                            g_BitmapCanvas = new Canvas(g_ImageBitmap);
                                        }

                                        if (g_BitmapCanvas != null) {
                                            g_BitmapCanvas.drawBitmap(bitmapOrg, imgPacket.btXPos << 6, imgPacket.btYPos << 6, null);
                                            if (m_BitmapMouse != null) {
                                                g_BitmapCanvas.drawBitmap(m_BitmapMouse, rcvPacket.nCursorX, rcvPacket.nCursorY, m_PaintMouse);
                                            }
                                            g_BitmapCanvas.drawRect(0, 0, g_nJpegWidth - 1, g_nJpegHeight - 1, m_PaintBoundary);

                                            if (g_pDesktopShareSidebar != null) {
                                                if (bNotifyChangeOrientation) {
                                                    g_pDesktopShareSidebar.m_hBitmapChange.sendEmptyMessage(0);
                                                } else {
                                                    g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(1);
                                                }
                                                g_pDesktopShareSidebar.SetMousePosition(rcvPacket.nCursorX, rcvPacket.nCursorY);
                                                g_nCursorX = rcvPacket.nCursorX;
                                                g_nCursorY = rcvPacket.nCursorY;
                                            }
                                        }
                                        // The frame bitmap is recycled once it has been drawn onto
                                        // the shared canvas.
                                        bitmapOrg.recycle();
                                        bitmapOrg = null;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // The stream is set to null once it is closed in the normal path, so
                            // this close runs only if an exception left it open.
                            try {
                                if (pInputStream != null) {
                                    pInputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (rcvPacket.btFrameType == 2) {
                        // Type-2 GIF tiles are ignored while the sidebar is closed, as with JPEG.
                        if (DesktopShareSidebar.IsOpen() == false) break;
                        int nSizeOfFrames = 0;
                        InputStream pInputStream = null;
                        try {
                            pInputStream = new ByteArrayInputStream(btBuffer, 0, nRecvSize);
                            if (pInputStream != null) {
                                nSizeOfFrames = m_GifDecoder.read(pInputStream);
                                pInputStream.close();
                                pInputStream = null;

                                // Same success test as type 1: a zero result with at least one
                                // decoded frame.
                                if (nSizeOfFrames == 0 && m_GifDecoder.getFrameCount() > 0) {
                                    Bitmap bitmapOrg = m_GifDecoder.getFrame(0);
                                    if (bitmapOrg != null) {
                                        if (g_BitmapCanvas != null) {
                                            g_BitmapCanvas.drawBitmap(bitmapOrg, imgPacket.btXPos << 6, imgPacket.btYPos << 6, null);
                                            if (m_BitmapMouse != null) {
                                                g_BitmapCanvas.drawBitmap(m_BitmapMouse, rcvPacket.nCursorX, rcvPacket.nCursorY, m_PaintMouse);
                                            }
                                            g_BitmapCanvas.drawRect(0, 0, g_nJpegWidth - 1, g_nJpegHeight - 1, m_PaintBoundary);

                                            if (g_pDesktopShareSidebar != null) {
                                                // Same coalescing as for JPEG: a refresh redraws at
                                                // once, otherwise the redraw is pushed 1000 ms past
                                                // the latest tile.
                                                g_pDesktopShareSidebar.m_hBitmapUpdate.removeMessages(2);
                                                if (rcvPacket.bReflesh) {
                                                    g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessage(2);
                                                } else {
                                                    g_pDesktopShareSidebar.m_hBitmapUpdate.sendEmptyMessageDelayed(2, 1000);
                                                }
                                            }
                                            // The cursor is updated only when it moved or the
                                            // packet asks for a refresh.
                                            if ((g_nCursorX != rcvPacket.nCursorX || g_nCursorY != rcvPacket.nCursorY) || rcvPacket.bReflesh) {
                                                g_pDesktopShareSidebar.SetMousePosition(rcvPacket.nCursorX, rcvPacket.nCursorY);
                                                g_nCursorX = rcvPacket.nCursorX;
                                                g_nCursorY = rcvPacket.nCursorY;
                                            }
                                        }
                                        bitmapOrg.recycle();
                                        bitmapOrg = null;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (pInputStream != null) {
                                    pInputStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            break;
            // mouse event
            case 3:
                // Remote mouse input is passed whole to the local sharing object, which acts on
                // it. Nothing is done when that object does not exist.
                if (g_pMyDesktopSharing != null){
                    g_pMyDesktopSharing.SetMouseEvent(rcvPacket);
                }
                break;
            // keyboard event
            case 4:
                // Keyboard packets are accepted but have no effect here.
                break;
            // mouse position
            case 6: {
                // Cursor-only update: the position is clamped like tile cursors and forwarded only
                // when it moved, so repeated identical positions cause no UI work.
                rcvPacket.nCursorX = Math.min(Math.max(rcvPacket.nCursorX, 0), (int) DESKTOPSHARE_WIDTH - 1);
                rcvPacket.nCursorY = Math.min(Math.max(rcvPacket.nCursorY, 0), (int) DESKTOPSHARE_HEIGHT - 1);
                if (g_pDesktopShareSidebar != null) {
                    if ((g_nCursorX != rcvPacket.nCursorX || g_nCursorY != rcvPacket.nCursorY)) {
                        g_pDesktopShareSidebar.SetMousePosition(rcvPacket.nCursorX, rcvPacket.nCursorY);
                        g_nCursorX = rcvPacket.nCursorX;
                        g_nCursorY = rcvPacket.nCursorY;
                    }
                }
            }
            break;
            // text command message
            case 7:{
                // The payload is an ASCII command whose fields are separated by backspace
                // characters, with the command name first.
                String strCommand = null;
                try {
                    // A negative size or one larger than the received buffer drops the packet
                    // before any copy.
                    if (btBuffer == null || rcvPacket.dwDataSize < 0 || rcvPacket.dwDataSize > btBuffer.length) {
                        break;
                    }
                    // The scratch buffer grows to size plus one when needed. A 1500-byte payload
                    // replaces the 1024-byte buffer with a 1501-byte one, which is kept for later
                    // commands.
                    if (rcvPacket.dwDataSize > m_btCmdBuffer.length){
                        m_btCmdBuffer = null;
                        m_btCmdBuffer = new byte[(int)(rcvPacket.dwDataSize+1)];
                    }
                    if (btBuffer != null) {
                        // The string is built from the first dwDataSize - 1 bytes, so the last
                        // received byte is left out. A 12-byte payload yields 11 characters.
                        System.arraycopy(btBuffer, 0, m_btCmdBuffer, 0, (int) rcvPacket.dwDataSize);
                        String CHARSET = "US-ASCII";
                        strCommand = new String(m_btCmdBuffer, 0, (int) rcvPacket.dwDataSize - 1, CHARSET);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                if (strCommand != null) {
                    // split treats "\b" as a regex that matches the backspace character, so
                    // fields[0] is the command name.
                    String[] fields = strCommand.split("\b");

                    if (fields != null && fields.length > 0) {
                        String strCmd = fields[0];
                        // Names are compared without regard to case.
                        if (strCmd.equalsIgnoreCase("SOK")) {
                            PacketSOK packet = new PacketSOK();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SOK (TSockH:%s)", packet.TSockH));
                            }

                            // The handle from SOK is stored for the outgoing C* commands and for
                            // the ownership check in SRRR.
                            m_strMyTSockH = packet.TSockH;
                        } else if (strCmd.equalsIgnoreCase("SRR")) {
                            // The parsed SRR packet is posted as message 0 to the local sharing
                            // object's SRR handler, so it is handled on that handler's thread. It
                            // is dropped when there is no sharing object.
                            PacketSRR packet = new PacketSRR();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SRR (ID:%s, TSockH:%s)", packet.ID, packet.TSockH));
                            }

                            Message message = new Message();
                            message.obj = packet;
                            message.what = 0;

                            if (g_pMyDesktopSharing != null) {
                                g_pMyDesktopSharing.m_hSRRHandler.sendMessage(message);
                            }
                        } else if (strCmd.equalsIgnoreCase("SRRR")) {
                            // Reply to a request. The TSockH in it decides whether the reply is
                            // for this client or for another user.
                            PacketSRRR packet = new PacketSRRR();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SRRR (ID:%s, Return:%s)", packet.ID, packet.Return));
                            }

                            // Own request: TRUE turns the sidebar's capture mode on. Any other
                            // value turns it off and posts the DSMSG_16 notice. Nothing happens
                            // without a sidebar.
                            if (m_strMyTSockH.equals(packet.TSockH)) {
                                if (g_pDesktopShareSidebar != null) {
                                    if (packet.Return.equalsIgnoreCase("TRUE")) {
                                        g_pDesktopShareSidebar.SetCaptureMode(true);
                                    } else {
                                        g_pDesktopShareSidebar.SetCaptureMode(false);

                                        Message message = new Message();
                                        message.what = 1;
                                        message.arg1 = R.string.MLMSG_INFORMATION;
                                        message.arg2 = 0;
                                        message.obj = getString(R.string.DSMSG_16);
                                        Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(message);
                                    }
                                }
                            } else {
                                // Another user's request, acted on only when the reply is TRUE.
                                // Without a sidebar, local capture is turned on if it is off, and
                                // a toast names the user's ID. With a sidebar in capture mode,
                                // capture is turned off and the DSMSG_15 notice is shown.
                                if (packet.Return.equalsIgnoreCase("TRUE")) {
                                    if (g_pDesktopShareSidebar == null) {
                                        if (g_pMyDesktopSharing != null) {
                                            if (g_pMyDesktopSharing.IsCaptureMode() == false) {
                                                g_pMyDesktopSharing.SetCaptureMode(true);
                                                Global.getMainActivity().toastMsgInformation(
                                                        String.format(Utility.getString(R.string.DSMSG_13), packet.ID));

                                            }
                                        }
                                    } else {
                                        // Leaves the whole command handling when the sidebar is
                                        // not capturing, so no notice is shown twice.
                                        if (g_pDesktopShareSidebar.IsCaptureMode() == false) break;
                                        g_pDesktopShareSidebar.SetCaptureMode(false);
                                        Message message = new Message();
                                        message.what = 1;
                                        message.arg1 = R.string.MLMSG_INFORMATION;
                                        message.arg2 = 0;
                                        message.obj = getString(R.string.DSMSG_15);

                                        Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(message);
                                    }
                                }
                            }
                        } else if (strCmd.equalsIgnoreCase("SRRL")) {
                            // Acted on only when remote access is both supported and enabled. The
                            // sidebar is switched out of capture mode. Without a sidebar, local
                            // capture is switched off, when it is on, with a notice naming the ID.
                            PacketSRRL packet = new PacketSRRL();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SRRL (ID:%s, TSockH:%s)", packet.ID, packet.TSockH));
                            }

                            if (StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess) {
                                if (g_pDesktopShareSidebar != null) {
                                    g_pDesktopShareSidebar.SetCaptureMode(false);
                                } else {
                                    if (g_pMyDesktopSharing != null) {
                                        if (g_pMyDesktopSharing.IsCaptureMode() == true) {
                                            g_pMyDesktopSharing.SetCaptureMode(false);
                                            Message message = new Message();
                                            message.what = 1;
                                            message.arg1 = R.string.MLMSG_INFORMATION;
                                            message.arg2 = 0;
                                            message.obj = String.format(Utility.getString(R.string.DSMSG_19), packet.ID);

                                            Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        } else if (strCmd.equalsIgnoreCase("SARRL")) {
                            // Under the same remote-access condition, the sidebar's capture mode
                            // is turned off if there is a sidebar, and the DSMSG_15 notice is
                            // posted either way.
                            PacketSARRL packet = new PacketSARRL();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SARRL (ID:%s, TSockH:%s)", packet.ID, packet.TSockH));
                            }

                            if (StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess) {
                                if (g_pDesktopShareSidebar != null) {
                                    g_pDesktopShareSidebar.SetCaptureMode(false);
                                }
                                // Notices go to the main activity's handler as what = 1, with the
                                // title resource in arg1 and the text in obj.
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = R.string.MLMSG_INFORMATION;
                                message.arg2 = 0;
                                message.obj = getString(R.string.DSMSG_15);
                                Global.getMainActivity().m_hShowNoticeStringMsg.sendMessage(message);
                            }
                        } else if (strCmd.equalsIgnoreCase("SDIS")) {
                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", "<<<<< SDIS");
                            }
                            // SDIS is parsed and logged only. It changes no state.
                            PacketSDIS packet = new PacketSDIS();
                            packet.update(strCommand);
                        } else if (strCmd.equalsIgnoreCase("SEXIT")) {
                            // SEXIT asks the manager to stop desktop sharing, but only while a
                            // sidebar exists. The request goes through a handler, not a direct
                            // call.
                            PacketSEXIT packet = new PacketSEXIT();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.error(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SEXIT (TSockH:%s)", packet.TSockH));
                            }

                            if (g_pVOManager != null) {
                                if (g_pDesktopShareSidebar != null) {
                                    g_pVOManager.m_hStopDesktopSharing.sendEmptyMessage(0);
                                }
                            }
                        } else if (strCmd.equalsIgnoreCase("SNEWUSER")) {
                            // SNEWUSER is parsed and logged only.
                            PacketSNEWUSER packet = new PacketSNEWUSER();
                            packet.update(strCommand);

                            if (m_bShowDebugLog) {
                                VOALogger.info(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< SNEWUSER (TSockH:%s)", packet.TSockH));
                            }
                        } else {
                            // Unrecognised commands are logged as errors and otherwise ignored.
                            VOALogger.error(SocketDSThread.class.getSimpleName(), "onReceived()", String.format("<<<<< Unknown Command (%s)", strCmd));
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Queued-mode consumer started by Start. It takes one item at a time from the receive ring
     * buffer and hands its data, size and headers to onReceived on this thread.
     */
    @Override
    public void run() {
        DSRingBufferItem item = null;
        // m_bRunning is re-checked on each pass, so Stop ends the loop within about one 100 ms
        // sleep, or after the packet being handled.
        while (m_bRunning){
            item = (DSRingBufferItem)m_RecvRingBuffer.del(false);
            if (item != null){
                onReceived(item.data, item.nSize, item.header, item.imgheader);
            }else{
                // Sleeps 100 ms when the queue is empty instead of spinning.
                Sleep(this, 100);
            }
        }
        // Tells Stop the loop has ended, so it skips the 3000 ms join.
        m_bThreadKilled = true;
    }
}
