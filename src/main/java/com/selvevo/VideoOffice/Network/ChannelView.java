/*
 * Shows one remote channel's video and plays its audio, and can also share a local media file from
 * the same view. Received packets either go straight to the decoders or into two jitter buffers,
 * which AVPrcsThread (or an outside caller through AVProcess) drains by comparing video timestamps
 * against the audio timestamp adjusted for the mixer backlog and output latency. Decoded pixels
 * are copied into a ChannelBitmap that draw() scales onto the surface, and decoded PCM goes to the
 * shared global audio mixer under this view's index. Much state is shared through Global fields
 * and plain boolean flags that hand-shake between the receive, worker and UI threads. Init must
 * succeed before data is accepted, and Close stops the worker, waits out in-flight decodes, and
 * releases decoders, buffers and the index.
 */
package com.selvevo.VideoOffice.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.selvevo.VideoOffice.Common.Compat;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.AudioVolumeMeter;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.OscilliscopeHelper;
import com.selvevo.videooffice.standard.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ChannelView extends SurfaceViewEx {
    /**
     * Handle given to Init, which rejects negative values; the stats overlay prints it as the
     * channel ID.
     */
    public int m_nTextSockH = 0;

    public ChannelInfo m_ChannelInfo = null;
    public ChannelLayout m_ChannelLayout = null;
    /**
     * Set by the first key frame seen; that frame is also when this view's own pixel buffer is
     * allocated.
     */
    public boolean m_bRecvFirstKeyFrame = false;
    /**
     * While true, video frames are dropped without decoding. A key frame clears it, and it is set
     * again after a decode error, a hardware/software decoder switch, or a packet refused by the
     * render checks in the public OnRemoteVideoData.
     */
    public boolean m_bWantKeyFrame = true;
    public boolean m_bCaptain = false;
    public boolean m_bShowFPS = false;
    public boolean m_bOscDisplay = false;
    public boolean m_bDelayTest = false;

    /**
     * Latest surface size from surfaceChanged, stored as short so the cast keeps only the low 16
     * bits; draw() and CalcScale compare the bitmap size against it.
     */
    public short m_nSurfaceWidth = 320;
    public short m_nSurfaceHeight = 240;
    public short m_nIndex = 0;

    /**
     * Size of the last rendered frame; an incoming frame of another size makes
     * RenderDecodedVideoData rebuild the bitmap.
     */
    private short m_nBitmapWidth = 320;
    private short m_nBitmapHeight = 240;
    /**
     * Size from GetModeBitmapSize, zero when the mode table has no entry; within this class it is
     * only printed on the stats overlay.
     */
    private short m_nFixedBitmapWidth = 0;
    private short m_nFixedBitmapHeight = 0;

    /**
     * -1 means no video slot. Index 256 is handled apart from the small indexes: it has its own
     * global pixel buffer slot, fit-to-surface scaling, its own placeholder images, and it always
     * passes the g_nMaxVideoCount check.
     */
    private short m_nVideoIndex = -1;
    private short m_nAudioIndex = -1;

    /**
     * Init flags and in-progress flags work as pairs: Close and InitVideoDecoder clear the init
     * flag so new decode calls return early, then spin until the matching process flag drops
     * before closing the native decoder.
     */
    private boolean m_bVideoDecoderInit = false;
    private boolean m_bAudioDecoderInit = false;
    private boolean m_bVideoDecodeProcess = false;
    private boolean m_bAudioDecodeProcess = false;
    /**
     * Lowered only while a jitter buffer is being emptied, so the receive methods add nothing
     * during clear().
     */
    private boolean m_bVideoQueueProcess = true;
    private boolean m_bAudioQueueProcess = true;
    private boolean m_bAudioOnlyMode = false;
    private boolean m_bVideoRender = true;

    private AVPrcsThread m_AVPrcsThread = null;
    /**
     * Loop condition for AVPrcsThread; each native decode call here also checks it, so once Close
     * clears it no new native decode starts.
     */
    private boolean m_bRunThread = false;

    /**
     * Added to the video timestamp in the sync formula, so a larger delay makes the difference
     * more positive and holds video back longer.
     */
    private long m_dwVideoDelay = 0;

    /**
     * Frame bitmap the decoded pixels are copied into and drawn from; recreated on size or config
     * change and dropped by ClearView and Close.
     */
    private ChannelBitmap m_VideoBitmap = null;
    /**
     * Surface-sized snapshot handed out by GetBitmapDrawable; recycled by the next snapshot,
     * RecycleBitmapDrawable, or Close.
     */
    private Bitmap m_DrawableBitmap = null;

    /**
     * Decode target for frames up to 656x496, allocated on the first key frame; ByteBuffer.wrap
     * shares storage with the byte array, so pixels written through one are read through the
     * other.
     */
    private ByteBuffer m_btPixelByteBuffer = null;
    private byte[] m_btPixelBuffer = null;

    private Paint m_BackgroundPaint = null;
    /**
     * Set by CalcScale in fit mode, where the bars around the letterboxed frame must be painted
     * before the frame itself.
     */
    private boolean m_bDrawBackground = false;

    private boolean m_bSurfaceCreated = false;
    private boolean m_bUseHWDecoder = Global.g_bUseHWDecoder;
    /**
     * Last video decode result: positive when a frame was produced, zero when no output, negative
     * on error.
     */
    private int m_nDecodeResult = -1;

    private OscilliscopeHelper m_OscilliscopeHelper = new OscilliscopeHelper();
    private AudioVolumeMeter m_VolumeMeter = new AudioVolumeMeter();

    private byte[] m_btAudioDecodeBuffer = null;
    private short m_nRecvAudioCodec = Global.g_nAudioCodec;
    /**
     * Samples per decoded audio frame for the current codec; codec changes use it to size
     * m_btMixShortBuffer, which only feeds the oscilloscope.
     */
    private short m_nAudioSamples = 320;
    private short[] m_btMixShortBuffer = null;

    /**
     * Tick of the last requested redraw, tracked only while stats are shown; InvalidateTimeout
     * uses it to force a redraw after more than 500 ticks without one.
     */
    private long m_dwPrevInvalidateTick = 0;
    private long m_lDataCheckTick = 0;
    /**
     * Byte counters summed per packet while stats are shown and turned into KB/s once per second
     * by avProcess for the overlay.
     */
    private long m_ulARecvDataSize = 0;
    private long m_ulVRecvDataSize = 0;
    private long m_ulVDataTimeDiff = 0;
    private double m_ulARecvBytePerSec = 0;
    private double m_ulVRecvBytePerSec = 0;

    /**
     * Jitter buffers between the receive calls and AVPrcsThread: the audio one is made in the
     * constructor, the video one on the first queued video packet.
     */
    private AVSocketJitterBuffer m_SocketVideoRingBuffer = null;
    private AVSocketJitterBuffer m_SocketAudioRingBuffer = null;
    /**
     * m_bAVThreadRunning is set before start() so Close and the receive paths treat the thread as
     * running at once; m_bAVThreadKilled is set when run() exits so Close skips the join.
     */
    private boolean m_bAVThreadRunning = false;
    private boolean m_bAVThreadKilled = false;
    /**
     * When true, surfaceDestroyed empties the queues and draw() paints a plain dark fill instead
     * of a placeholder image.
     */
    private boolean m_bClearBufferWhenSurfaceDestroyed = false;
    private boolean m_bDrawWithInvalidate = true;

    /**
     * m_bBitmapUpdate is raised while the bitmap is replaced or removed so draw() and
     * RenderDecodedVideoData leave it alone; m_bBitmapHasImage says whether pixels have been
     * copied since the bitmap was made.
     */
    private boolean m_bBitmapUpdate = false;
    private boolean m_bBitmapHasImage = false;

    /**
     * While true, avProcess returns at once without reading the queues.
     */
    private boolean m_bOnClearBuffer = false;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so the runnable runs
     * invalidate() there even when frames arrive on worker threads.
     */
    private Handler m_UpdateHandler = new Handler();
    private boolean m_bUpdateHandler = false;

    /**
     * While invalidate() runs, m_bUpdateHandler is up so Invalidate() does not post a second
     * runnable from inside the same pass.
     */
    private Runnable m_UpdateRunnable = new Runnable() {
        @Override
        public void run() {
            m_bUpdateHandler = true;
            invalidate();
            m_bUpdateHandler = false;
        }
    };

    /**
     * FPS counts draw() calls, not decoded frames, because measureFps is only called from draw()
     * while stats are shown.
     */
    private long m_nLastFpsCalcUptime = SystemClock.uptimeMillis();
    private long m_nFrameCounter = 0;
    private long m_nFps = 0;

    /**
     * Sync and queue values copied once per FPS interval so the overlay's T, V and A lines change
     * at a readable rate.
     */
    private long m_dwVideoTimeStamp = 0;
    private long m_dwAudioTimeStamp = 0;
    private long m_dwAudioMixerTick = 0;
    private long m_dwTimeDiff = 0;

    private int m_nVideoDataCount = 0;
    private int m_nAudioDataCount = 0;
    private int m_nAudioMixerCount = 0;
    private int m_nAudioRemoveCount = 0;
    private int m_nAudioPacketCount = 0;

    private MediaPlaybackCallback m_MediaPlaybackCallback = null;
    private MediaPreviewCallback m_MediaPreviewCallback = null;
    private MediaCapture.PlayStatusCallback m_PlayStatusCallback = null;
    /**
     * Capture size reported by the media-share capture, set by StartMediaShare.
     */
    private Point m_MediaVideoSize = new Point(640, 480);
    /**
     * Preview pixel format used by onPreviewFrame; 0 means none of the accepted formats was
     * reported.
     */
    private int m_nPreviewFormat = 0;

    private static final long FPS_CALC_INTERVAL = 1000;

    /**
     * Holds the frame bitmap plus the scale and offsets that map it onto the surface; draw() and
     * GetBitmapDrawable both read these fields.
     */
    class ChannelBitmap {
        public Bitmap bitmap = null;
        public Canvas canvas = null;

        public int nBitmapWidth = 320;
        public int nBitmapHeight = 240;
        public int nScaledWidth = 320;
        public int nScaledHeight = 240;
        public int nSurfaceWidth = 0;
        public int nSurfaceHeight = 0;
        public float fScale = 1.0f;
        public float fScaleSx = 1.0f;
        public float fScaleSy = 1.0f;
        public float fScaledMoveX = 0;
        public float fScaledMoveY = 0;

        /**
         * Recomputes only when the surface size changed since the last call or bForceScale is set.
         * Fit mode (smaller scale, letterboxed) is used in full-screen mode, in HD mode for video
         * index 0, and for index 256; otherwise fill mode (larger scale) crops the overflow. Both
         * axes then share one scale, so the aspect ratio is kept.
         */
        public void CalcScale(boolean bForceScale) {
            if (m_nSurfaceWidth != nSurfaceWidth || m_nSurfaceHeight != nSurfaceHeight || bForceScale) {
                nSurfaceWidth = m_nSurfaceWidth;
                nSurfaceHeight = m_nSurfaceHeight;

                fScaleSx = (float) nSurfaceWidth / (float) nBitmapWidth;
                fScaleSy = (float) nSurfaceHeight / (float) nBitmapHeight;
                if (Global.g_bVideoFullScreenMode || (Global.g_bVideoHDMode && m_nVideoIndex == 0) || m_nVideoIndex == 256) {
                    fScale = Math.min(fScaleSx, fScaleSy);
                    m_bDrawBackground = true;
                } else {
                    fScale = Math.max(fScaleSx, fScaleSy);
                    m_bDrawBackground = false;
                }
                fScaleSx = fScale;
                fScaleSy = fScale;
                nScaledWidth = (int) ((float) nBitmapWidth * fScaleSx);
                nScaledHeight = (int) ((float) nBitmapHeight * fScaleSy);
                // Offsets are divided by the scale because the canvas is scaled before drawBitmap;
                // the halving is integer math. Example: surface 640x360, bitmap 320x240 gives sx
                // 2.0, sy 1.5; fit picks 1.5, scaled 480x360, X offset 80/1.5 ≈ 53.3, Y 0; fill
                // picks 2.0, scaled 640x480, Y offset (360-480)/2 = -60 then /2 = -30, cutting top
                // and bottom.
                fScaledMoveX = (nSurfaceWidth - nScaledWidth) / 2;
                fScaledMoveX /= fScaleSx;
                fScaledMoveY = (nSurfaceHeight - nScaledHeight) / 2;
                fScaledMoveY /= fScaleSy;
            }
        }

        /**
         * Recycles the pixels; callers raise m_bBitmapUpdate or hold the view lock around this so
         * draw() does not use a recycled bitmap. The ChannelBitmap object itself stays reusable.
         */
        public void Clear() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            canvas = null;
        }

        /**
         * Deep-copies another ChannelBitmap's pixels with the same config and mutability, takes
         * its size from the copied bitmap and forces a rescale; a null source or source bitmap
         * leaves this one untouched.
         */
        public void Copy(ChannelBitmap VideoBitmap) {
            if (VideoBitmap == null || VideoBitmap.bitmap == null) {
                return;
            }
            Clear();
            nBitmapWidth = VideoBitmap.bitmap.getWidth();
            nBitmapHeight = VideoBitmap.bitmap.getHeight();
            bitmap = VideoBitmap.bitmap.copy(VideoBitmap.bitmap.getConfig(), VideoBitmap.bitmap.isMutable());
            CalcScale(true);
        }
    };

    /**
     * The audio jitter buffer and mix buffer are made up front, while video buffers wait for the
     * first queued packet or key frame. The mix buffer holds g_nMixerBUFSIZE/2 shorts, two bytes
     * per sample.
     */
    public ChannelView(Context context, ChannelInfo channelInfo, boolean bClearBufferWhenSurfaceDestroyed) {
        super(context);

        if (m_bDrawWithInvalidate) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        if (channelInfo != null) {
            SetChannelInfo(channelInfo);
        }

        m_bClearBufferWhenSurfaceDestroyed = bClearBufferWhenSurfaceDestroyed;

        m_btMixShortBuffer = new short[Global.g_nMixerBUFSIZE / 2];

        m_SocketAudioRingBuffer = new AVSocketJitterBuffer(Global.g_nDecBUFSIZE, 5, 10);

        // Starts the once-per-second rate window that avProcess checks.
        m_lDataCheckTick = Global.GetTickCount();

        m_BackgroundPaint = new Paint();
        m_BackgroundPaint.setStyle(Paint.Style.FILL);
        m_BackgroundPaint.setColor(Color.parseColor("#202020"));
    }

    /**
     * Looks up a fixed size from the layout mode string and this view's video index, returning
     * null when the mode is unknown or the index is outside the listed ranges. Examples: index 2
     * in M10 gives 208x160, index 1 in M1 gives null, and index -1 gives null in every mode. A
     * null mode string throws inside the try and also ends in null.
     */
    private Point GetModeBitmapSize() {
        Point BitmapSize = null;

        try {
            if (Global.g_nViewMode == Define.VIEW_MODE_VIDEO) {
                if (Global.g_strVideoModeOrg.equalsIgnoreCase("MHD")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(1280, 720);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M1")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(640, 480);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M1S")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(320, 240);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("MHDP1")) {
                    if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {
                        BitmapSize = new Point(1280, 720);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M1P1")) {
                    if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {
                        BitmapSize = new Point(640, 480);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M2") ||
                        Global.g_strVideoModeOrg.equalsIgnoreCase("M4")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(400, 320);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M5") ||
                        Global.g_strVideoModeOrg.equalsIgnoreCase("M8")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(608, 464);
                    }
                    else if (m_nVideoIndex >= 1) {
                        BitmapSize = new Point(208, 160);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M6")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(400, 320);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M10")) {
                    if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {
                        BitmapSize = new Point(400, 320);
                    }
                    else if (m_nVideoIndex >= 2) {
                        BitmapSize = new Point(208, 160);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M13")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(400, 320);
                    }
                    else if (m_nVideoIndex >= 1) {
                        BitmapSize = new Point(208, 160);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M16")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(208, 160);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M25")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(160, 128);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M36")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(144, 112);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M46")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(240, 176);
                    }
                    else if (m_nVideoIndex >= 1) {
                        BitmapSize = new Point(128, 96);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M49")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(128, 96);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M52")) {
                    if (m_nVideoIndex == 0 || m_nVideoIndex == 1 ||
                            m_nVideoIndex == 2 || m_nVideoIndex == 3) {
                        BitmapSize = new Point(208, 160);
                    }
                    else if (m_nVideoIndex >= 4) {
                        BitmapSize = new Point(112, 80);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("M64")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(112, 80);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("MA")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(320, 240);
                    }
                } else if (Global.g_strVideoModeOrg.equalsIgnoreCase("MB") ||
                        Global.g_strVideoModeOrg.equalsIgnoreCase("MC")) {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(160, 128);
                    }
                }
            } else {
                // Outside video view mode only S9 gives the first tile a larger size than the
                // rest.
                if (Global.g_strVideoModeM.equalsIgnoreCase("S9")) {
                    if (m_nVideoIndex == 0) {
                        BitmapSize = new Point(160, 128);
                    }
                    else if (m_nVideoIndex >= 1) {
                        BitmapSize = new Point(112, 80);
                    }
                } else {
                    if (m_nVideoIndex >= 0) {
                        BitmapSize = new Point(160, 128);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return BitmapSize;
    }

    /**
     * With bRelease, an open decoder is closed first: clearing m_bVideoDecoderInit makes
     * OnRemoteVideoData return early, and the loop waits out any decode already running. The
     * second argument to initVideoDecoder depends on whether the decode pixel config is ARGB_8888.
     */
    private void InitVideoDecoder(boolean bRelease) {
        if (bRelease && m_bVideoDecoderInit) {
            m_bVideoDecoderInit = false;
            while (m_bVideoDecodeProcess)
                Utility.Sleep(1);
            Native.closeVideoDecoder(m_nIndex);
        }

        Native.initVideoDecoder(m_nIndex, Define.VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.ARGB_8888 ? 6 : 4);
        m_bVideoDecoderInit = true;
    }

    /**
     * Requests a redraw on the handler's thread, and records the time when stats are shown so
     * InvalidateTimeout knows a redraw just happened.
     */
    private void Invalidate() {
        if (Global.g_bShowFPS || m_bShowFPS) {
            m_dwPrevInvalidateTick = Global.GetTickCount();
        }

        if (!m_bUpdateHandler) {
            m_UpdateHandler.post(m_UpdateRunnable);
        }
    }

    /**
     * Called by avProcess when nothing was played. With stats shown it forces a redraw after more
     * than 500 ticks, e.g. last mark 10000 and now 10600 posts and moves the mark to 10600; the
     * first call only sets the mark. postInvalidate can be called from a non-UI thread.
     */
    private void InvalidateTimeout() {
        if (Global.g_bShowFPS || m_bShowFPS) {
            long dwCurrentTimer = Global.GetTickCount();
            if (m_dwPrevInvalidateTick > 0) {
                long dwTimeDiff = dwCurrentTimer - m_dwPrevInvalidateTick;
                if (dwTimeDiff > 500) {
                    m_dwPrevInvalidateTick = dwCurrentTimer;

                    postInvalidate();
                }
            } else {
                m_dwPrevInvalidateTick = dwCurrentTimer;
            }
        }
    }

    /**
     * Decodes one audio packet and hands the PCM to the mixer. The packet is dropped while
     * closing, with audio rendering off, before the audio decoder is up, or without an audio slot.
     */
    private void OnRemoteAudioData(short nAudioCodecID, int nMaxPeakValue, short nMediaBytes, byte[] btMediaData,
                                   long lTimeStamp, short nPacketCount) {
        if (Global.g_bWantClose || !Global.g_bAudioRender || !m_bAudioDecoderInit || m_nAudioIndex < 0) {
            return;
        }

        try {
            // A codec change can reset the sample count; when it does, the mix buffer is
            // reallocated at that many shorts.
            if (m_nRecvAudioCodec != nAudioCodecID) {
                m_nRecvAudioCodec = nAudioCodecID;
                switch (m_nRecvAudioCodec) {
                    case 4:
                        if (m_nAudioSamples != 1280) {
                            m_nAudioSamples = 640;
                            m_btMixShortBuffer = null;
                            m_btMixShortBuffer = new short[m_nAudioSamples];
                        }
                        break;
                    case 8:
                        if (m_nAudioSamples != 960) {
                            m_nAudioSamples = 960;
                            m_btMixShortBuffer = null;
                            m_btMixShortBuffer = new short[m_nAudioSamples];
                        }
                        break;
                    case 7:
                        if (m_nAudioSamples != 480) {
                            m_nAudioSamples = 480;
                            m_btMixShortBuffer = null;
                            m_btMixShortBuffer = new short[m_nAudioSamples];
                        }
                        break;
                    case 2:
                    case 5:
                        if (m_nAudioSamples != 320) {
                            m_nAudioSamples = 160;
                            m_btMixShortBuffer = null;
                            m_btMixShortBuffer = new short[m_nAudioSamples];
                        }
                        break;
                    default:
                        if (m_nAudioSamples != 320) {
                            m_nAudioSamples = 320;
                            m_btMixShortBuffer = null;
                            m_btMixShortBuffer = new short[m_nAudioSamples];
                        }
                        break;
                }
            }

            // Allocated lazily at twice g_nDecBUFSIZE; Close sets it to null and the next packet
            // after that allocates a new one.
            if (m_btAudioDecodeBuffer == null) {
                m_btAudioDecodeBuffer = new byte[Global.g_nDecBUFSIZE * 2];
            }

            if (nMediaBytes > 0 && btMediaData != null && m_btAudioDecodeBuffer != null) {
                // Locking the decode buffer keeps AVPrcsThread and the direct receive path from
                // decoding into it at the same time, and m_bAudioDecodeProcess lets Close wait for
                // the native call. Once m_bRunThread is false nothing is decoded and nDecodedBytes
                // stays 0, so nothing is played.
                synchronized (m_btAudioDecodeBuffer) {
                    int nDecodedBytes = 0;
                    m_bAudioDecodeProcess = true;
                    if (m_bRunThread) {
                        nDecodedBytes = Native.decodeAudioData(m_nIndex, nAudioCodecID, btMediaData, nMediaBytes,
                                m_btAudioDecodeBuffer);
                    }
                    m_bAudioDecodeProcess = false;

                    if (nDecodedBytes > 0) {
                        PlayDecodedAudioData(m_btAudioDecodeBuffer, nDecodedBytes, nMaxPeakValue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one video packet into a pixel buffer and renders it. The frame is dropped while
     * closing, with decoding off, before the decoder is up, in audio-only mode, or with a
     * non-positive size or null data.
     */
    private void OnRemoteVideoData(short nWidth, short nHeight, byte[] btMediaData, int nMediaBytes,
                                   long lTimeStamp, boolean bKeyFrame) {
        if (Global.g_bWantClose || !Global.g_bVideoDecoding || !m_bVideoDecoderInit) {
            return;
        }

        if (m_bAudioOnlyMode || nWidth <= 0 || nHeight <= 0 || btMediaData == null) {
            return;
        }

        try {
            // If allocation throws, both references stay null and later small frames are skipped
            // by the buffer check below.
            if (bKeyFrame && !m_bRecvFirstKeyFrame) {
                m_bRecvFirstKeyFrame = true;

                try {
                    if (m_btPixelBuffer == null) {
                        m_btPixelBuffer = new byte[Define.NOR_DEC_VIDEO_BUFFER_SIZE];
                        m_btPixelByteBuffer = ByteBuffer.wrap(m_btPixelBuffer);
                    }
                } catch (Exception e) {
                    m_btPixelBuffer = null;
                    m_btPixelByteBuffer = null;
                }
            }
            if (bKeyFrame && m_bWantKeyFrame) {
                m_bWantKeyFrame = false;
            }
            
            // Switching between hardware and software decoding forces a wait for the next key
            // frame, because the newly chosen decoder has no earlier frame to build on.
            if (m_bUseHWDecoder != Global.g_bUseHWDecoder) {
                m_bUseHWDecoder = Global.g_bUseHWDecoder;
                m_bWantKeyFrame = true;
            }

            ByteBuffer DecPixelByteBuffer = null;
            byte[] DecPixelBuffer = null;

            // Frames wider than 656 or taller than 496 use shared global buffers of
            // MAX_DEC_VIDEO_BUFFER_SIZE: slot equals the video index for 0..3 and slot 4 for index
            // 256; other indexes get no buffer and are skipped below. Example: 1280x720 on index 2
            // uses global slot 2, while 640x480 uses this view's own buffer.
            if (nWidth > 656 || nHeight > 496) {
                if (m_nVideoIndex >= 0 && m_nVideoIndex < 4) {
                    if (Global.g_btPixelBuffer != null) {
                        if (Global.g_btPixelBuffer[m_nVideoIndex] == null) {
                            Global.g_btPixelBuffer[m_nVideoIndex] = new byte[Define.MAX_DEC_VIDEO_BUFFER_SIZE];
                            Global.g_btPixelByteBuffer[m_nVideoIndex] = ByteBuffer.wrap(Global.g_btPixelBuffer[m_nVideoIndex]);
                        }
                        DecPixelByteBuffer = Global.g_btPixelByteBuffer[m_nVideoIndex];
                        DecPixelBuffer = Global.g_btPixelBuffer[m_nVideoIndex];
                    }
                } else if (m_nVideoIndex == 256) {
                    if (Global.g_btPixelBuffer != null) {
                        if (Global.g_btPixelBuffer[4] == null) {
                            Global.g_btPixelBuffer[4] = new byte[Define.MAX_DEC_VIDEO_BUFFER_SIZE];
                            Global.g_btPixelByteBuffer[4] = ByteBuffer.wrap(Global.g_btPixelBuffer[4]);
                        }
                        DecPixelByteBuffer = Global.g_btPixelByteBuffer[4];
                        DecPixelBuffer = Global.g_btPixelBuffer[4];
                    }
                }
            } else {
                DecPixelByteBuffer = m_btPixelByteBuffer;
                DecPixelBuffer = m_btPixelBuffer;
            }

            // Until a key frame arrives, or when no buffer exists, the frame is skipped but a
            // redraw is still requested so the last frame or placeholder stays shown.
            if (m_bWantKeyFrame || DecPixelBuffer == null || DecPixelByteBuffer == null) {
                Invalidate();
                return;
            }

            // The hardware decoder is used only for video index 0 or 1 and only when its global
            // instance exists; otherwise this frame goes to the native software decoder.
            boolean bHWVideoDecoder = m_bUseHWDecoder;
            if (bHWVideoDecoder) {
                if (m_nVideoIndex == 0 || m_nVideoIndex == 1) {
                    if ((Global.g_pHWVideDecoder == null) ||
                            (Global.g_pHWVideDecoder[m_nVideoIndex] == null)) {
                        bHWVideoDecoder = false;
                    }
                } else {
                    bHWVideoDecoder = false;
                }
            }

            ((Buffer) DecPixelByteBuffer).rewind();

            // copyPixelsFromBuffer reads from the buffer's position and advances it, which is why
            // the rewind above comes first; without it the second frame would start past the pixel
            // data.
            if (!bHWVideoDecoder) {
                m_bVideoDecodeProcess = true;
                if (m_bRunThread) {
                    m_nDecodeResult = Native.decodeVideoData(m_nIndex, btMediaData, nMediaBytes,
                            nWidth, nHeight, nWidth, nHeight, DecPixelBuffer, DecPixelBuffer.length, bKeyFrame);
                }
                m_bVideoDecodeProcess = false;

                // A positive result with rendering on is drawn; zero means no picture but no
                // error; a negative result falls through to the log and the key-frame wait.
                if (m_nDecodeResult > 0 && Global.g_bVideoRender && m_bVideoRender) {
                    RenderDecodedVideoData(nWidth, nHeight, DecPixelByteBuffer);
                    return;
                }
                if (m_nDecodeResult >= 0) {
                    return;
                }
                VOALogger.error("ChannelView", "decodeVideoData",
                        String.format("Native.decodeVideoData failed (%d)", m_nDecodeResult));
            } else {
                m_bVideoDecodeProcess = true;
                if (m_bRunThread) {
                    m_nDecodeResult = Global.g_pHWVideDecoder[m_nVideoIndex].decodeVideoData(btMediaData, nMediaBytes,
                            nWidth, nHeight, nWidth, nHeight, DecPixelBuffer);
                }
                m_bVideoDecodeProcess = false;

                if (m_nDecodeResult > 0 && Global.g_bVideoRender && m_bVideoRender) {
                    // When m_ViewSurface is set, the hardware path returns without copying pixels
                    // into the bitmap.
                    if (m_ViewSurface != null) {
                        return;
                    }
                    RenderDecodedVideoData(nWidth, nHeight, DecPixelByteBuffer);
                    return;
                }
                if (m_nDecodeResult >= 0) {
                    return;
                }
                VOALogger.error("ChannelView", "decodeVideoData",
                        String.format("HWVideDecoder.decodeVideoData failed (%d)", m_nDecodeResult));
            }

            // After a decode error, later frames are dropped until the next key frame.
            m_bWantKeyFrame = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies decoded pixels into the view bitmap and triggers a redraw. The bitmap is recreated
     * whenever the frame size or config changes. m_bBitmapUpdate keeps draw and re-entrant calls away while
     * it is being replaced. A null buffer only redraws. The buffer must hold at least width*height
     * pixels in the bitmap's config: the decoder's (Define.VIDEO_DEC_PIXEL_CONFIG) unless another is given.
     */
    private void RenderDecodedVideoData(short nWidth, short nHeight, ByteBuffer DecPixelByteBuffer) {
        RenderDecodedVideoData(nWidth, nHeight, DecPixelByteBuffer, Define.VIDEO_DEC_PIXEL_CONFIG);
    }

    private void RenderDecodedVideoData(short nWidth, short nHeight, ByteBuffer DecPixelByteBuffer, Bitmap.Config PixelConfig) {
        Canvas canvas = null;

        try {
            // Only one rebuild runs at a time: it happens when the bitmap is missing or its size
            // or config differs from the incoming frame, e.g. a change from 320x240 to 640x480
            // frames.
            if (!m_bBitmapUpdate && (m_VideoBitmap == null || m_VideoBitmap.bitmap == null ||
                        nWidth != m_nBitmapWidth || nHeight != m_nBitmapHeight || m_VideoBitmap.bitmap.getConfig() != PixelConfig)) {
                m_bBitmapUpdate = true;
                if (StartupParam.m_bDebugMode) {
                    VOALogger.error("ChannelView", "UpdateBitmap",
                            String.format("Bitmap Size: %d x %d -> %d x %d", m_nBitmapWidth,
                                    m_nBitmapHeight, nWidth, nHeight));
                }

                m_nBitmapWidth = nWidth;
                m_nBitmapHeight = nHeight;
                // The old pixels are recycled before the new bitmap is made, and m_bBitmapHasImage
                // drops so draw() paints black until the first copy lands.
                if (m_VideoBitmap != null) {
                    m_bBitmapHasImage = false;
                    m_VideoBitmap.Clear();
                }

                if (m_VideoBitmap == null) {
                    m_VideoBitmap = new ChannelBitmap();
                }
                if (m_VideoBitmap != null) {
                    m_VideoBitmap.nBitmapWidth = m_nBitmapWidth;
                    m_VideoBitmap.nBitmapHeight = m_nBitmapHeight;
                    m_VideoBitmap.bitmap =
                            Bitmap.createBitmap(m_VideoBitmap.nBitmapWidth, m_VideoBitmap.nBitmapHeight,
                                    PixelConfig);
                    m_VideoBitmap.canvas = new Canvas(m_VideoBitmap.bitmap);
                    // A forced rescale is needed because the surface may be unchanged while the
                    // bitmap size changed, and CalcScale(false) would then skip.
                    m_VideoBitmap.CalcScale(true);
                }

                m_bBitmapUpdate = false;
                if (m_OscilliscopeHelper != null) {
                    m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_nBitmapWidth, m_nBitmapHeight);
                }
            }

            if (!m_bBitmapUpdate) {
                if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null &&
                        DecPixelByteBuffer != null) {
                    // Locks the bitmap as draw() and GetBitmapDrawable do, so drawing does not see
                    // a half-copied frame.
                    synchronized (m_VideoBitmap.bitmap) {
                        m_VideoBitmap.bitmap.copyPixelsFromBuffer(DecPixelByteBuffer);
                        m_bBitmapHasImage = true;
                    }
                }

                // With direct drawing the surface canvas is locked and draw() renders into it;
                // otherwise a redraw is posted through the handler.
                if (!m_bDrawWithInvalidate) {
                    canvas = lockCanvas(null);
                    if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null && canvas != null) {
                        draw(canvas);
                        unlockCanvasAndPost(canvas);
                    }
                } else {
                    Invalidate();
                }
            }
        } catch (Exception e) {
            // Unlocks a canvas still held when an exception hits, so the surface is not left
            // locked.
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }

            e.printStackTrace();
        }
    }

    /**
     * Counts one frame per call and, once more than FPS_CALC_INTERVAL has passed, computes frames
     * per second, e.g. 30 frames in 1200 ms gives 30*1000/1200 = 25, then restarts the count. The
     * same moment refreshes the overlay's sync and queue snapshots.
     */
    private void measureFps() {
        m_nFrameCounter++;
        long now = SystemClock.uptimeMillis();
        final long elapsed = now - m_nLastFpsCalcUptime;

        if (elapsed > FPS_CALC_INTERVAL) {
            m_nFps = m_nFrameCounter * 1000 / elapsed;
            m_nFrameCounter = 0;
            m_nLastFpsCalcUptime = now;

            if (Global.g_pAudioMixer != null) {
                m_dwAudioMixerTick = Global.g_pAudioMixer.GetCount(m_nIndex) * 20;
            }

            if (m_AVPrcsThread != null) {
                m_dwVideoTimeStamp = m_AVPrcsThread.dwPrevVideoTimeStamp;
                m_dwAudioTimeStamp = m_AVPrcsThread.dwPrevAudioTimeStamp;
                // Same formula avProcess uses; positive means the video timestamp is ahead of the
                // adjusted audio one. Example: video 1000 plus delay 0, against audio 1100 minus 2
                // mixer items times 20 = 40 minus latency 60, gives 1000 - 1000 = 0.
                m_dwTimeDiff = (m_dwVideoTimeStamp + m_dwVideoDelay) -
                        (m_dwAudioTimeStamp - m_dwAudioMixerTick - Global.g_nOutputLatency);
            }

            if (m_SocketVideoRingBuffer != null) {
                m_nVideoDataCount = m_SocketVideoRingBuffer.count();
            }

            if (m_SocketAudioRingBuffer != null) {
                m_nAudioDataCount = m_SocketAudioRingBuffer.count();
            }

            if (Global.g_pAudioMixer != null) {
                m_nAudioMixerCount = Global.g_pAudioMixer.GetCount(m_nIndex);
                m_nAudioRemoveCount = Global.g_pAudioMixer.GetRemoveCount(m_nIndex);
            }
        }
    }

    /**
     * Lets an outside caller run one sync step on its own thread, which matters when Init created
     * AVPrcsThread without starting it; returns false when there is no thread object or the step
     * played nothing.
     */
    public boolean AVProcess(long lCurrentTick) {
        if (m_AVPrcsThread != null) {
            return m_AVPrcsThread.avProcess(lCurrentTick);
        }

        return false;
    }

    /**
     * m_bOnClearBuffer makes avProcess skip its step, and the queue flags make the receive methods
     * skip adds, while clear() runs.
     */
    public void ClearBuffer() {
        m_bOnClearBuffer = true;

        if (m_SocketVideoRingBuffer != null) {
            m_bVideoQueueProcess = false;
            m_SocketVideoRingBuffer.clear();
            m_bVideoQueueProcess = true;
        }

        if (m_SocketAudioRingBuffer != null) {
            m_bAudioQueueProcess = false;
            m_SocketAudioRingBuffer.clear();
            m_bAudioQueueProcess = true;
        }

        m_bOnClearBuffer = false;
    }

    /**
     * Drops queued data and the current frame so the view shows its idle look: a dark fill on the
     * locked canvas with direct drawing, or removing the bitmap so draw() falls back to the
     * placeholder. The view lock is the same one Close holds while releasing buffers.
     */
    public void ClearView() {
        try {
            ClearBuffer();

            if (!m_bDrawWithInvalidate) {
                Canvas canvas = lockCanvas(null);
                if (canvas != null) {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#202020"));
                    canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, paint);
                    unlockCanvasAndPost(canvas);
                }
            } else {
                synchronized (this) {
                    m_bBitmapUpdate = true;

                    if (m_VideoBitmap != null) {
                        m_bBitmapHasImage = false;
                        m_VideoBitmap.Clear();
                        m_VideoBitmap = null;
                    }

                    m_bBitmapUpdate = false;
                }

                Invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: clearing m_bRunThread first ends AVPrcsThread's loop and blocks new native
     * decodes; each decoder's init flag is then cleared and any decode in progress waited out
     * before closing it, and closing only happens with bCloseDecoder. Buffers and bitmaps are
     * released under the view lock, the thread joined for up to 3000 ms, queues emptied, and the
     * index handed back.
     */
    public void Close(boolean bCloseDecoder) {
        try {
            m_bRunThread = false;

            if (Global.g_pAudioMixer != null) {
                Global.g_pAudioMixer.CloseChannel(m_nIndex);
            }

            if (m_bVideoDecoderInit) {
                m_bVideoDecoderInit = false;
                while(m_bVideoDecodeProcess) {
                    Utility.Sleep(1);
                }

                if (bCloseDecoder) {
                    Native.closeVideoDecoder(m_nIndex);
                }
            }

            if (m_bAudioDecoderInit) {
                m_bAudioDecoderInit = false;
                while (m_bAudioDecodeProcess) {
                    Utility.Sleep(1);
                }
                if (bCloseDecoder) {
                    Native.closeAudioDecoder(m_nIndex);
                }
            }

            synchronized (this) {
                m_btPixelByteBuffer = null;
                m_btPixelBuffer = null;
                m_btAudioDecodeBuffer = null;

                if (m_VideoBitmap != null) {
                    m_VideoBitmap.Clear();
                    m_VideoBitmap = null;
                }

                if (m_DrawableBitmap != null) {
                    m_DrawableBitmap.recycle();
                    m_DrawableBitmap = null;
                }
            }

            if (m_AVPrcsThread != null) {
                // The join is skipped when the thread was never started or has already left run().
                if (m_bAVThreadRunning && !m_bAVThreadKilled){
                    try {
                        m_AVPrcsThread.join(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                m_AVPrcsThread = null;
            }

            ClearBuffer();

            if (Global.g_ChannelView != null) {
                Global.g_ChannelView[m_nIndex] = null;
            }

            if (Global.g_pVideoMain != null && m_nIndex >= 0) {
                Global.g_pVideoMain.ReleaseIndex(m_nIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the current frame into a new surface-sized bitmap with the same scale and offsets
     * draw() uses, replacing the previous snapshot. Returns null when there is no live frame or
     * anything throws. The drawable wraps m_DrawableBitmap, which the next call,
     * RecycleBitmapDrawable or Close recycles.
     */
    public BitmapDrawable GetBitmapDrawable() {
        BitmapDrawable bd = null;

        if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null && !m_VideoBitmap.bitmap.isRecycled()) {
            try {
                if (m_DrawableBitmap != null) {
                    m_DrawableBitmap.recycle();
                    m_DrawableBitmap = null;
                }

                m_DrawableBitmap =
                        Bitmap.createBitmap(m_nSurfaceWidth, m_nSurfaceHeight, Define.VIDEO_DEC_PIXEL_CONFIG);
                if (m_DrawableBitmap != null) {
                    Canvas dc = new Canvas(m_DrawableBitmap);
                    dc.save();
                    dc.scale(m_VideoBitmap.fScaleSx, m_VideoBitmap.fScaleSy);
                    synchronized (m_VideoBitmap.bitmap) {
                        dc.drawBitmap(m_VideoBitmap.bitmap, m_VideoBitmap.fScaledMoveX, m_VideoBitmap.fScaledMoveY, null);
                    }
                    dc.restore();

                    bd = new BitmapDrawable(getResources(), m_DrawableBitmap);
                }
            } catch (Exception e) {
            }
        }

        return bd;
    }

    public short GetVideoIndex() {
        return m_nVideoIndex;
    }

    /**
     * Registers this view and brings up its decoders and playback. Returns false without changes
     * when the video main object is missing or nTextSockH is negative, and returns false leaving
     * m_nIndex negative when no index is free. The index is then the slot in g_ChannelView and the
     * channel id for the native decoders and the mixer.
     */
    public boolean Init(int nTextSockH, short nVideoIndex, short nAudioIndex) {
        if (Global.g_pVideoMain == null) {
            return false;
        }

        if (nTextSockH < 0) {
            return false;
        }

        m_nIndex = (short) Global.g_pVideoMain.GetIndex();
        if (m_nIndex < 0) {
            return false;
        }

        Global.g_ChannelView[m_nIndex] = this;
        m_nTextSockH = nTextSockH;
        m_nVideoIndex = nVideoIndex;
        m_nAudioIndex = nAudioIndex;

        // The audio decoder is opened in every successful Init, even without an audio slot; the
        // video decoder only when a video slot is given.
        Native.initAudioDecoder(Global.g_nAudioCodec, m_nIndex);
        m_bAudioDecoderInit = true;

        if (nVideoIndex >= 0) {
            if (!m_bVideoDecoderInit) {
                InitVideoDecoder(false);
            }
        }

        // Starts the shared mixer on first use and registers this channel with it; errors are
        // printed and Init still succeeds.
        try {
            if (Global.g_pAudioMixer != null) {
                if (!Global.g_pAudioMixer.IsRunning()) {
                    Global.g_pAudioMixer.StartPlay();
                    Global.g_pAudioMixer.m_bAudioPlayStart = true;
                }
                Global.g_pAudioMixer.InitChannel(this, m_nIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread object is created whenever either render is on, but started only in
        // sync-thread mode and, when one shared thread is configured, only for index 256; an
        // unstarted one only serves AVProcess calls.
        m_bRunThread = true;
        if ((Global.g_bAudioRender || Global.g_bVideoRender) && m_AVPrcsThread == null) {
            m_AVPrcsThread = new AVPrcsThread();
            if (Global.g_bAVPrcsSyncThread) {
                if (!Global.g_bAVPrcsOneThread || m_nVideoIndex == 256) {
                    m_bAVThreadRunning = true;
                    m_bAVThreadKilled = false;
                    m_AVPrcsThread.start();
                }
            }
        }

        return true;
    }

    /**
     * Entry for received audio packets. In thread mode the packet is queued for AVPrcsThread, and
     * the owner is notified through threadNotify when no thread runs in this view; otherwise it is
     * decoded at once on the calling thread.
     */
    public void OnRemoteAudioData(byte[] btMediaData, int nMediaBytes, AVHeader header, int nPacketCount) {
        if (Global.g_bWantClose) {
            return;
        }

        if (Global.g_bAudioRender && m_bAudioQueueProcess) {
            if ((Global.g_bAVPrcsSyncThread || m_bAVThreadRunning) &&
                    ((m_nVideoIndex == 256) || (m_nVideoIndex < Global.g_nMaxVideoCount))) {
                if (m_SocketAudioRingBuffer != null) {
                    m_SocketAudioRingBuffer.add(btMediaData, nMediaBytes, header, false);
                }

                if (!m_bAVThreadRunning) {
                    if (Global.g_pVideoMain != null) {
                        Global.g_pVideoMain.threadNotify(m_nIndex);
                    }
                }
            } else {
                // The header peak is scaled to a 0..100 range against the 16-bit maximum, e.g.
                // 16384*100/32767 = 50.
                int ulVol = header.nPeakValue * 100 / 32767;
                OnRemoteAudioData(header.nCodecSubType, ulVol, (short) nMediaBytes, btMediaData, header.lTimeStamp, header.cPacketCount);
            }

            if (Global.g_bShowFPS || m_bShowFPS) {
                // Overlay counters add 16 bytes per packet on top of the payload; video adds 18.
                m_ulARecvDataSize += (nMediaBytes + 16);
                m_nAudioPacketCount = nPacketCount;
            }
        }
    }

    /**
     * Entry for received video packets; frame type 1 marks a key frame. When rendering is off or
     * the index is out of range, the packet is refused and m_bWantKeyFrame set, so decoding
     * restarts from a key frame once rendering resumes.
     */
    public void OnRemoteVideoData(byte[] btMediaData, int nMediaBytes, AVHeader header) {
        if (Global.g_bWantClose) {
            return;
        }

        if (m_bVideoQueueProcess) {
            if (Global.g_bVideoRender && m_bVideoRender &&
                    ((m_nVideoIndex == 256) || (m_nVideoIndex < Global.g_nMaxVideoCount))) {
                if (Global.g_bAVPrcsSyncThread || m_bAVThreadRunning) {
                    if (m_SocketVideoRingBuffer == null) {
                        m_SocketVideoRingBuffer = new AVSocketJitterBuffer(Define.MIN_DEC_VIDEO_BUFFER_SIZE, 3, 20);
                    }
                    if (m_SocketVideoRingBuffer != null) {
                        m_SocketVideoRingBuffer.add(btMediaData, nMediaBytes, header, false);
                    }

                    if (!m_bAVThreadRunning) {
                        if (Global.g_pVideoMain != null) {
                            Global.g_pVideoMain.threadNotify(m_nIndex);
                        }
                    }
                } else {
                    OnRemoteVideoData((short) header.nWidth, (short) header.nHeight, btMediaData, nMediaBytes, header.lTimeStamp,
                            header.cFrameType == 1);
                }

                if (Global.g_bShowFPS || m_bShowFPS) {
                    m_ulVRecvDataSize += (nMediaBytes + 18);
                }
            } else {
                m_bWantKeyFrame = true;
            }
        }
    }

    /**
     * Hands decoded PCM to the mixer under this view's index and feeds the volume meter and
     * oscilloscope from the same data.
     */
    public void PlayDecodedAudioData(byte[] btMediaData, int nMediaBytes, int nMaxPeakValue) {
        try {
            if (Global.g_pAudioMixer != null) {
                Global.g_pAudioMixer.PlayDecodedAudioData(m_nIndex, btMediaData, nMediaBytes, nMaxPeakValue);

                // The volume meter is driven from the peak only when g_nOutputVolume is zero or
                // below.
                if (Global.g_nOutputVolume <= 0) {
                    UpdateAudioVolume(nMaxPeakValue);
                }
            }

            if (m_bOscDisplay) {
                // Fills the whole mix buffer from the start of the decoded bytes, read as
                // little-endian 16-bit samples; if fewer bytes exist than the buffer needs, get
                // throws BufferUnderflowException, which the catch below prints.
                ByteBuffer.wrap(btMediaData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(m_btMixShortBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if a snapshot existed and was recycled; a drawable from GetBitmapDrawable
     * must not be drawn after this, as a recycled bitmap throws when drawn.
     */
    public boolean RecycleBitmapDrawable() {
        boolean bResult = false;

        try {
            if (m_DrawableBitmap != null) {
                m_DrawableBitmap.recycle();
                m_DrawableBitmap = null;
                bResult = true;
            }
        } catch (Exception e) {
        }

        return bResult;
    }

    /**
     * Changing the audio slot empties the audio queue so packets meant for the old slot are not
     * played; the same index again does nothing.
     */
    public void SetAudioIndex(short nAudioIndex) {
        try {
            if (m_nAudioIndex != nAudioIndex) {
                m_nAudioIndex = nAudioIndex;

                if (m_SocketAudioRingBuffer != null) {
                    m_bAudioQueueProcess = false;
                    m_SocketAudioRingBuffer.clear();
                    m_bAudioQueueProcess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SetAudioOnlyMode(boolean bAudioOnlyMode) {
        m_bAudioOnlyMode = bAudioOnlyMode;
    }

    public void SetChannelInfo(ChannelInfo channelInfo) {
        m_ChannelInfo = channelInfo;
    }

    public void SetVideoDelay(long dwVideoDelay) {
        m_dwVideoDelay = dwVideoDelay;
    }

    /**
     * Opens the video decoder on the first non-negative index; later changes keep the open
     * decoder, and a negative index does not close it.
     */
    public void SetVideoIndex(short nVideoIndex) {
        m_nVideoIndex = nVideoIndex;

        if (nVideoIndex >= 0) {
            if (!m_bVideoDecoderInit) {
                InitVideoDecoder(false);
            }
        }
    }

    public void SetVideoRender(boolean bVideoRender) {
        m_bVideoRender = bVideoRender;
    }

    /**
     * Shares a local media file: the shared capture gets this view's playback and preview
     * callbacks, is restarted on the file, and a preview format is polled before the open message
     * goes out. Errors are printed and leave g_bMediaPlayerPlay as it was.
     */
    public void StartMediaShare(String soundMediaFile) {
        try {
            if (Global.g_pMediaShare == null) {
                Global.g_pMediaShare = new MediaCapture(false);
            }

            if (m_MediaPlaybackCallback == null) {
                m_MediaPlaybackCallback = new MediaPlaybackCallback();
            }
            if (m_MediaPreviewCallback == null) {
                m_MediaPreviewCallback = new MediaPreviewCallback();
            }

            Global.g_pMediaShare.setPlaybackCallback(m_MediaPlaybackCallback);
            Global.g_pMediaShare.setPreviewCallback(m_MediaPreviewCallback);
            Global.g_pMediaShare.setPlayStatusCallback(m_PlayStatusCallback);

            Global.g_pMediaShare.Stop();
            Global.g_pMediaShare.Start(soundMediaFile);

            m_MediaVideoSize = Global.g_pMediaShare.GetCaptureSize();

            m_nPreviewFormat = 0;
            int nPreviewFormat = 0;
            // Polls up to 200 times, with a short sleep between tries, for the capture to report a
            // format.
            for (int i = 0; i < 200; i++) {
                nPreviewFormat = Global.g_pMediaShare.GetPreviewFormat();
                if (nPreviewFormat > 0) {
                    break;
                }
                else {
                    Utility.Sleep(10);
                }
            }
            // Accepted preview formats: 17 (NV21), 19 and 21 (planar / semi-planar YUV420)
            if (nPreviewFormat == ImageFormat.NV21 || nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                m_nPreviewFormat = nPreviewFormat;
            }
            // No format at all falls back to semi-planar; a reported format outside the accepted
            // set leaves m_nPreviewFormat at 0, which onPreviewFrame converts as NV21.
            if (nPreviewFormat == 0) {
                m_nPreviewFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            }

            if (Global.g_pVOManager != null) {
                Global.g_pVOManager.Send_CMS_OPEN(soundMediaFile);
            }

            Global.g_bMediaPlayerPlay = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless sharing is on. Stops the capture, then each callback, which closes its
     * encoder, and drops all references so the next start makes new ones; the stop message is sent
     * only if playback had begun.
     */
    public void StopMediaShare() {
        if (Global.g_bMediaPlayerPlay) {
            Global.g_bMediaPlayerPlay = false;

            if (Global.g_pMediaShare != null) {
                Global.g_pMediaShare.Stop();
                Global.g_pMediaShare = null;
            }
            if (m_MediaPlaybackCallback != null) {
                m_MediaPlaybackCallback.Stop();
                m_MediaPlaybackCallback = null;
            }
            if (m_MediaPreviewCallback != null) {
                m_MediaPreviewCallback.Stop();
                m_MediaPreviewCallback = null;
            }

            if (Global.g_bMediaPlayerPlaying) {
                Global.g_bMediaPlayerPlaying = false;

                if (Global.g_pVOManager != null) {
                    Global.g_pVOManager.Send_CMS_STOP_MOVIE(false);
                }
            }
        }
    }

    /**
     * A negative volume clears the meter; avProcess sends -1 after more than 1000 ticks without
     * audio. Ignored without a layout or before the surface has a usable size.
     */
    public void UpdateAudioVolume(int nVolume) {
        if (m_ChannelLayout == null || !m_bSurfaceCreated) {
            return;
        }

        if (nVolume >= 0) {
            m_VolumeMeter.CalculateAudioVolume(m_ChannelLayout, nVolume);
        } else {
            m_VolumeMeter.ClearAudioVolume(m_ChannelLayout);
        }

        if (m_ChannelLayout.m_VolumeIndicator != null) {
            m_ChannelLayout.m_VolumeIndicator.setVolume(nVolume);
        }
    }

    /**
     * Paints in layers: the letterbox background, then the frame, a black fill, or an idle
     * placeholder, then the stats overlay and the oscilloscope. Nothing is drawn while the app is
     * closing.
     */
    @Override
    public void draw(Canvas canvas) {
        if (Global.g_bWantClose) {
            return;
        }
        super.draw(canvas);

        try {
            if (m_bDrawBackground) {
                canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, m_BackgroundPaint);
            }

            if (m_VideoBitmap != null && m_VideoBitmap.bitmap != null) {
                if (!m_bBitmapUpdate && m_bBitmapHasImage) {
                    // A bitmap that matches the surface exactly is drawn 1:1; otherwise
                    // CalcScale(false) recomputes only if the surface size changed since the last
                    // call.
                    if (m_nSurfaceWidth == m_VideoBitmap.nBitmapWidth &&
                            m_nSurfaceHeight == m_VideoBitmap.nBitmapHeight) {
                        synchronized (m_VideoBitmap.bitmap) {
                            canvas.drawBitmap(m_VideoBitmap.bitmap, 0, 0, null);
                        }
                    } else {
                        m_VideoBitmap.CalcScale(false);
                        canvas.save();
                        canvas.scale(m_VideoBitmap.fScaleSx, m_VideoBitmap.fScaleSy);
                        synchronized (m_VideoBitmap.bitmap) {
                            canvas.drawBitmap(m_VideoBitmap.bitmap,
                                    m_VideoBitmap.fScaledMoveX, m_VideoBitmap.fScaledMoveY, null);
                        }
                        canvas.restore();
                    }
                } else {
                    // A bitmap exists but is being replaced or has no pixels yet, so the area is
                    // filled black.
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#000000"));
                    canvas.drawRect(0, 0, m_nSurfaceWidth, m_nSurfaceHeight, paint);
                }
            } else {
                // With no bitmap a placeholder image is shown, unless the view clears on surface
                // destroy, in which case only the dark fill is painted.
                boolean bBlack = true;
                if (!m_bClearBufferWhenSurfaceDestroyed) {
                    BitmapDrawable bd = null;
                    boolean bFixCenter = false;
                    // Ordinary tiles pick a default image by user type and fill the surface,
                    // cropping edges; index 256 shows an audio-only or waiting image fitted whole
                    // over a dark fill.
                    if (m_nVideoIndex != 256) {
                        int nDrawResId = R.drawable.default_img_2;
                        if (m_ChannelInfo.m_nUserType == Define.USER_KIND_IPPBX || m_ChannelInfo.m_nUserType == Define.USER_KIND_SIP) {
                            nDrawResId = R.drawable.default_img_3;
                        }
                        bd = (BitmapDrawable) Compat.getDrawable(getResources(), nDrawResId);
                    } else {
                        int nDrawResId = m_bAudioOnlyMode ? R.drawable.music_playing : R.drawable.video_waiting;
                        bd = (BitmapDrawable) Compat.getDrawable(getResources(), nDrawResId);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.parseColor("#202020"));
                        canvas.drawRect(0, 0, m_nSurfaceWidth,
                                m_nSurfaceHeight, paint);
                        bFixCenter = true;
                    }
                    if (bd != null) {
                        bBlack = false;
                        Bitmap image = bd.getBitmap();
                        float scaleX = (float) m_nSurfaceWidth / image.getWidth();
                        float scaleY = (float) m_nSurfaceHeight / image.getHeight();
                        float scale;
                        if (bFixCenter) {
                            scale = Math.min(scaleX, scaleY);
                        }
                        else {
                            scale = Math.max(scaleX, scaleY);
                        }

                        // Example: surface 400x300 and a 200x200 image give scales 2.0 and 1.5;
                        // fill uses 2.0, so the image becomes 400x400 and the y offset is
                        // (300-400)/2 = -50 in integer math, then /2.0 = -25, cutting 50 pixels at
                        // top and bottom.
                        int scaledWidth = (int) (image.getWidth() * scale);
                        int scaledHeight = (int) (image.getHeight() * scale);

                        float xOffset = (m_nSurfaceWidth - scaledWidth) / 2 / scale;
                        float yOffset = (m_nSurfaceHeight - scaledHeight) / 2 / scale;

                        canvas.save();

                        canvas.scale(scale, scale);

                        canvas.drawBitmap(image, xOffset, yOffset, null);

                        canvas.restore();
                    }
                }
                if (bBlack) {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#202020"));
                    canvas.drawRect(0, 0, m_nSurfaceWidth,
                            m_nSurfaceHeight, paint);
                }
            }

            // Stats overlay: one text line per 12 dip, the first at 12 dip down, all at an x of 2
            // dip held in nTop. measureFps runs here, so the FPS shown counts redraws.
            if (Global.g_bShowFPS || m_bShowFPS) {
                int nTop = Utility.dipToPixels(2);
                int nMargin = Utility.dipToPixels(12);
                measureFps();

                String strFps = "ID : " + m_nTextSockH + " [ " + m_nIndex + " ] ";
                canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);

                if (m_VideoBitmap != null) {
                    strFps = String.format("F : %d x %d [ %d, %d, %d, %d ]", m_nSurfaceWidth, m_nSurfaceHeight,
                            (int) m_VideoBitmap.fScaledMoveX, (int) m_VideoBitmap.fScaledMoveY,
                            m_VideoBitmap.nScaledWidth, m_VideoBitmap.nScaledHeight);
                    nMargin += Utility.dipToPixels(12);
                    canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
                } else {
                    strFps = "F : " + m_nSurfaceWidth + "x" + m_nSurfaceHeight;
                    nMargin += Utility.dipToPixels(12);
                    canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
                }

                strFps = "FPS : " + m_nFps;
                nMargin += Utility.dipToPixels(12);
                canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);

                strFps = String.format("R : %d x %d ( %d x %d )", m_nBitmapWidth, m_nBitmapHeight, m_nFixedBitmapWidth, m_nFixedBitmapHeight);
                nMargin += Utility.dipToPixels(12);
                canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);

                if (m_SocketVideoRingBuffer != null) {
                    strFps = String.format("V : %d ( %.2f KB/s ) { %d / %d } { %d, %d }", m_nVideoIndex, m_ulVRecvBytePerSec,
                            m_nVideoDataCount, m_SocketVideoRingBuffer.totalCount(), m_ulVDataTimeDiff,
                            m_SocketVideoRingBuffer.bufferingTime());
                    nMargin += Utility.dipToPixels(12);
                    canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
                } else {
                    strFps = String.format("V : %d ( %.2f KB/s )", m_nVideoIndex, m_ulVRecvBytePerSec);
                    nMargin += Utility.dipToPixels(12);
                    canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
                }

                if (m_SocketAudioRingBuffer != null) {
                    strFps = String.format("A : %d ( %.2f KB/s ) [ %s_%d ] { %d / %d } { %d | %d }", m_nAudioIndex, m_ulARecvBytePerSec,
                            Define.GetAudioCodecName(m_nRecvAudioCodec), m_nAudioPacketCount, m_nAudioDataCount, m_SocketAudioRingBuffer.totalCount(),
                            m_nAudioMixerCount, m_nAudioRemoveCount);
                    nMargin += Utility.dipToPixels(12);
                    canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
                } else {
                    strFps = String.format("A : %d ( %.2f KB/s ) [ %s_%d ] { %d }", m_nAudioIndex, m_ulARecvBytePerSec,
                            Define.GetAudioCodecName(m_nRecvAudioCodec), m_nAudioPacketCount, m_nAudioMixerCount);
                    nMargin += Utility.dipToPixels(12);
                    canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
                }

                // Spells out the sync formula with the values measureFps last captured.
                strFps = String.format("T : (%d + %d) - (%d - %d - %d) = %d", m_dwVideoTimeStamp, m_dwVideoDelay,
                        m_dwAudioTimeStamp, m_dwAudioMixerTick, Global.g_nOutputLatency, m_dwTimeDiff);
                nMargin += Utility.dipToPixels(12);
                canvas.drawText(strFps, nTop, nMargin, Global.g_FPSPaint);
            }

            // The oscilloscope draws the last mixed samples; the color keeps its RGB while its
            // alpha byte is ANDed with 0xC8, so a fully opaque color comes out translucent.
            if (m_bOscDisplay) {
                int nColor = 0xFFFFFFFF;
                if (m_ChannelLayout != null && m_ChannelLayout.m_VolumeCtrl != null) {
                    nColor = m_ChannelLayout.m_VolumeCtrl.GetRotateColor() & 0xC8FFFFFF;
                }
                m_OscilliscopeHelper.setData(m_btMixShortBuffer, Global.g_nMixerBUFSIZE / 2, nColor);
                m_OscilliscopeHelper.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public void setMediaPlayStatusCallback(MediaCapture.PlayStatusCallback playStatusCallback) {
        m_PlayStatusCallback = playStatusCallback;
    }

    /**
     * Records the new size; a size of 1 or less in either direction counts as not created, which
     * stops volume meter updates. With direct drawing the last frame is redrawn at once.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        m_nSurfaceWidth = (short) width;
        m_nSurfaceHeight = (short) height;

        if (width > 1 && height > 1) {
            m_bSurfaceCreated = true;
        } else {
            m_bSurfaceCreated = false;
        }

        if (!m_bAudioOnlyMode && !m_bDrawWithInvalidate) {
            RenderDecodedVideoData(m_nBitmapWidth, m_nBitmapHeight, null);
        }

        if (m_OscilliscopeHelper != null) {
            m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_nBitmapWidth, m_nBitmapHeight);
        }
    }

    /**
     * SurfaceView turns view drawing off by default; enabling it lets invalidate() reach the
     * draw() override.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (m_bDrawWithInvalidate) {
            setWillNotDraw(false);
        }

        // Zero is stored when the mode table has no entry for this index.
        Point ModeBitmapSize = GetModeBitmapSize();
        if (ModeBitmapSize != null) {
            m_nFixedBitmapWidth = (short)ModeBitmapSize.x;
            m_nFixedBitmapHeight = (short)ModeBitmapSize.y;
        } else {
            m_nFixedBitmapWidth = 0;
            m_nFixedBitmapHeight = 0;
        }
    }

    /**
     * Marks the surface gone; queued data is dropped only for views built with
     * bClearBufferWhenSurfaceDestroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_bSurfaceCreated = false;

        if (m_bClearBufferWhenSurfaceDestroyed) {
            ClearBuffer();
        }
    }

    /**
     * Pairs queued audio and video by timestamp. Audio items are taken off the queue as they come,
     * while the video head is only peeked and removed once the sync rule lets it play, so video
     * waits for audio to catch up. The fields carry state from one step to the next.
     */
    class AVPrcsThread extends Thread {
        AVRingBufferItem recvVideoData = null;
        AVRingBufferItem recvAudioData = null;

        boolean bResult = false;
        boolean bAudioPlay = false;
        boolean bVideoPlay = false;

        boolean bAudioMute = false;

        long dwCurrVideoTimeStamp = 0;
        long dwCurrAudioTimeStamp = 0;
        long dwPrevVideoTimeStamp = 0;
        long dwPrevAudioTimeStamp = 0;
        long dwPrevVideoTick = 0;
        long dwPrevAudioTick = 0;

        long dwTimeDiff = 0;
        long dwMixerPrcsTime = 0;
        int ulVol = 0;
        int nVideoMuteCount = 0;
        long dwPrevAudioPrcsTime = Global.GetTickCount();
        long dwPrevAudioPrcsTime2 = Global.GetTickCount();
        int nSleep = 2;

        /**
         * Runs one sync step and returns true when anything was played; per-step results are reset
         * first so nothing carries over from the last step.
         */
        public boolean avProcess(long currentTick) {
            if (m_bOnClearBuffer) {
                return true;
            }

            recvVideoData = null;
            recvAudioData = null;
            dwTimeDiff = 0;
            dwCurrVideoTimeStamp = 0;
            dwCurrAudioTimeStamp = 0;
            dwMixerPrcsTime = 0;
            bAudioPlay = false;
            bVideoPlay = false;
            bResult = false;

            // Delay-test mode only keeps redrawing and leaves the queues untouched.
            if (m_bDelayTest) {
                Invalidate();
                return true;
            }

            if (m_SocketVideoRingBuffer != null) {
                recvVideoData = (AVRingBufferItem) m_SocketVideoRingBuffer.peek();
                if (recvVideoData != null) {
                    dwCurrVideoTimeStamp = recvVideoData.header.lTimeStamp;

                    // While audio is muted, video keeps its own pace: it plays once the ticks
                    // since the last video frame exceed the gap between their timestamps, e.g. 40
                    // ticks elapsed against a 33 gap.
                    if (bAudioMute && dwPrevVideoTick > 0) {
                        if (currentTick - dwPrevVideoTick > dwCurrVideoTimeStamp - dwPrevVideoTimeStamp) {
                            bVideoPlay = true;
                        }
                    }

                    nVideoMuteCount = 0;
                } else {
                    nVideoMuteCount++;
                }
            }

            // Audio is dequeued each step. More than 500 ticks without audio marks it muted and
            // zeroes its timestamp; more than 1000 clears the volume meter.
            if (m_SocketAudioRingBuffer != null) {
                recvAudioData = (AVRingBufferItem) m_SocketAudioRingBuffer.del(true);
                if (recvAudioData != null) {
                    dwCurrAudioTimeStamp = recvAudioData.header.lTimeStamp;
                    bAudioMute = false;

                    dwPrevAudioPrcsTime2 = currentTick;
                    dwPrevAudioPrcsTime = currentTick;
                    bAudioPlay = true;
                } else {
                    if (currentTick - dwPrevAudioPrcsTime > 500) {
                        dwCurrAudioTimeStamp = 0;
                        bAudioMute = true;
                        dwPrevAudioPrcsTime = currentTick;
                    }

                    if (currentTick - dwPrevAudioPrcsTime2 > 1000) {
                        UpdateAudioVolume(-1);
                        dwPrevAudioPrcsTime2 = currentTick;
                    }
                }
            }

            // Sync rule: dwTimeDiff is video time plus delay minus audio time adjusted back by the
            // mixer backlog (20 per queued item) and the output latency. Zero or negative lets
            // video play, positive holds it; video also plays when none has played yet or audio is
            // muted.
            if (dwCurrVideoTimeStamp != 0 || dwCurrAudioTimeStamp != 0) {
                if (Global.g_pAudioMixer != null) {
                    dwMixerPrcsTime = Global.g_pAudioMixer.GetCount(m_nIndex) * 20;
                }

                if (dwCurrVideoTimeStamp > 0) {
                    dwTimeDiff = (dwCurrVideoTimeStamp + m_dwVideoDelay) -
                            (dwCurrAudioTimeStamp - dwMixerPrcsTime - Global.g_nOutputLatency);

                    if (dwTimeDiff == 0) {
                        bVideoPlay = true;
                    }
                }

                // Without dequeued audio this flag can still be set, but it only opens the branch
                // below; with no audio item nothing is decoded.
                if (!bAudioPlay) {
                    if (dwTimeDiff > 0 || !m_bSurfaceCreated || m_bAudioOnlyMode) {
                        bAudioPlay = true;
                    }
                }

                if (!bVideoPlay) {
                    // Example without audio: video timestamp 5000, no mixer backlog or latency,
                    // gives a difference of 5000, so after the first frame video waits until 500
                    // silent ticks set bAudioMute.
                    if (dwTimeDiff < 0 || dwPrevVideoTick == 0 || bAudioMute) {
                        bVideoPlay = true;
                    }
                }

                if (bAudioPlay || bVideoPlay) {
                    if (bAudioPlay && recvAudioData != null) {
                        ulVol = recvAudioData.header.nPeakValue * 100 / 32767;
                        OnRemoteAudioData(recvAudioData.header.nCodecSubType, ulVol, (short) recvAudioData.nSize,
                                recvAudioData.data, recvAudioData.header.lTimeStamp, recvAudioData.header.cPacketCount);

                        dwPrevAudioTimeStamp = recvAudioData.header.lTimeStamp;
                        dwPrevAudioTick = currentTick;

                        bResult = true;
                    }
                    if (bVideoPlay && m_SocketVideoRingBuffer != null) {
                        recvVideoData = (AVRingBufferItem) m_SocketVideoRingBuffer.del(true);
                        if (recvVideoData != null && m_bVideoQueueProcess) {
                            OnRemoteVideoData((short) recvVideoData.header.nWidth, (short) recvVideoData.header.nHeight,
                                    recvVideoData.data, recvVideoData.nSize, recvVideoData.header.lTimeStamp,
                                    recvVideoData.header.cFrameType == 1);

                            dwPrevVideoTimeStamp = recvVideoData.header.lTimeStamp;
                            dwPrevVideoTick = currentTick;
                            bResult = true;
                        }
                    }

                    // Once per second the byte counters become KB/s, e.g. 250000 bytes shows
                    // 250.00; the video queue's diff() is sampled at the same moment.
                    if (Global.g_bShowFPS || m_bShowFPS) {
                        if (currentTick - m_lDataCheckTick >= 1000) {
                            m_ulVRecvBytePerSec = m_ulVRecvDataSize / 1000.0;
                            m_ulARecvBytePerSec = m_ulARecvDataSize / 1000.0;

                            m_ulVRecvDataSize = 0;
                            m_ulARecvDataSize = 0;
                            m_ulVDataTimeDiff = m_SocketVideoRingBuffer != null ? m_SocketVideoRingBuffer.diff() : 0;

                            m_lDataCheckTick = currentTick;
                        }
                    }

                    return bResult;
                }
            }

            // Nothing played this step: keep the stats redraw alive and report idle so run()
            // sleeps.
            InvalidateTimeout();
            return bResult;
        }

        /**
         * Loops while m_bRunThread holds, sleeping nSleep only after an idle step so a backlog
         * drains without pauses; exceptions are swallowed, and printed only in debug mode, so the
         * loop keeps going.
         */
        @Override
        public void run() {
            m_bAVThreadRunning = true;

            while (m_bRunThread) {
                try {
                    if (!avProcess(Global.GetTickCount())) {
                        Utility.Sleep(this, nSleep);
                    }
                } catch (Exception e) {
                    if (StartupParam.m_bDebugMode) {
                        e.printStackTrace();
                    }
                }
            }

            m_bAVThreadRunning = false;
            m_bAVThreadKilled = true;
        }
    }

    /**
     * Takes PCM from the shared media file, plays it locally through this view's mixer channel,
     * and encodes it for the other participants in bundles of AudioInputThread.m_nMergeCount
     * frames.
     */
    class MediaPlaybackCallback implements MediaCapture.PlaybackCallback {
        private AVHeader m_AVHeader = null;
        private short[] m_nVolume = new short[] { 0 };
        private byte[] m_btEncodeBuffer = null;
        private byte[] m_btMergeBuffer = null;
        private int m_nMergeSize = 0;
        private int m_nMergeIndex = 0;

        /**
         * Opens the shared sound encoder; the merge buffer holds m_nMergeCount entries, each
         * fitting within g_nEncMaxBUFSIZE bytes.
         */
        public MediaPlaybackCallback() {
            m_AVHeader = new AVHeader(false);

            Native.initSoundEncoder(Global.g_nAudioCodec, false, StartupParam.m_nSpeexMaxVBR);
            m_btEncodeBuffer = new byte[Global.g_nEncMaxBUFSIZE + 1];
            m_btMergeBuffer = new byte[Global.g_nEncMaxBUFSIZE * AudioInputThread.m_nMergeCount];
        }

        /**
         * Nulling the buffers first makes onPlaybackFrame return early before the encoder is
         * closed.
         */
        public void Stop() {
            m_btEncodeBuffer = null;
            m_btMergeBuffer = null;

            Native.closeSoundEncoder();
        }

        @Override
        public void onPlaybackFrame(byte[] btMediaData, int nMediaBytes, long lTimeStamp) {
            if (m_btEncodeBuffer == null || m_btMergeBuffer == null) {
                return;
            }

            try {
                if (Global.g_pAudioMixer != null) {
                    Global.g_pAudioMixer.PlayDecodedAudioData(m_nIndex, btMediaData, nMediaBytes, 0);
                }

                // The encoder also reports the frame's volume in m_nVolume[0], later scaled back
                // to a peak: 50 gives 50*32767/100 = 16383.
                int nEncodedBytes = Native.encodeSoundData(btMediaData, (short) nMediaBytes, m_btEncodeBuffer, m_nVolume);
                if (nEncodedBytes > 0 && nEncodedBytes < Global.g_nEncMaxBUFSIZE) {
                    // Frames are bundled only when a send thread exists and more than one channel
                    // is open; otherwise they are only played locally.
                    if (Global.g_pSocketAudioThread != null && Global.g_nCurrChannelNum > 1) {
                        // Each entry is a length byte followed by the encoded bytes; with a merge
                        // count of 3 and frames of 20, 22 and 21 bytes the bundle is 66 bytes. The
                        // size check above keeps each entry within its share of the buffer.
                        m_btMergeBuffer[m_nMergeSize] = (byte) nEncodedBytes;
                        m_nMergeSize++;
                        System.arraycopy(m_btEncodeBuffer, 0, m_btMergeBuffer, m_nMergeSize, nEncodedBytes);
                        m_nMergeSize += nEncodedBytes;
                        m_nMergeIndex++;

                        // When the count is reached the header is filled and the bundle sent; the
                        // packet count equals the merge count and the timestamp is the last
                        // frame's.
                        if (m_nMergeIndex == AudioInputThread.m_nMergeCount) {
                            m_AVHeader.nTextSockH = Global.g_nMySocketH;
                            m_AVHeader.nPeakValue = m_nVolume[0] * 32767 / 100;
                            m_AVHeader.nDataSize = m_nMergeSize;
                            m_AVHeader.cIndex = 255;
                            m_AVHeader.cPacketCount = (short) m_nMergeIndex;
                            m_AVHeader.lTimeStamp = lTimeStamp;
                            m_AVHeader.nCodecSubType = Global.g_nAudioCodec;

                            Global.g_pSocketAudioThread.SendData(m_btMergeBuffer, m_nMergeSize, m_AVHeader);
                            m_nMergeIndex = 0;
                            m_nMergeSize = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes frames of the shared media, crops and converts them to RGB32 at the encode size, shows
     * them in this view as a local preview, and encodes them for sending.
     */
    class MediaPreviewCallback implements MediaCapture.PreviewCallback {
        private AVHeader m_AVHeader = null;
        private byte[] m_TransBuffer = new byte[11902464];
        private byte[] m_SendBuffer = new byte[3815424];
        private byte[] m_btVideoRGBData = null;
        private ByteBuffer m_btVideoRGBDataBuffer = null;
        private Point m_EncodingSize = new Point(640, 480);
        private short m_nBitmapWidth = 0;
        private short m_nBitmapHeight = 0;
        private short m_nCropWidth = 640;
        private short m_nCropHeight = 480;
        private short m_nCropLeft = 0;
        private short m_nCropTop = 0;
        private int m_nEncoderInputFormat = Define.IMAGE_FORMAT_ARGB_8888;
        private boolean m_bEncodeProcess = false;
        private boolean m_bInitEncoder = false;
        private long m_dwPrevFpsTick = 0;
        private long m_dwPrevPrcsTime = 0;
        private short m_nVideoQuality = 35;
        private short m_nMediaFPS = 24;
        private boolean m_bKeyframe = false;

        /**
         * The header is made for video and the encoder opened at the encode size; m_bInitEncoder
         * lets Stop close it only once.
         */
        public MediaPreviewCallback() {
            m_AVHeader = new AVHeader(true);
            m_AVHeader.cPackDef1 = -12;

            Native.initMediaEncoder(false, (short) m_EncodingSize.x, (short) m_EncodingSize.y,
                    (short) m_EncodingSize.x, (short) m_EncodingSize.y,
                    m_nVideoQuality, (short) 15, m_nEncoderInputFormat, Global.g_nVideoEncoderType);
            m_bInitEncoder = true;
        }

        /**
         * Fills the reused header and sends one encoded frame, type 1 for key frames and 2
         * otherwise; skipped without a video send thread.
         */
        private void processCaptureMedia(byte[] btMediaData, int nMediaBytes,
                                         short nWidth, short nHeight,
                                         long lTimeStamp, boolean bKeyframe) {
            if (Global.g_pSocketVideoThread != null) {
                m_AVHeader.nTextSockH = Global.g_nMySocketH;
                m_AVHeader.nWidth = nWidth;
                m_AVHeader.nHeight = nHeight;
                m_AVHeader.lTimeStamp = lTimeStamp;
                m_AVHeader.nDataSize = nMediaBytes;
                m_AVHeader.cFrameType = bKeyframe ? (short) 1 : (short) 2;

                Global.g_pSocketVideoThread.SendData(btMediaData, nMediaBytes, m_AVHeader);
                if (Global.g_bShowFPS || m_bShowFPS) {
                    Global.g_ulVSendDataSize += (nMediaBytes + 18);
                }
            }
        }

        /**
         * Clears the init flag, waits out an encode in progress, then closes the encoder; the RGB
         * buffers are dropped, so a later frame would allocate them again.
         */
        public void Stop() {
            if (m_bInitEncoder) {
                m_bInitEncoder = false;
                while (m_bEncodeProcess) {
                    Utility.Sleep(1);
                }
                Native.closeMediaEncoder();
            }

            m_btVideoRGBDataBuffer = null;
            m_btVideoRGBData = null;
        }

        @Override
        public void onPreviewFrame(byte[] btCaptureData, int nCaptureBytes, int nWidth, int nHeight, long lCurrentTick) {
            try {
                short nEncodeWidth = (short) m_EncodingSize.x;
                short nEncodeHeight = (short) m_EncodingSize.y;
                if (m_btVideoRGBData == null) {
                    // Every frame is converted to the encode size at 4 bytes per pixel.
                    m_btVideoRGBData = new byte[nEncodeWidth * nEncodeHeight * 4];
                    m_btVideoRGBDataBuffer = ByteBuffer.wrap(m_btVideoRGBData);
                }

                // The crop is recomputed only when the capture size changes; each offset is half
                // the difference between the crop and encode sizes, whichever is larger.
                if (m_nBitmapWidth != nWidth || m_nBitmapHeight != nHeight) {
                    m_nBitmapWidth = (short) nWidth;
                    m_nBitmapHeight = (short) nHeight;

                    Rect dstRect = CameraCapture.ResizeRectWithAspectRatio(nEncodeWidth, nEncodeHeight, nWidth, nHeight, false);
                    m_nCropWidth = (short) (dstRect.right - dstRect.left);
                    m_nCropHeight = (short) (dstRect.bottom - dstRect.top);
                    m_nCropLeft = (short) ((m_nCropWidth > nEncodeWidth) ? (m_nCropWidth - nEncodeWidth) / 2 : (nEncodeWidth - m_nCropWidth) / 2);
                    m_nCropTop = (short) ((m_nCropHeight > nEncodeHeight) ? (m_nCropHeight - nEncodeHeight) / 2 : (nEncodeHeight - m_nCropHeight) / 2);
                }

                // Frame pacing: elapsed ticks times the target FPS must reach 900 minus the
                // carried surplus. Example at 24 FPS with a mark at 1000: a frame at 1033 gives
                // 792 and is skipped; at 1066, 1584 passes and carries 684; at 1099, 792 reaches
                // 900-684 = 216 and passes with no carry.
                long dwTimeDiff = (lCurrentTick - m_dwPrevFpsTick) * m_nMediaFPS;
                if (dwTimeDiff >= 900 - m_dwPrevPrcsTime) {
                    if (dwTimeDiff > 900) {
                        m_dwPrevPrcsTime = dwTimeDiff - 900;
                    } else {
                        m_dwPrevPrcsTime = 0;
                    }
                    m_dwPrevFpsTick = lCurrentTick;

                    if (m_btVideoRGBData != null && m_btVideoRGBDataBuffer != null) {
                        ((Buffer) m_btVideoRGBDataBuffer).rewind();

                        // Conversion and local render run under this callback's lock; the format
                        // chosen at start selects the converter input, and any other value is
                        // converted as NV21.
                        synchronized (this) {
                            // 842094169 = YV12, 17 = NV21
                            if (m_nPreviewFormat == ImageFormat.YV12) {
                                Native.ConvertToRGB32Crop2(btCaptureData,
                                        (short) nWidth, (short) nHeight, nCaptureBytes, ImageFormat.YV12,
                                        m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight,
                                        m_TransBuffer, nEncodeWidth, nEncodeHeight, m_btVideoRGBData);
                            } else if (m_nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                Native.ConvertToRGB32Crop2(btCaptureData,
                                        (short) nWidth, (short) nHeight, nCaptureBytes, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
                                        m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight,
                                        m_TransBuffer, nEncodeWidth, nEncodeHeight, m_btVideoRGBData);
                            } else if (m_nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                Native.ConvertToRGB32Crop2(btCaptureData,
                                        (short) nWidth, (short) nHeight, nCaptureBytes, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                                        m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight,
                                        m_TransBuffer, nEncodeWidth, nEncodeHeight, m_btVideoRGBData);
                            } else {
                                Native.ConvertToRGB32Crop2(btCaptureData,
                                        (short) nWidth, (short) nHeight, nCaptureBytes, ImageFormat.NV21,
                                        m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight,
                                        m_TransBuffer, nEncodeWidth, nEncodeHeight, m_btVideoRGBData);
                            }

                            // Shows the converted frame in this view as ARGB_8888, which triggers
                            // a bitmap rebuild if decoded video had left a bitmap of another size
                            // or config.
                            RenderDecodedVideoData(nEncodeWidth, nEncodeHeight, m_btVideoRGBDataBuffer, Bitmap.Config.ARGB_8888);
                        }
                    }

                    if (m_btVideoRGBData != null && m_SendBuffer != null) {
                        m_bEncodeProcess = true;
                        m_bKeyframe = false;
                        // Result codes: -1 and -2 are logged, -3 is skipped silently, and any
                        // other negative means a key frame whose size is the magnitude, e.g. -5000
                        // sends 5000 bytes as a key frame.
                        int nEncodedSize = Native.encodeMediaData(m_btVideoRGBData, nEncodeWidth * nEncodeHeight * 4, m_SendBuffer);
                        m_bEncodeProcess = false;
                        if (nEncodedSize < 0) {
                            if (nEncodedSize == -1) {
                                VOALogger.error("MediaPreviewCallback", "onPreviewFrame",
                                        "onPreviewFrame() Encoder is not ready");
                            } else if (nEncodedSize == -2) {
                                VOALogger.error("MediaPreviewCallback", "onPreviewFrame",
                                        "onPreviewFrame() Invalid encoding size");
                            } else if (nEncodedSize == -3) {
                                return;
                            } else {
                                m_bKeyframe = true;
                                nEncodedSize = -nEncodedSize;
                            }
                        }

                        // Only the logged codes -1 and -2 are still negative here.
                        if (nEncodedSize < 0) {
                            return;
                        }

                        processCaptureMedia(m_SendBuffer, nEncodedSize, nEncodeWidth, nEncodeHeight,
                                lCurrentTick, m_bKeyframe);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
