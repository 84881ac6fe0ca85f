/*
 * Captures frames from a camera or from a media source, turns each one into an RGB bitmap at the
 * encoding size for on-screen preview, encodes the frame with a hardware or native encoder and
 * hands the result to the global video socket thread. The view is its own SurfaceHolder callback.
 * surfaceChanged picks the capture and encoding sizes from the view mode and video index, then
 * starts the camera, whose preview callback feeds onPreviewFrame. onPreviewFrame paces frames to
 * Global.g_nFPS, rotates or copies the data, converts and crops it into the bitmap, then either
 * encodes inline or queues the frame for VideoPrcsThread. Boolean fields shared between the UI
 * thread, the preview callbacks and the worker thread gate each other's work, and stop and re-init
 * paths spin until the encode flag clears. Close stops capture, joins the worker and frees the
 * bitmaps, buffers and encoders.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.AVHeader;
import com.selvevo.VideoOffice.Network.AVRingBufferItem;
import com.selvevo.VideoOffice.Network.AVSocketRingBuffer;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.OscilliscopeHelper;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.videooffice.standard.R;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * A SurfaceView that either draws the converted preview bitmap itself in draw() or lets the camera
 * preview straight into its holder, depending on m_bDrawWithInvalidate. The constructor registers
 * the instance as Global.g_pCameraCapture, and the camera preview callback routes frames through
 * that global.
 */
public class CameraCapture extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "CameraCapture";
	
	/**
	 * Alignment unit used by ResizeRectWithAspectRatio. Crop widths and heights computed there are
	 * rounded up to a multiple of it.
	 */
	public static final int BLOCK_SIZE = 8;
	
	/**
	 * Starts at front-facing. The constructor replaces it with Global.g_nCameraFacing and switches
	 * to back-facing if no matching camera exists. Close writes the final value back to the
	 * global.
	 */
	public int m_nCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * Counted once in the constructor. surfaceChanged schedules the first capture start only when
	 * this is above zero.
	 */
	public int m_nNumberOfCameras = 0;
	
	public ChannelLayout m_ChannelLayout = null;
	public boolean m_bOscDisplay = false;
	public boolean m_bShowFPS = false;
	public boolean m_bSupportRotation = false;
	/**
	 * Draws the audio waveform overlay. It is told the surface and encoding sizes whenever either
	 * of them changes.
	 */
	private OscilliscopeHelper m_OscilliscopeHelper = new OscilliscopeHelper();
	
	private CameraPreviewCallback m_pCameraPreviewCallback = null;
	private MediaPreviewCallback m_pMediaPreviewCallback = null;
	
	/**
	 * The open camera handle plus parameter lists cached from it. StopCapture clears them all so
	 * the next StartCameraProcess queries a freshly opened camera again.
	 */
	private Camera m_Camera = null;
	private int m_nCameraOrientation = 0;
	private SurfaceHolder m_pHolder = null;
	private Camera.Parameters m_Parameters = null;
	private List<Camera.Size> m_SupportedPreviewSize = null;
	private List<Integer> m_SupportedPreviewFormat = null;
	/**
	 * Holds the one chosen continuous focus mode. An empty string records that neither continuous
	 * mode is supported, so the lookup is not repeated.
	 */
	private String m_SupportedFocusModes = null;
	
	/**
	 * Frame data handed to conversion and encoding. Without rotation support it points at the
	 * array given to onPreviewFrame. With rotation support it is a separate buffer that receives
	 * the rotated or copied frame.
	 */
	private byte[] m_VideoBuffer = null;
	/**
	 * Scratch buffer passed to the native 270-degree rotation and to the crop/convert call.
	 */
	private byte[] m_TransBuffer = new byte[11902464];
	
	/**
	 * Receives encoder output before processCaptureVideo sends it.
	 */
	private byte[] m_SendBuffer = new byte[3815424];
	
	/**
	 * Requested camera preview size. It is updated by setCameraCaptureSize, by parameter fallback
	 * in StartCameraProcess, and by SetMediaCapture.
	 */
	private Point m_CaptureSize = new Point(320, 240);
	/**
	 * Size of the frame last processed after rotation. onPreviewFrame rebuilds the bitmap when an
	 * incoming frame differs from it.
	 */
	private Point m_PrcsCaptureSize = new Point(320, 240);
	/**
	 * Target size of the bitmap and of both encoders. It is never larger than the capture size
	 * returned by GetPreferedCaptureSize.
	 */
	private Point m_EncodingSize = new Point(320, 240);
	/**
	 * Preview size the camera reported before StartCameraProcess changed it.
	 */
	private Point m_OrgPreviewSize = new Point(320, 240);
	
	/**
	 * Bitmap dimensions. InitVideoBitmap brings them in line with m_EncodingSize.
	 */
	private short m_nBitmapWidth = 320;
	private short m_nBitmapHeight = 240;
	
	/**
	 * Region of the frame that the native conversion scales into the bitmap. InitVideoBitmap
	 * recomputes it. A full-frame crop at offset zero lets the encoders take the raw NV21 buffer
	 * instead of RGB.
	 */
	private short m_nCropWidth = 320;
	private short m_nCropHeight = 240;
	private short m_nCropLeft = 0;
	private short m_nCropTop = 0;
	
	private HWVideoEncoder m_HWVideEncoder = null;
	private AVHeader m_AVHeader = new AVHeader(true);
	
	/**
	 * Set around StartCameraProcess and around the camera release in StopCapture. onPreviewFrame
	 * drops frames while either is set, and IsBusy reports them.
	 */
	private boolean m_bOnStartCamaraTask = false;
	private boolean m_bOnStopCamaraTask = false;
	
	/**
	 * Tick of the latest frame, written by whichever preview callback is active.
	 */
	private long m_dwCurrentTick = 0;
	
	/**
	 * Set by the runnable that surfaceChanged posts and cleared in surfaceDestroyed. The facing
	 * handler and onPreviewFrame do nothing while it is false.
	 */
	private boolean m_bSurfaceCreated = false;
	/**
	 * False while encoders are being rebuilt or closed, so onPreviewFrame and the worker thread
	 * skip encoding.
	 */
	private boolean m_bInitEncoder = false;
	/**
	 * True only for the duration of an encoder call. StopCapture, reinitEncoder and Close spin on
	 * it before touching the encoders or the camera.
	 */
	private boolean m_bEncodeProcess = false;
	/**
	 * Marks that preview frames should be processed. Cleared by StopCapture and surfaceDestroyed,
	 * and set again by StartCameraProcess, SetMediaCapture and the surfaceChanged runnable.
	 */
	private boolean m_bStartPreview = false;
	private boolean m_bCameraPreviewCallback = false;
	
	/**
	 * Index of the camera whose facing matches m_nCameraFacing. The search loops keep the last
	 * match. At -1, StartCameraProcess calls Camera.open() without an id.
	 */
	private int m_idFrontCamera = -1;
	
	/**
	 * m_dwPrevFpsTick is the tick of the last frame accepted by the pacing check. m_dwPrevPrcsTime
	 * carries that frame's overshoot so the next threshold can be lower.
	 */
	private long m_dwPrevFpsTick = 0;
	private long m_dwPrevPrcsTime = 0;
	
	/**
	 * -1 until SetVideoIndex is called. GetPreferedCaptureSize picks sizes per index.
	 */
	private short m_nVideoIndex = -1;
	
	/**
	 * Surface size from surfaceChanged, plus the scale and centring shift that
	 * setCameraCaptureSize derives from it. draw and GetBitmapDrawable read them.
	 */
	private short m_nSurfaceWidth = 320;
	private short m_nSurfaceHeight = 240;
	
	private float m_fScaleSx = 1.0f;
    private float m_fScaleSy = 1.0f;
    private float m_fScale = 1.0f;
	private float m_fScaledMoveX = 0.0f;
	private float m_fScaledMoveY = 0.0f;
	private int m_nScaledWidth = 0;
	private int m_nScaledHeight = 0;
	
	/**
	 * m_VideoBitmap holds the converted frame at encoding size. m_NoCamBitmap is the placeholder
	 * drawn when there is no image and encoded in image-capture mode. m_DrawableBitmap is the
	 * snapshot made by GetBitmapDrawable.
	 */
	private Bitmap m_VideoBitmap = null;
	private Bitmap m_NoCamBitmap = null;
	private Bitmap m_DrawableBitmap = null;
	
	private Paint m_BackgroundPaint = null;
	
	/**
	 * RGB bytes written by the native conversion. The ByteBuffer wraps this same array, so
	 * copyPixelsFromBuffer reads the converted pixels directly.
	 */
	private byte[] m_btVideoRGBData = null;
	private ByteBuffer m_btVideoRGBDataBuffer = null;
	
	/**
	 * When true, draw() paints the bitmap and the camera previews into
	 * Global.g_pVOMain.m_CameraSurfaceView when that view exists. When false, the camera previews
	 * into this holder and surfaceCreated sizes this view through layout params.
	 */
	private boolean m_bDrawWithInvalidate = true;
	/**
	 * Set while InitVideoBitmap rebuilds the bitmap so onPreviewFrame skips frames meanwhile.
	 */
	private boolean m_bOnInitBitmap = false;
	/**
	 * True while draw runs. onPreviewFrame skips postInvalidate then.
	 */
	private boolean m_bBitmapDrawing = false;
	/**
	 * Lets GetPreferedCaptureSize choose encoding sizes smaller than capture sizes, and makes
	 * setCameraCaptureSize compare encoding sizes.
	 */
	private boolean m_bEncodeSizeChange = true;
	/**
	 * Set after the camera rejects setParameters. After that, StartCameraProcess no longer pushes
	 * size or format changes and skips autofocus.
	 */
	private boolean m_bFixCaptureSize = false;
	/**
	 * When set, onPreviewFrame encodes the scaled placeholder image instead of camera data.
	 */
	private boolean m_bImageCapture = false;
	private boolean m_bBitmapHasImage = false;
	/**
	 * Set when preview starts so the next frame rebuilds the bitmap even if sizes match.
	 */
	private boolean m_bForceInitBitmap = false;
	/**
	 * True for portrait frames. draw then fills the surface black before drawing the fitted
	 * bitmap.
	 */
	private boolean m_bDrawBackground = false;
	
	/**
	 * Camera preview format taken from Global.g_nPreviewFormat. StartCameraProcess swaps YV12 for
	 * NV21 when YV12 is unsupported, and SetMediaCapture replaces it with the media source's
	 * format.
	 */
	private int m_nPreviewFormat = ImageFormat.NV21;
	private int m_nEncoderInputFormat = Define.IMAGE_FORMAT_ARGB_8888;
	
	/**
	 * Statistics shown in the FPS overlay. onPreviewFrame refreshes them about once a second.
	 */
	private long m_lDataCheckTick = 0;
	private double m_ulASendBytePerSec = 0;
	private double m_ulVSendBytePerSec = 0;
	private double m_ulUsedMemorySizeMB = 0;
	private double m_ulMaxHeapSizeInMB = 0;
	
	private int m_nVideoSendCount = 0;
	private int m_nAudioSendCount = 0;
	
	/**
	 * Objects for the threaded encode path. When m_bUseVideoPrcsThread is true, the constructor
	 * starts VideoPrcsThread and onPreviewFrame queues frames in the ring buffer instead of
	 * encoding inline. m_bThreadRunning is the worker's loop condition, and m_bThreadKilled is set
	 * when its run method returns.
	 */
	private AVHeader m_VideoHeader = new AVHeader(true);
	private AVSocketRingBuffer m_VideoRingBuffer = null;
	private VideoPrcsThread m_VideoPrcsThread = null;
	private boolean m_bThreadRunning = true;
	private boolean m_bThreadKilled = false;
	private boolean m_bUseVideoPrcsThread = false;
	
	/**
	 * Bound to the Looper of the constructing thread, because Handler(Callback) uses the current
	 * thread's Looper. makeKeyFrame posts here so repeated requests collapse into one. Whichever
	 * encoder is active is asked for a key frame.
	 */
	private Handler m_hMakeKeyFrame = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			// No key frame request is forwarded once the application is closing.
			if(Global.g_bWantClose)
			{
				return false;
			}
			
			if(Global.g_bUseHWEncoder == false)
			{
				Native.makeKeyFrame();
			}
			else
			{
				if(m_HWVideEncoder != null)
				{
					m_HWVideEncoder.makeKeyFrame();
				}
			}
			
			return true;
		}
	});
	
	/**
	 * Reset at the start of each processed frame and set when an encoder returns a negative size.
	 * The worker thread also writes it.
	 */
	boolean g_bKeyframe = false;
	/**
	 * Switches camera facing. msg.what is the requested facing, and 99 means keep the current
	 * facing but force a full recapture. Active media capture is stopped first and the preview
	 * format restored from the global. The camera index is then searched again, the sizes
	 * recomputed, and the camera stopped and restarted.
	 */
	public Handler m_hSetCameraFacing = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			int nCameraFacing = msg.what;
			boolean bRecapture = false;
			if(nCameraFacing == 99)
			{
				nCameraFacing = Global.g_pCameraCapture.m_nCameraFacing;
				bRecapture = true;
			}
			
			// Ignored while a start is in progress or before the surface exists, because the
			// restart below needs both conditions clear.
			if(m_bOnStartCamaraTask)
			{
				return true;
			}
			
			if(m_bSurfaceCreated == false)
			{
				return true;
			}
			
			// Nothing changes when the same facing is requested without media capture or a forced
			// recapture.
			if(Global.g_bMediaCapture == false && m_nCameraFacing == nCameraFacing && bRecapture == false)
			{
				return true;
			}
			
			boolean bMediaCapture = false;
			
			if(Global.g_bMediaCapture == true && Global.g_pMediaCapture != null)
			{
				Global.g_bMediaCapture = false;
				m_nPreviewFormat = Global.g_nPreviewFormat;
				bMediaCapture = true;
				Global.g_pMediaCapture.Stop();
			}
			
			// Facing is stored before the camera scan. On a scan failure the handler returns with
			// the new facing kept but the camera not restarted.
			m_nCameraFacing = nCameraFacing;
			
			try
			{
				int nNumberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	
				for(int i = 0; i < nNumberOfCameras; i++)
				{
					Camera.getCameraInfo(i, cameraInfo);
					
					if(cameraInfo.facing == m_nCameraFacing)
					{
						m_idFrontCamera = i;
						m_nCameraOrientation = cameraInfo.orientation;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				m_bOnStartCamaraTask = false;
				
				return false;
			}
			
			// HD support is assumed again before choosing sizes, so 1280x720 may be requested.
			// StartCameraProcess clears the flag if the camera lacks that size.
			Global.g_bCameraHDSupport = true;
			Point pptCaptureSize[] = GetPreferedCaptureSize();
			if(pptCaptureSize != null)
			{
				if (pptCaptureSize[0] != null && pptCaptureSize[1] != null)
				{
					// Sizes are applied when they differ, and always after media capture or a
					// forced recapture. setCameraCaptureSize recomputes the draw scale even when
					// it finds nothing changed.
					if (bMediaCapture == true || pptCaptureSize[0].x != m_CaptureSize.x || pptCaptureSize[0].y != m_CaptureSize.y || pptCaptureSize[1].x != m_EncodingSize.x
									|| pptCaptureSize[1].y != m_EncodingSize.y || bRecapture == true)
					{
						setCameraCaptureSize(pptCaptureSize[0].x, pptCaptureSize[0].y, pptCaptureSize[1].x, pptCaptureSize[1].y);
					}
	
					pptCaptureSize[0] = null;
					pptCaptureSize[1] = null;
				}
				
				pptCaptureSize = null;
			}
			
			// The camera is released and reopened so it uses the new camera id, size and format.
			StopCapture(true);
			
			StartCapture();
			
			return true;
		}
	});
	
	/**
	 * Target of StartCaptureDelay for deferred starts. Message 0 is the only one used.
	 */
	private Handler m_hStartCapture = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			StartCapture();
			
			return true;
		}
	});
	
	/**
	 * measureFps counts frames within a window of at least one second and stores the rate in
	 * m_nFps.
	 */
	private static final long FPS_CALC_INTERVAL = 1000;
	private long m_nLastFpsCalcUptime = SystemClock.uptimeMillis();
	private long m_nFrameCounter = 0;
	private long m_nFps = 0;
	
	/**
	 * Must run on a thread with a Looper, because the Handler fields are created during
	 * construction. The order is: register as global and holder callback, find a camera, init the
	 * encoders at the default 320x240 encoding size, load the placeholder, then optionally start
	 * the worker.
	 */
	@SuppressLint("NewApi")
	public CameraCapture(Context context)
	{
		super(context);
		
		Global.g_pCameraCapture = this;
		
		m_pHolder = getHolder();
		m_pHolder.addCallback(this);
		
		// In bitmap-drawing mode the view background is set fully transparent.
		if(m_bDrawWithInvalidate)
		{
			setBackgroundColor(0x00000000);
		}
		
		// Searches for a camera with the requested facing, keeping the last match. If none is
		// found, it repeats the search for a back-facing camera. Exceptions are swallowed, leaving
		// the id at -1.
		try
		{
			m_nCameraFacing = Global.g_nCameraFacing;
				
			m_nNumberOfCameras = Camera.getNumberOfCameras();
			
			if(m_nNumberOfCameras > 0)
			{
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				
				for(int i = 0; i < m_nNumberOfCameras; i++)
				{
					Camera.getCameraInfo(i, cameraInfo);
					
					if(cameraInfo.facing == m_nCameraFacing)
					{
						m_idFrontCamera = i;
						m_nCameraOrientation = cameraInfo.orientation;
					}
				}
				
				if(m_idFrontCamera < 0)
				{
					m_nCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
					
					for(int i = 0; i < m_nNumberOfCameras; i++)
					{
						Camera.getCameraInfo(i, cameraInfo);
						
						if(cameraInfo.facing == m_nCameraFacing)
						{
							m_idFrontCamera = i;
							m_nCameraOrientation = cameraInfo.orientation;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		m_nPreviewFormat = Global.g_nPreviewFormat;
		
		// If the hardware encoder fails to init, the global flag is cleared so later code uses
		// only the native encoder. The native encoder is initialised below in either case.
		if(Global.g_bUseHWEncoder == true)
		{
			m_HWVideEncoder = new HWVideoEncoder();
			
			if(m_HWVideEncoder != null)
			{
				if(m_HWVideEncoder.initVideoEncoder((short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y,
						m_nEncoderInputFormat) == false)
				{
					Global.g_bUseHWEncoder = false;
					m_HWVideEncoder = null;
				}
				else
				{
					m_bInitEncoder = true;
				}
			}
		}
		
		boolean bUseABREncode = Global.g_bUseABREncode;
		// With ABR enabled the quality argument is fixed at 300 instead of Global.g_nVideoQuality.
		// Both widths and both heights come from m_EncodingSize.
		Native.initVideoEncoder(bUseABREncode, (short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y,
				bUseABREncode == true ? (short)300 : (short)Global.g_nVideoQuality, (short)Global.g_nFPS, m_nEncoderInputFormat, 
				Global.g_nVideoEncoderType);
		
		m_bInitEncoder = true;
		
		// Both the pacing base and the statistics window start at construction time.
		m_dwPrevFpsTick = m_lDataCheckTick = Global.GetTickCount();
		
		// From API 21 the drawable is loaded with the activity theme. Older versions use the
		// one-argument overload.
		if(Build.VERSION.SDK_INT >= 21)
		{
			m_NoCamBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.default_img_2, Global.g_pVOMain.getTheme())).getBitmap();
		}
		else
		{
			m_NoCamBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.default_img_2)).getBitmap();
		}
		
		// Rotated output cannot be written into the callback's own array, so rotation support
		// needs its own buffer.
		if(m_bSupportRotation == true)
		{
			m_VideoBuffer = new byte[3815424];
		}
		
		// Fill paint for the black bars drawn behind fitted portrait frames.
		m_BackgroundPaint = new Paint();
		m_BackgroundPaint.setStyle(Paint.Style.FILL);
		m_BackgroundPaint.setColor(Color.BLACK);
		
		// The ring buffer is created before the thread starts because run() exits at once when it
		// finds the buffer null.
		if(m_bUseVideoPrcsThread == true)
		{
			if(m_VideoPrcsThread == null)
			{
				m_bThreadKilled = false;
				m_bThreadRunning = true;
				m_VideoRingBuffer = new AVSocketRingBuffer(3815424, 3, 5);
				m_VideoPrcsThread = new VideoPrcsThread();
				m_VideoPrcsThread.start();
			}
		}
	}
	
	/**
	 * Returns a two-element array: [0] is the capture size and [1] is the encoding size, both
	 * starting at 320x240. Choices depend on the view mode, the mode string, m_nVideoIndex and
	 * m_bEncodeSizeChange. Camera fix mode then overrides them, and media capture replaces the
	 * capture size. Example: mode "M5", index 1, size change enabled gives capture 320x240 and
	 * encoding 208x160. If an exception occurs, the array built so far is returned.
	 */
	private Point[] GetPreferedCaptureSize()
	{
		Point[] pptCaptureSize = null;
		
		try
		{
			pptCaptureSize = new Point[2];
			
			pptCaptureSize[0] = new Point(320, 240);
			pptCaptureSize[1] = new Point(320, 240);
			
			// As a side effect, the global video quality is reset from VideoParameter on every
			// call.
			Global.g_nVideoQuality = VideoParameter.g_nVideoQuality;
			
			if(Global.g_nViewMode == Define.VIEW_MODE_VIDEO)
			{
				// For MHD at index 0, 1280x720 is used only while Global.g_bCameraHDSupport holds.
				// Once StartCameraProcess clears it, the next call yields 640x480.
				if(Global.g_strVideoModeOrg.equalsIgnoreCase("MHD"))
				{
					if(m_nVideoIndex == 0)
					{
						if(Global.g_bCameraHDSupport == true)
						{
							pptCaptureSize[0].x = 1280;
							pptCaptureSize[0].y = 720;
							pptCaptureSize[1].x = 1280;
							pptCaptureSize[1].y = 720;
						}
						else
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 640;
							pptCaptureSize[1].y = 480;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("MHDP1"))
				{
					if(m_nVideoIndex == 0 || m_nVideoIndex == 1)
					{
						pptCaptureSize[0].x = 1280;
						pptCaptureSize[0].y = 720;
						pptCaptureSize[1].x = 1280;
						pptCaptureSize[1].y = 720;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M1"))
				{
					if(m_nVideoIndex == 0)
					{
						pptCaptureSize[0].x = 640;
						pptCaptureSize[0].y = 480;
						pptCaptureSize[1].x = 640;
						pptCaptureSize[1].y = 480;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M1S"))
				{
					if(m_nVideoIndex == 0)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 320;
						pptCaptureSize[1].y = 240;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M1P1"))
				{
					if(m_nVideoIndex == 0 || m_nVideoIndex == 1)
					{
						pptCaptureSize[0].x = 640;
						pptCaptureSize[0].y = 480;
						pptCaptureSize[1].x = 640;
						pptCaptureSize[1].y = 480;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M2") || Global.g_strVideoModeOrg.equalsIgnoreCase("M4"))
				{
					// In this and most later branches, with size change disabled, the 320x240
					// defaults remain for both sizes.
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 640;
						pptCaptureSize[0].y = 480;
						pptCaptureSize[1].x = 400;
						pptCaptureSize[1].y = 320;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M5"))
				{
					if(m_nVideoIndex == 0)
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 608;
							pptCaptureSize[1].y = 464;
						}
						else
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 640;
							pptCaptureSize[1].y = 480;
						}
					}
					else
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 208;
							pptCaptureSize[1].y = 160;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M6"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 640;
						pptCaptureSize[0].y = 480;
						pptCaptureSize[1].x = 400;
						pptCaptureSize[1].y = 320;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M8"))
				{
					if(m_nVideoIndex == 0)
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 608;
							pptCaptureSize[1].y = 464;
						}
						else
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 640;
							pptCaptureSize[1].y = 480;
						}
					}
					else
					{
						if (m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 208;
							pptCaptureSize[1].y = 160;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M10"))
				{
					if(m_nVideoIndex == 0 || m_nVideoIndex == 1)
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 400;
							pptCaptureSize[1].y = 320;
						}
						else
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 320;
							pptCaptureSize[1].y = 240;
						}
					}
					else
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 208;
							pptCaptureSize[1].y = 160;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M13"))
				{
					if(m_nVideoIndex == 0)
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 640;
							pptCaptureSize[0].y = 480;
							pptCaptureSize[1].x = 400;
							pptCaptureSize[1].y = 320;
						}
						else
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 320;
							pptCaptureSize[1].y = 240;
						}
					}
					else
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 208;
							pptCaptureSize[1].y = 160;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M16"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 208;
						pptCaptureSize[1].y = 160;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M25"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 160;
						pptCaptureSize[1].y = 128;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M36"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 144;
						pptCaptureSize[1].y = 112;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M46"))
				{
					if(m_nVideoIndex == 0)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 240;
						pptCaptureSize[1].y = 176;
					}
					else
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 128;
							pptCaptureSize[1].y = 96;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M49"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 128;
						pptCaptureSize[1].y = 96;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M52"))
				{
					if(m_nVideoIndex == 0 || m_nVideoIndex == 1 || m_nVideoIndex == 2 || m_nVideoIndex == 3)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 208;
						pptCaptureSize[1].y = 160;
					}
					else
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 112;
							pptCaptureSize[1].y = 80;
						}
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("M64"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 112;
						pptCaptureSize[1].y = 80;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("MA"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 320;
						pptCaptureSize[1].y = 240;
					}
				}
				else if(Global.g_strVideoModeOrg.equalsIgnoreCase("MB") ||
						Global.g_strVideoModeOrg.equalsIgnoreCase("MC"))
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 160;
						pptCaptureSize[1].y = 128;
					}
				}
				else
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 208;
						pptCaptureSize[1].y = 160;
					}
				}
			}
			else
			{
				// Views other than video mode use the separate Global.g_strVideoModeM string. S9
				// gives index 0 a 160x128 encoding size.
				if(Global.g_strVideoModeM.equalsIgnoreCase("S9"))
				{
					if(m_nVideoIndex == 0)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 160;
						pptCaptureSize[1].y = 128;
					}
					else
					{
						if(m_bEncodeSizeChange == true)
						{
							pptCaptureSize[0].x = 320;
							pptCaptureSize[0].y = 240;
							pptCaptureSize[1].x = 112;
							pptCaptureSize[1].y = 80;
						}
					}
				}
				else
				{
					if(m_bEncodeSizeChange == true)
					{
						pptCaptureSize[0].x = 320;
						pptCaptureSize[0].y = 240;
						pptCaptureSize[1].x = 160;
						pptCaptureSize[1].y = 128;
					}
				}
			}
			
			// Fix modes 1 and 2 override everything chosen above with equal capture and encoding
			// sizes.
			if(Global.g_nCameraFixMode == 1)
			{
				pptCaptureSize[0].x = 640;
				pptCaptureSize[0].y = 480;
				pptCaptureSize[1].x = 640;
				pptCaptureSize[1].y = 480;
			}
			else if(Global.g_nCameraFixMode == 2)
			{
				pptCaptureSize[0].x = 1280;
				pptCaptureSize[0].y = 720;
				pptCaptureSize[1].x = 1280;
				pptCaptureSize[1].y = 720;
			}
			
			// When media capture is active, the capture size comes from the media source, while
			// the encoding size keeps the table value until the clamp below.
			if(Global.g_bMediaCapture == true && Global.g_pMediaCapture != null)
			{
				pptCaptureSize[0] = Global.g_pMediaCapture.GetCaptureSize();
			}
			
			//인코딩 크기는 캡처 크기보다 클 수 없음
			if(pptCaptureSize[0].x < pptCaptureSize[1].x || pptCaptureSize[0].y < pptCaptureSize[1].y)
			{
				pptCaptureSize[1].x = pptCaptureSize[0].x;
				pptCaptureSize[1].y = pptCaptureSize[0].y;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return pptCaptureSize;
		}
		
		return pptCaptureSize;
	}
	
	/**
	 * As called from InitVideoBitmap, the image arguments are the bitmap (encoding) size and the
	 * view arguments are the frame size. The per-axis ratio of bitmap to frame uses the minimum to
	 * fit or the maximum to fill. The frame is scaled by that ratio, each side is rounded up to
	 * BLOCK_SIZE, and the result is centred in the bitmap. Example: bitmap 400x320, frame 640x480,
	 * fill: ratio 0.667 gives 426x320, rounded to 432x320, rect (-16,0,416,320).
	 */
	public static Rect ResizeRectWithAspectRatio(int nImageWidth, int nImageHeight, int nViewWidth, int nViewHeight, boolean bFitCenter)
	{
		Rect rect = new Rect(0, 0, nImageWidth, nImageHeight);
		float imageRatio = ((float) nImageWidth) / ((float) nViewWidth);
        float viewRatio = ((float) nImageHeight) / ((float) nViewHeight);
        float ratio = bFitCenter == true ? Math.min(imageRatio, viewRatio) : Math.max(imageRatio, viewRatio);
        int calWidth = (int) (((float) nViewWidth) * ratio);
        int calHeight = (int) (((float) nViewHeight) * ratio);
        
        //BLOCK_SIZE의 배수가 되도록 보정함
        int nBlockRem = calWidth % BLOCK_SIZE;
        
        if(nBlockRem > 0)
        {
        	calWidth = calWidth + (BLOCK_SIZE - nBlockRem);
        }
        
        nBlockRem = calHeight % BLOCK_SIZE;
        
        if(nBlockRem > 0)
        {
        	calHeight = calHeight + (BLOCK_SIZE - nBlockRem);
        }
        
        // Left or top is negative when the scaled frame is larger than the bitmap on that axis.
        int left = (int) ((nImageWidth - calWidth) / 2.0f);
        int top = (int) ((nImageHeight - calHeight) / 2.0f);
        
        rect.left = left;
        rect.top = top;
        rect.right = left + calWidth;
        rect.bottom = top + calHeight;
        
        return rect;
	}
	
	/**
	 * Opens the camera if needed, attaches the preview surface, and, unless a callback-driven
	 * preview is already running, negotiates size, format and focus before starting preview.
	 * Returns 0 on success or a negative code for the failing step: -1 open threw, -2 open
	 * returned null, -3 surface attach failed, -4 no size list, -5 setup threw, -6 startPreview
	 * threw. StartCapture ignores the result.
	 */
	private int StartCameraProcess()
	{
		boolean bParamChanged = false;
		
		if(m_Camera == null)
		{
			try
			{
				// A negative index means not found, so Camera.open() without an id is used
				// in that case.
				if(m_idFrontCamera >= 0)
				{
					m_Camera = Camera.open(m_idFrontCamera);
				}
				else
				{
					m_Camera = Camera.open();
				}
				
				// Fetching parameters marks them changed so the first start always pushes them to
				// the camera.
				if(m_Camera != null)
				{
					m_Parameters = m_Camera.getParameters();
					bParamChanged = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				if(m_Camera != null)
				{
					m_Camera.release();
					m_Camera = null;
				}
				
				return -1;
			}
			
			if(m_Camera == null)
			{
				return -2;
			}
		}
		
		try
		{
			// The camera previews into this holder unless bitmap drawing is on and the main
			// activity supplies a separate camera surface. In that case, its native preview goes
			// there while this view draws the converted bitmap.
			if(m_bDrawWithInvalidate == false || Global.g_pVOMain.m_CameraSurfaceView == null)
			{
				m_Camera.setPreviewDisplay(m_pHolder);
			}
			else
			{
				m_Camera.setPreviewDisplay(Global.g_pVOMain.m_CameraSurfaceView.getHolder());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(m_Camera != null)
			{
				m_Camera.release();
				m_Camera = null;
			}
			
			return -3;
		}
		
		if(m_Parameters != null && ((m_pCameraPreviewCallback != null && m_bCameraPreviewCallback == true && m_bStartPreview == true) == false))
		{
			//카메라는 해상도가 결정이 되면 그에 대응되는 Frame공간이 결정되므로 m_nBitmapWidth, m_nBitmapHeight 변수는 반영하지 않음
			try
			{
				int nPreviewWidth = 320;
				int nPreviewHeight = 240;
				boolean bFocusChanged = false;
				
				// Supported lists are cached across calls until StopCapture clears them.
				if(m_SupportedPreviewSize == null)
				{
					m_SupportedPreviewSize = m_Parameters.getSupportedPreviewSizes();
				}
				
				if(m_SupportedPreviewFormat == null)
				{
					m_SupportedPreviewFormat = m_Parameters.getSupportedPreviewFormats();
				}
				
				if(m_SupportedPreviewSize == null)
				{
					return -4;
				}
				
				int nSupportedWidth = 0;
				int nSupportedHeight = 0;
				boolean bSupportFind = false;
				String strSupportedPreviewSize = "";
				
				// Looks for the exact requested capture size while building a log line of every
				// listed size.
				for(int i = 0; i < m_SupportedPreviewSize.size(); i++)
				{
					nSupportedWidth = m_SupportedPreviewSize.get(i).width;
					nSupportedHeight = m_SupportedPreviewSize.get(i).height;
					strSupportedPreviewSize += m_SupportedPreviewSize.get(i).width + "x" + m_SupportedPreviewSize.get(i).height + ", ";
					
					if(m_CaptureSize.x == nSupportedWidth && m_CaptureSize.y == nSupportedHeight)
					{
						bSupportFind = true;
						break;
					}
				}
				
				VOALogger.info(TAG, "StartCameraProcess", String.format("SupportedPreviewSize : %s", strSupportedPreviewSize));
				
				// When the size is missing, a request of 1280 wide or 720 high clears the HD flag
				// so GetPreferedCaptureSize stops asking for HD. The fallback is 640x480 if
				// listed, otherwise the camera's first listed size.
				if(bSupportFind == false)
				{
					if(m_CaptureSize.x == 1280 || m_CaptureSize.y == 720)
					{
						Global.g_bCameraHDSupport = false;
					}
					
					nPreviewWidth = 640;
					nPreviewHeight = 480;
					
					boolean bFallbackFind = false;
					for(int i = 0; i < m_SupportedPreviewSize.size(); i++)
					{
						if(nPreviewWidth == m_SupportedPreviewSize.get(i).width &&
								nPreviewHeight == m_SupportedPreviewSize.get(i).height)
						{
							bFallbackFind = true;
							break;
						}
					}
					
					if(bFallbackFind != true)
					{
						nPreviewWidth = m_SupportedPreviewSize.get(0).width;
						nPreviewHeight = m_SupportedPreviewSize.get(0).height;
					}
				}
				
				// Formats other than YV12, NV21 and RGB_565 are logged. Only a missing YV12 gets a
				// substitute, NV21, and other unsupported formats are left as set.
				boolean bFormatFind = false;
				
				if(m_SupportedPreviewFormat.size() > 0)
				{
					int nSupportedFormat = 0;
					
					for(int i = 0; i < m_SupportedPreviewFormat.size(); i++)
					{
						nSupportedFormat = m_SupportedPreviewFormat.get(i).intValue();
						
						if(nSupportedFormat != ImageFormat.YV12 && nSupportedFormat != ImageFormat.NV21 && nSupportedFormat != ImageFormat.RGB_565)
						{
							VOALogger.info(TAG, "StartCameraProcess", String.format("SupportedPreviewFormat[%d] : %s", i, m_SupportedPreviewFormat.get(i).toString()));
						}
						
						if(nSupportedFormat == m_nPreviewFormat)
						{
							bFormatFind = true;
						}
					}
					
					if(bFormatFind == false)
					{
						if(m_nPreviewFormat == ImageFormat.YV12)
						{
							m_nPreviewFormat = ImageFormat.NV21;
						}
					}
				}
				else
				{
					// An empty format list is treated as supporting the requested format.
					bFormatFind = true;
				}
				
				// Any mismatch sets capture and encoding to the same fallback size, which may
				// rebuild the encoders. Example: a camera without 1280x720 but with 640x480 leads
				// to 640x480 for both. If only the format was missing, the preview size still
				// holds its initial 320x240, and that is what is applied.
				if(bSupportFind != true || bFormatFind != true)
				{
					if(StartupParam.m_bDebugMode == true)
					{
						VOALogger.error(TAG, "initCameraExecute", String.format("Camera not support (%d x %d)", nPreviewWidth, nPreviewHeight));
					}
					
					setCameraCaptureSize(nPreviewWidth, nPreviewHeight, nPreviewWidth, nPreviewHeight);
				}
				
				if(m_Parameters.getPreviewFormat() != m_nPreviewFormat)
				{
					m_Parameters.setPreviewFormat(m_nPreviewFormat);
					
					bParamChanged = true;
				}
				
				// The camera's previous size is remembered before the new capture size is set. If
				// setParameters then fails, the capture sizes revert to that previous size.
				Camera.Size previewSize = m_Parameters.getPreviewSize();
				
				if(previewSize.width != m_CaptureSize.x || previewSize.height != m_CaptureSize.y)
				{
					m_OrgPreviewSize.x = previewSize.width;
					m_OrgPreviewSize.y = previewSize.height;
					m_Parameters.setPreviewSize(m_CaptureSize.x, m_CaptureSize.y);
					
					bParamChanged = true;
				}
				
				// On rejection, capture and processed sizes adopt the camera's current size and
				// m_bFixCaptureSize is latched. The encoding size is left as it was.
				if(bParamChanged == true && m_bFixCaptureSize == false)
				{
					try
					{
						m_Camera.setParameters(m_Parameters);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						
						m_CaptureSize.x = previewSize.width;
						m_CaptureSize.y = previewSize.height;
						
						m_PrcsCaptureSize.x = previewSize.width;
						m_PrcsCaptureSize.y = previewSize.height;
						
						m_bFixCaptureSize = true;
					}
				}
				
				try
				{
					// Continuous focus is attempted only for facing 0, the back camera.
					// Continuous-picture is preferred over continuous-video.
					if(Global.g_bCameraAutoFocus == true && m_bFixCaptureSize == false && m_nCameraFacing == 0)
					{
						if(m_SupportedFocusModes == null)
						{
							List<String> listFocusModes = m_Parameters.getSupportedFocusModes();
							
							if(listFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true)
							{
								m_SupportedFocusModes = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
							}
							else if(listFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) == true)
							{
								m_SupportedFocusModes = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
							}
							else
							{
								m_SupportedFocusModes = "";
							}
						}
						
						if(m_SupportedFocusModes != null && m_SupportedFocusModes.equals("") == false)
						{
							m_Parameters.setFocusMode(m_SupportedFocusModes);
							
							bFocusChanged = true;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Focus is pushed with its own setParameters call and errors are ignored, so a
				// focus failure does not stop the preview from starting.
				if(bFocusChanged == true)
				{
					try
					{
						m_Camera.setParameters(m_Parameters);
					}
					catch(Exception e)
					{
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				if(m_Camera != null)
				{
					m_Camera.release();
					m_Camera = null;
				}
				
				return -5;
			}
			
			try
			{
				// Forces the first frame after a (re)start to rebuild the bitmap and crop
				// rectangle.
				m_bForceInitBitmap = true;
				
				// The callback object is reused across restarts until StopCapture discards it.
				if(m_pCameraPreviewCallback == null)
				{
					m_pCameraPreviewCallback = new CameraPreviewCallback();
				}
				
				m_Camera.setPreviewCallback(m_pCameraPreviewCallback);
				m_Camera.startPreview();
				
				m_bStartPreview = true;
				
				VOALogger.info(TAG, "StartCameraProcess", "startPreview called !!!");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				if(m_Camera != null)
				{
					m_Camera.release();
					m_Camera = null;
				}
				
				return -6;
			}
		}
		
		return 0;
	}
	
	/**
	 * A positive delay replaces any pending start with one delayed message. Zero or negative
	 * starts synchronously on the calling thread.
	 */
	private void StartCaptureDelay(long lMiliSecond)
	{
		if(lMiliSecond > 0)
		{
			if(m_hStartCapture.hasMessages(0) == true)
			{
				m_hStartCapture.removeMessages(0);
			}
			
			m_hStartCapture.sendEmptyMessageDelayed(0, lMiliSecond);
		}
		else
		{
			StartCapture();
		}
	}
	
	/**
	 * Frames are counted until more than FPS_CALC_INTERVAL has passed, then scaled by the real
	 * elapsed time. Example: 31 frames in 1033 ms gives 31*1000/1033 = 30 by integer division. It
	 * is called from draw, so it measures drawn frames.
	 */
	private void measureFps() {
		m_nFrameCounter++;
        long now = SystemClock.uptimeMillis();
        final long delta = now - m_nLastFpsCalcUptime;
        if (delta > FPS_CALC_INTERVAL) {
            m_nFps = m_nFrameCounter * FPS_CALC_INTERVAL / delta;
            m_nFrameCounter = 0;
            m_nLastFpsCalcUptime = now;
        }
    }

	/**
	 * Per-frame pipeline shared by camera and media callbacks: guard, optional rotation, bitmap
	 * sizing, statistics, FPS pacing, RGB conversion and drawing, then encoding inline or queueing
	 * for the worker.
	 */
	@SuppressLint("NewApi") private void onPreviewFrame(byte[] data, int nVideoFrameSize, int width, int height, long dwCurrentTick)
	{
		// Frames are dropped while the camera is starting or stopping, the bitmap is rebuilding,
		// the app is closing or paused, preview is off, encoders are rebuilding or the surface is
		// gone.
		if(m_bOnStartCamaraTask == true || 
				m_bOnStopCamaraTask == true || 
				m_bOnInitBitmap == true ||
				(data == null || nVideoFrameSize <= 0) ||
				Global.g_bWantClose == true ||
				Global.g_bAppPaused == true ||
				m_bStartPreview == false ||
				m_bInitEncoder == false ||
				m_bSurfaceCreated == false
				)
		{
			return;
		}
		
		try
		{
			// The key-frame flag is cleared before any encoder result can set it for this frame.
			g_bKeyframe = false;

			int nEncodeVideoSize = -1;
			int nEncodingWidth = m_EncodingSize.x;
			int nEncodingHeight = m_EncodingSize.y;
			
			int nCorrWidth = width;
			int nCorrHeight = height;
			
			if(m_bSupportRotation == false)
			{
				// Without rotation support, conversion and encoding read the callback's array
				// directly.
				m_VideoBuffer = data;
			}
			else
			{
				if(Global.g_bMediaCapture == true)
				{
					// Media frames are copied unrotated.
					System.arraycopy(data, 0, m_VideoBuffer, 0, nVideoFrameSize);
				}
				else
				{
					// Rotation combines display rotation with sensor orientation: front cameras
					// add, back cameras subtract. Example: a back camera with orientation 90 on a
					// ROTATION_0 display rotates 90, so a 640x480 frame becomes 480x640.
					WindowManager wm = Global.getMainActivity().getWindowManager();
					Display dp = wm.getDefaultDisplay();
					int displayRotation = dp.getRotation();
					int degrees = 0;
					
					switch (displayRotation)
					{
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 90;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 270;
						break;
					}
					
					int rotation = 0;
					
					if (m_nCameraFacing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
					{
						rotation = (m_nCameraOrientation + degrees) % 360;
					}
					else
					{
						rotation = (m_nCameraOrientation - degrees + 360) % 360;
					}
					
					boolean bRotate90_270 = false;

					if (rotation == 90 || rotation == 270)
					{
						bRotate90_270 = true;
						if (rotation == 90)
						{
							Native.RotateNV21Degree90(data, (short)nCorrWidth, (short)nCorrHeight, m_VideoBuffer);
						}
						else if (rotation == 270)
						{
							// The 270-degree rotation also takes m_TransBuffer as a work area.
							Native.RotateNV21Degree270(data, (short)nCorrWidth, (short)nCorrHeight, m_TransBuffer, m_VideoBuffer);
						}
					}
					else if (rotation == 180)
					{
						Native.RotateNV21Degree180(data, (short)nCorrWidth, (short)nCorrHeight, m_VideoBuffer);
					}
					else
					{
						// A rotation of 0 is a plain copy of nVideoFrameSize bytes.
						System.arraycopy(data, 0, m_VideoBuffer, 0, nVideoFrameSize);
					}
					
					// After a quarter turn, width and height swap, so bitmap sizing and conversion
					// see the rotated dimensions.
					if(bRotate90_270 == true)
					{
						nCorrWidth = height;
						nCorrHeight = width;
					}
				}
			}
			
			// The bitmap is rebuilt when absent, when the frame size differs from the last
			// processed one, or when forced. The RGB array is then zeroed so no earlier pixels
			// remain.
			if (m_VideoBitmap == null || m_PrcsCaptureSize.x != nCorrWidth || m_PrcsCaptureSize.y != nCorrHeight || m_bForceInitBitmap == true)
			{
				InitVideoBitmap(nCorrWidth, nCorrHeight, m_bForceInitBitmap);
				
				if(m_btVideoRGBData != null)
				{
					Arrays.fill(m_btVideoRGBData, (byte) 0);
				}
				
				m_bForceInitBitmap = false;
			}
			
			if(Global.g_bShowFPS == true || m_bShowFPS == true)
			{
				// Once a second, the byte totals accumulated by processCaptureVideo are divided by
				// 1000 for the KB/s overlay and the globals are reset. Heap use and maximum are
				// read in MiB.
				if(dwCurrentTick - m_lDataCheckTick >= 1000)
				{
					m_ulVSendBytePerSec = (double)(Global.g_ulVSendDataSize) / 1000;
					m_ulASendBytePerSec = (double)(Global.g_ulASendDataSize) / 1000;
					
					Global.g_ulVSendDataSize = 0;
					Global.g_ulASendDataSize = 0;
					
					m_lDataCheckTick = dwCurrentTick;
					
					try
					{
						Runtime instance = Runtime.getRuntime();
						
						long totalMemory = instance.totalMemory();
						long freeMemory = instance.freeMemory();
						
						m_ulUsedMemorySizeMB = ((double)(totalMemory - freeMemory) / (1024 * 1024));
						m_ulMaxHeapSizeInMB = (double)(instance.maxMemory()) / (1024 * 1024);
					}
					catch(Exception e)
					{
					}
					
					if(Global.g_pSocketVideoThread != null)
					{
						m_nVideoSendCount = Global.g_pSocketVideoThread.GetSendCount();
					}
					
					if(Global.g_pSocketAudioThread != null)
					{
						m_nAudioSendCount = Global.g_pSocketAudioThread.GetSendCount();
					}
				}
			}
			
			// Pacing compares elapsed ms times the target fps against 980 (one second less a 20 ms
			// tolerance) minus the carried overshoot. Example at 15 fps: a frame 33 ms later gives
			// 495 and is dropped, one 66 ms later gives 990 and is accepted. A target of 0 makes
			// every product 0, so all frames are dropped.
			long dwFpsElapse = (dwCurrentTick - m_dwPrevFpsTick) * Global.g_nFPS;
			
			//1프레임 시간에 대한 허용 오차를 적용함
			boolean bElapse = dwFpsElapse >= (1000 - 20) - m_dwPrevPrcsTime;

			if(bElapse == false)
			{
				return;
			}

			// Only the excess over 980 is carried. In the example, 10 is carried and the next
			// threshold becomes 970. A long gap can carry more than 980, making the next threshold
			// negative so the next frame passes.
			if(dwFpsElapse > (1000 - 20))
			{
				m_dwPrevPrcsTime = dwFpsElapse - (1000 - 20);
			}
			else
			{
				m_dwPrevPrcsTime = 0;
			}
			
			m_dwPrevFpsTick = dwCurrentTick;
			
			// Online and not in image-capture mode, the frame is converted, drawn and then encoded
			// below. Otherwise only image-capture mode sends anything, namely the placeholder, and
			// offline frames end here.
			if(Global.g_bOnline == true && m_bImageCapture == false)
			{
				// The wrapping buffer is rewound each frame because copyPixelsFromBuffer reads
				// from the buffer's position and advances it.
				if(m_VideoBitmap != null && m_btVideoRGBData != null && m_btVideoRGBDataBuffer != null)
				{
					//Order를 맞추기 위하여 ByteBuffer.rewind()를 호출해야 함
					m_btVideoRGBDataBuffer.rewind();
					
					// Every branch makes the same native crop-and-scale call and differs only in
					// the format code. Any format not listed is converted as NV21.
					if(m_nPreviewFormat == ImageFormat.YV12)
					{
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short) nCorrWidth, (short) nCorrHeight, nVideoFrameSize, ImageFormat.YV12, m_nCropLeft, m_nCropTop,
								m_nCropWidth, m_nCropHeight, m_TransBuffer, (short) nEncodingWidth, (short) nEncodingHeight, m_btVideoRGBData);
					}
					else if(m_nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
					{
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short) nCorrWidth, (short) nCorrHeight, nVideoFrameSize, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, m_nCropLeft, m_nCropTop,
								m_nCropWidth, m_nCropHeight, m_TransBuffer, (short) nEncodingWidth, (short) nEncodingHeight, m_btVideoRGBData);
					}
					else if(m_nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
					{
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short) nCorrWidth, (short) nCorrHeight, nVideoFrameSize, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, m_nCropLeft, m_nCropTop,
								m_nCropWidth, m_nCropHeight, m_TransBuffer, (short) nEncodingWidth, (short) nEncodingHeight, m_btVideoRGBData);
					}
					else
					{
						Native.ConvertToRGB32Crop2(m_VideoBuffer, (short) nCorrWidth, (short) nCorrHeight, nVideoFrameSize, ImageFormat.NV21, m_nCropLeft, m_nCropTop,
								m_nCropWidth, m_nCropHeight, m_TransBuffer, (short) nEncodingWidth, (short) nEncodingHeight, m_btVideoRGBData);
					}
					
					// The bitmap is updated under its own lock, the same one draw and
					// GetBitmapDrawable take. postInvalidate is skipped while draw runs.
					if (Global.g_bVideoRender == true && (m_bDrawWithInvalidate || Global.g_bIsCaptain == true && g_bKeyframe == true))
					{
						m_bBitmapHasImage = true;
						
						synchronized (m_VideoBitmap)
						{
							m_VideoBitmap.copyPixelsFromBuffer(m_btVideoRGBDataBuffer);
						}
						
						if (m_bBitmapDrawing == false)
						{
							postInvalidate();
						}
					}
				}
			}
			else
			{
				// Image-capture mode encodes the placeholder scaled to the capture size, passing
				// format code 6, and only when more than one channel is present.
				if(m_bImageCapture == true && m_NoCamBitmap != null && Global.g_nCurrChannelNum > 1)
				{
					Bitmap btTemp = Bitmap.createScaledBitmap(m_NoCamBitmap, m_CaptureSize.x, m_CaptureSize.y, false);
					
					ByteBuffer byteBuffer = ByteBuffer.allocate(btTemp.getByteCount());
					btTemp.copyPixelsToBuffer(byteBuffer);
					
					// The busy flag brackets the encoder call so stop and re-init paths wait for
					// it.
					m_bEncodeProcess = true;
					nEncodeVideoSize = Native.encodeVideoData2(byteBuffer.array(), btTemp.getByteCount(), m_SendBuffer, 6);
					m_bEncodeProcess = false;
					
					btTemp.recycle();
					btTemp = null;
					
					byteBuffer.clear();
					byteBuffer = null;
					
					if (nEncodeVideoSize == -1)
					{
						VOALogger.error(TAG, "onPreviewFrame", "onPreviewFrame() Encoder is not ready");
						
						return;
					}
					else if (nEncodeVideoSize == -2)
					{
						VOALogger.error(TAG, "onPreviewFrame", "onPreviewFrame() Invalid encoding size");
						
						return;
					}
					
					// A negative encoder result carries the key-frame mark in its sign. Example:
					// -5120 is sent as a 5120-byte key frame.
					if(nEncodeVideoSize < 0)
					{
						g_bKeyframe = true;
						nEncodeVideoSize = nEncodeVideoSize * -1;
					}
					
					processCaptureVideo(m_SendBuffer, nEncodeVideoSize, (short)m_EncodingSize.x, (short)m_EncodingSize.y, dwCurrentTick, g_bKeyframe);
				}
				
				return;
			}
			
			if(m_bUseVideoPrcsThread == false)
			{
				// Inline encoding happens only with more than one channel and with the RGB and
				// send buffers allocated.
				if (m_btVideoRGBData != null && m_SendBuffer != null && Global.g_nCurrChannelNum > 1)
				{
					m_bEncodeProcess = true;
					
					if (m_HWVideEncoder != null && Global.g_bUseHWEncoder == true)
					{
						// A crop that is not the whole frame at offset zero encodes the converted
						// RGB, at 4 bytes per pixel of the encoding size. Otherwise the raw NV21
						// buffer is encoded, at 1.5 bytes per pixel. Example 320x240: 307200
						// versus 115200 bytes.
						if (m_nCropLeft != 0 || m_nCropTop != 0 || nCorrWidth != m_nCropWidth || nCorrHeight != m_nCropHeight)
						{
							nEncodeVideoSize = m_HWVideEncoder.encodeVideoData(m_btVideoRGBData, nEncodingWidth * nEncodingHeight * 4, m_SendBuffer, -1);
						}
						else
						{
							nEncodeVideoSize = m_HWVideEncoder.encodeVideoData(m_VideoBuffer, nEncodingWidth * nEncodingHeight * 3 / 2, m_SendBuffer, ImageFormat.NV21);
						}
					}
					else
					{
						if (m_nCropLeft != 0 || m_nCropTop != 0 || nCorrWidth != m_nCropWidth || nCorrHeight != m_nCropHeight)
						{
							nEncodeVideoSize = Native.encodeVideoData(m_btVideoRGBData, nEncodingWidth * nEncodingHeight * 4, m_SendBuffer);
						}
						else
						{
							nEncodeVideoSize = Native.encodeVideoData2(m_VideoBuffer, nEncodingWidth * nEncodingHeight * 3 / 2, m_SendBuffer, ImageFormat.NV21);
						}
					}
	
					m_bEncodeProcess = false;
	
					// -1 and -2 are logged and -3 is dropped silently. In all three cases the
					// frame is not sent.
					if (nEncodeVideoSize == -1)
					{
						VOALogger.error(TAG, "onPreviewFrame", "onPreviewFrame() Encoder is not ready");
						
						return;
					}
					else if (nEncodeVideoSize == -2)
					{
						VOALogger.error(TAG, "onPreviewFrame", "onPreviewFrame() Invalid encoding size");
						
						return;
					}
					else if(nEncodeVideoSize == -3)
					{
						return;
					}
					
					//음수 크기는 키프레임을 의미함
					if(nEncodeVideoSize < 0)
					{
						g_bKeyframe = true;
						nEncodeVideoSize = nEncodeVideoSize * -1;
					}
					
					processCaptureVideo(m_SendBuffer, nEncodeVideoSize, (short)m_EncodingSize.x, (short)m_EncodingSize.y, dwCurrentTick, g_bKeyframe);
				}
			}
			else
			{
				if(m_VideoRingBuffer != null)
				{
					// More than four queued frames are discarded so the worker does not fall
					// behind the camera.
					if(m_VideoRingBuffer.count() > 4)
					{
						m_VideoRingBuffer.clear();
					}
					
					m_VideoHeader.nWidth = nEncodingWidth;
					m_VideoHeader.nHeight = nEncodingHeight;
					m_VideoHeader.lTimeStamp = dwCurrentTick;
					
					// Format code 6 marks the RGB variant and NV21 the raw variant, so the worker
					// picks the matching encoder call. The header carries encoding size and tick.
					if (m_nCropLeft != 0 || m_nCropTop != 0 || nCorrWidth != m_nCropWidth || nCorrHeight != m_nCropHeight)
					{
						m_VideoHeader.nImageFormat = 6;
						
						m_VideoRingBuffer.add(m_btVideoRGBData, nEncodingWidth * nEncodingHeight * 4, m_VideoHeader, true);
					}
					else
					{
						m_VideoHeader.nImageFormat = ImageFormat.NV21;
						
						m_VideoRingBuffer.add(m_VideoBuffer, nEncodingWidth * nEncodingHeight * 3 / 2, m_VideoHeader, true);
					}
				}
			}
		}
		catch(Exception e)
		{
			// The busy flag is cleared on failure so threads spinning on it can continue.
			m_bEncodeProcess = false;
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the reused header (own socket handle, size, tick, byte count) and hands the frame to
	 * the video socket thread. Frame type is 1 for key frames and 2 otherwise. Nothing is sent
	 * when that thread is null.
	 */
	private void processCaptureVideo(byte[] data, int dataSize, short nWidth, short nHeight, long dwCurrentTick, boolean keyFrame)
	{
		if(Global.g_pSocketVideoThread != null)
		{
			m_AVHeader.nTextSockH = Global.g_nMySocketH;
			m_AVHeader.nWidth = nWidth;
			m_AVHeader.nHeight = nHeight;
			m_AVHeader.lTimeStamp = dwCurrentTick;
			m_AVHeader.nDataSize = dataSize;
			
			m_AVHeader.cFrameType = (short) (keyFrame == true ? 1 : 2);
			
			Global.g_pSocketVideoThread.SendData(data, dataSize, m_AVHeader);
			
			if(Global.g_bShowFPS == true || m_bShowFPS == true)
			{
				// With statistics shown, each frame adds its payload plus 18 bytes to the global
				// counter that onPreviewFrame reads and resets each second.
				Global.g_ulVSendDataSize += dataSize + 2 + 16;
			}
		}
	}
	
	/**
	 * Rebuilds encoders at the current encoding size. The ready flag is cleared first so new
	 * frames skip encoding, then the method spins until an in-flight encode finishes. The hardware
	 * encoder is rebuilt, with fallback, when enabled, and the native encoder is always closed and
	 * reopened. It blocks the calling thread.
	 */
	private void reinitEncoder()
	{
		if(m_bInitEncoder == true)
		{
			m_bInitEncoder = false;
			
			while(m_bEncodeProcess == true)
			{
				Utility.Sleep(1);
			}
			
			if(Global.g_bUseHWEncoder == true)
			{
				if(m_HWVideEncoder != null)
				{
					m_HWVideEncoder.closeVideoEncoder();
					m_HWVideEncoder = null;
				}
				
				m_HWVideEncoder = new HWVideoEncoder();
				
				if(m_HWVideEncoder != null)
				{
					if(m_HWVideEncoder.initVideoEncoder((short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y,
							m_nEncoderInputFormat) == false)
					{
						Global.g_bUseHWEncoder = false;
						m_HWVideEncoder = null;
					}
					else
					{
						m_bInitEncoder = true;
					}
				}
			}
			
			Native.closeVideoEncoder();
			
			boolean bUseABREncode = Global.g_bUseABREncode;
			Native.initVideoEncoder(bUseABREncode, (short)m_EncodingSize.x, (short)m_EncodingSize.y, (short)m_EncodingSize.x, (short)m_EncodingSize.y,
					bUseABREncode == true ? (short)300 : (short)Global.g_nVideoQuality, (short)Global.g_nFPS, m_nEncoderInputFormat, 
					Global.g_nVideoEncoderType);
			
			m_bInitEncoder = true;
		}
	}
	
	/**
	 * Stops media capture or the camera, then the worker, bitmaps and encoders. Afterwards the
	 * buffers, capture size and header are null, so the object is not usable for capture again.
	 */
	public void Close()
	{
		if(StartupParam.m_bDebugMode == true)
		{
			VOALogger.info(TAG, "Close", "Close() called");
		}
		
		if(Global.g_bMediaCapture == true && Global.g_pMediaCapture != null)
		{
			Global.g_pMediaCapture.Stop();
		}
		else
		{
			StopCapture(true);
		}
		
		// The loop flag is cleared before the worker is woken so it exits instead of waiting
		// again.
		m_bThreadRunning = false;
		
		if(m_VideoPrcsThread != null)
		{
			if(m_bThreadKilled == false)
			{
				try
				{
					if(m_VideoRingBuffer != null)
					{
						m_VideoRingBuffer.threadNotifyAll();
					}
					
					// The join is bounded at 3 seconds.
					m_VideoPrcsThread.join(3000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			m_VideoPrcsThread = null;
		}
		
		// Bitmaps are recycled under the same lock InitVideoBitmap holds while rebuilding them.
		synchronized(this)
		{
			m_bBitmapHasImage = false;
			
			if(m_VideoBitmap != null)
			{
				m_VideoBitmap.recycle();
				m_VideoBitmap = null;
			}
			
			if(m_DrawableBitmap != null)
			{
				m_DrawableBitmap.recycle();
				m_DrawableBitmap = null;
			}
		}
		
		if(m_bInitEncoder == true)
		{
			m_bInitEncoder = false;
			
			// The encoders are closed only after any in-flight encode returns.
			while(m_bEncodeProcess == true)
			{
				Utility.Sleep(1);
			}
			
			if(Global.g_bUseHWEncoder == true)
			{
				if(m_HWVideEncoder != null)
				{
					m_HWVideEncoder.closeVideoEncoder();
					m_HWVideEncoder = null;
				}
			}
			
			Native.closeVideoEncoder();
		}
		
		m_VideoBuffer = null;
		m_TransBuffer = null;
		m_SendBuffer = null;
		m_CaptureSize = null;
		m_AVHeader = null;
		
		// Saving the facing lets the next instance reopen the same side. The video index is reset
		// to -1.
		Global.g_nCameraFacing = m_nCameraFacing;
		Global.g_nMyVideoIndex = -1;
	}
	
	/**
	 * Renders the current preview at surface size, with the same scale and shift as draw, into a
	 * new bitmap, recycling the previous snapshot. Returns null when there is no live bitmap or on
	 * error. The returned drawable's bitmap is recycled on the next call, by
	 * RecycleBitmapDrawable, or by Close.
	 */
	public BitmapDrawable GetBitmapDrawable()
	{
		BitmapDrawable drawable = null;
		
		if(m_VideoBitmap == null || m_VideoBitmap.isRecycled() == true)
		{
			return drawable;
		}
		
		try
		{
			if(m_DrawableBitmap != null)
			{
				m_DrawableBitmap.recycle();
				m_DrawableBitmap = null;
			}
			
			m_DrawableBitmap = Bitmap.createBitmap(m_nSurfaceWidth, m_nSurfaceHeight, Bitmap.Config.ARGB_8888);
			if(m_DrawableBitmap != null)
			{
				Canvas bitmapCanvas = new Canvas(m_DrawableBitmap);
				bitmapCanvas.save();
				bitmapCanvas.scale(m_fScale, m_fScale);
				
				synchronized(m_VideoBitmap)
				{
					bitmapCanvas.drawBitmap(m_VideoBitmap, m_fScaledMoveX, m_fScaledMoveY, null);
				}
				
				bitmapCanvas.restore();
				
				drawable = new BitmapDrawable(getResources(), m_DrawableBitmap);
			}
		}
		catch(Exception e)
		{
		}
		
		return drawable;
	}
	
	public long GetCurrentTick()
	{
		return m_dwCurrentTick;
	}
	
	public short GetVideoIndex()
	{
		return m_nVideoIndex;
	}
	
	/**
	 * Records the processed frame size and rebuilds the bitmap state when forced, when anything is
	 * missing, when the frame differs from the encoding size, or when the bitmap size lags the
	 * encoding size. Example: frame 640x480 into 400x320 gives crop 432x320 at offset 16,0.
	 * Returns false only on an exception.
	 */
	public boolean InitVideoBitmap(int nWidth, int nHeight, boolean bForce)
	{	
		try
		{
			m_PrcsCaptureSize.x = nWidth;
			m_PrcsCaptureSize.y = nHeight;
			
			if(bForce == true || m_VideoBitmap == null || m_btVideoRGBData == null || m_btVideoRGBDataBuffer == null || 
					(nWidth != m_EncodingSize.x || nHeight != m_EncodingSize.y || m_EncodingSize.x != m_nBitmapWidth || 
							m_EncodingSize.y != m_nBitmapHeight))
			{
				// While this is set, onPreviewFrame skips frames.
				m_bOnInitBitmap = true;
				
				synchronized(this)
				{
					boolean bBufferChange = false;

					// The bitmap takes the encoding size. Only this change, or missing objects,
					// forces reallocation below.
					if (m_EncodingSize.x != m_nBitmapWidth || m_EncodingSize.y != m_nBitmapHeight)
					{
						m_nBitmapWidth = (short)m_EncodingSize.x;
						m_nBitmapHeight = (short)m_EncodingSize.y;
						
						bBufferChange = true;
					}
					
					// The crop starts as the whole bitmap at offset zero, which is kept when the
					// frame already matches the bitmap.
					m_nCropWidth = m_nBitmapWidth;
					m_nCropHeight = m_nBitmapHeight;
					m_nCropLeft = 0;
					m_nCropTop = 0;
					
					if (nWidth != m_nBitmapWidth || nHeight != m_nBitmapHeight)
					{
						// Portrait frames are fitted with black bars by the minimum ratio.
						// Landscape frames fill the bitmap and are cropped by the maximum ratio.
						m_bDrawBackground = nWidth < nHeight ? true : false;
						Rect rect = ResizeRectWithAspectRatio(m_nBitmapWidth, m_nBitmapHeight, nWidth, nHeight, m_bDrawBackground);
						
						m_nCropWidth = (short) (rect.right - rect.left);
						m_nCropHeight = (short) (rect.bottom - rect.top);
						// Offsets are half the size difference, taken as positive whichever side
						// is larger. Example: crop 432 against bitmap 400 gives left 16. Portrait
						// frame 480x640 into 400x320 gives crop 240x320 and left 80.
						m_nCropLeft = (short) ((m_nCropWidth > m_nBitmapWidth) ? (m_nCropWidth - m_nBitmapWidth) / 2 : (m_nBitmapWidth - m_nCropWidth) / 2);
						m_nCropTop = (short) ((m_nCropHeight > m_nBitmapHeight) ? (m_nCropHeight - m_nBitmapHeight) / 2 : (m_nBitmapHeight - m_nCropHeight) / 2);
	
						VOALogger.debug(TAG, "InitVideoBitmap", String.format("Bitmap size changed (CAP: %d,%d, ENC: %d,%d, CROP: %d,%d,%d,%d)", 
								nWidth, nHeight,
								m_nBitmapWidth, m_nBitmapHeight, m_nCropLeft, m_nCropTop, m_nCropWidth, m_nCropHeight));
					}
					
					if(bBufferChange == true || m_VideoBitmap == null || m_btVideoRGBData == null || m_btVideoRGBDataBuffer == null)
					{
						m_bBitmapHasImage = false;
						
						if (m_VideoBitmap != null)
						{
							m_VideoBitmap.recycle();
							m_VideoBitmap = null;
						}
						
						m_btVideoRGBData = null;
						m_btVideoRGBDataBuffer = null;
						
						// The RGB array holds 4 bytes per pixel to match ARGB_8888, so one
						// copyPixelsFromBuffer fills the bitmap. Example: 400x320 needs 512000
						// bytes.
						m_VideoBitmap = Bitmap.createBitmap(m_nBitmapWidth, m_nBitmapHeight, Bitmap.Config.ARGB_8888);
						m_btVideoRGBData = new byte[m_nBitmapWidth * m_nBitmapHeight * 4];
						m_btVideoRGBDataBuffer = ByteBuffer.wrap(m_btVideoRGBData);
						
						if (m_OscilliscopeHelper != null)
						{
							m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_EncodingSize.x, m_EncodingSize.y);
						}
					}
				}
				
				m_bOnInitBitmap = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return false;
		}
		
		return true;
	}
	
	public boolean IsBusy()
	{
		return (m_bOnStartCamaraTask == true || m_bOnStopCamaraTask == true ? true : false);
	}
	
	public boolean IsSurfaceCreated()
	{
		return m_bSurfaceCreated;
	}
	
	/**
	 * Frees the snapshot bitmap. Returns true only if one existed.
	 */
	public boolean RecycleBitmapDrawable()
	{
		boolean bRecycle = false;
		
		try
		{
			if(m_DrawableBitmap != null)
			{
				m_DrawableBitmap.recycle();
				m_DrawableBitmap = null;
				
				bRecycle = true;
			}
		}
		catch(Exception e)
		{
		}
		
		return bRecycle;
	}
	
	/**
	 * Switches the source from the camera to a media file: releases any camera, restarts media
	 * capture with this view's callback, settles the preview format, applies the preferred sizes
	 * and force-rebuilds the bitmap. Exceptions are printed and leave whatever state was reached.
	 */
	public void SetMediaCapture(String strFilePath)
	{
		if(m_Camera != null)
		{
			StopCapture(true);
		}
		
		if(Global.g_pMediaCapture != null)
		{
			Global.g_pMediaCapture.Stop();
			
			if(m_pMediaPreviewCallback == null)
			{
				m_pMediaPreviewCallback = new MediaPreviewCallback(this);
			}
			
			Global.g_pMediaCapture.setPreviewCallback(m_pMediaPreviewCallback);
			
			try
			{
				// Preview is marked running before Start, so frames delivered right away pass the
				// onPreviewFrame guard.
				m_bStartPreview = true;
				Global.g_pMediaCapture.Start(strFilePath);
				m_CaptureSize = Global.g_pMediaCapture.GetCaptureSize();
				int nPreviewFormat = 0;
				
				m_nPreviewFormat = ImageFormat.UNKNOWN;
				
				// Polls the media format up to 200 times, 10 ms apart (about two seconds), until
				// it reports a positive value.
				for(int i = 0; i < 200; i++)
				{
					nPreviewFormat = Global.g_pMediaCapture.GetPreviewFormat();
					
					if(nPreviewFormat > 0)
					{
						break;
					}

					Utility.Sleep(10);
				}

				// The three recognised formats are adopted, and a format still UNKNOWN (0) after
				// polling becomes semi-planar YUV. Any other positive value leaves
				// m_nPreviewFormat at UNKNOWN, which conversion treats as NV21.
				if (nPreviewFormat == ImageFormat.NV21 || nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || nPreviewFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
				{
					m_nPreviewFormat = nPreviewFormat;
				}
				
				if(nPreviewFormat == ImageFormat.UNKNOWN)
				{
					m_nPreviewFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
				}
				
				Point pptCaptureSize[] = GetPreferedCaptureSize();
				if(pptCaptureSize != null)
				{
					if(pptCaptureSize[0] != null && pptCaptureSize[1] != null)
					{
						setCameraCaptureSize(pptCaptureSize[0].x, pptCaptureSize[0].y, pptCaptureSize[1].x, pptCaptureSize[1].y);
						
						pptCaptureSize[0] = null;
						pptCaptureSize[1] = null;
					}
					
					pptCaptureSize = null;
				}
				
				InitVideoBitmap(m_CaptureSize.x, m_CaptureSize.y, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Redraws only on an actual change, so draw switches between live video and the placeholder.
	 */
	public void SetOnline(boolean bOnline)
	{
		if(Global.g_bOnline != bOnline)
		{
			Global.g_bOnline = bOnline;
			
			postInvalidate();
		}
	}
	
	/**
	 * Mirrored to the global. It takes effect on the next GetPreferedCaptureSize.
	 */
	public void SetVideoIndex(short nVideoIndex)
	{
		m_nVideoIndex = nVideoIndex;
		Global.g_nMyVideoIndex = m_nVideoIndex;
	}
	
	/**
	 * Does nothing when capture is globally disabled or a start or stop is in progress. Otherwise
	 * it runs StartCameraProcess with the start flag raised, which makes frames and StopCapture
	 * wait, and discards the result.
	 */
	public void StartCapture()
	{
		if(Global.g_bCameraCapture == false || m_bOnStartCamaraTask == true || m_bOnStopCamaraTask == true)
		{
			return;
		}
		
		try
		{
			if(m_Camera == null || (m_pCameraPreviewCallback == null || m_bCameraPreviewCallback == false || m_bStartPreview == false))
			{
				// Up to 30 attempts, 100 ms apart, wait for a concurrent stop to finish before
				// starting.
				for(int i = 0; i < 30; i++)
				{
					if(m_bOnStopCamaraTask == false)
					{
						m_bOnStartCamaraTask = true;
						
						StartCameraProcess();
						
						m_bOnStartCamaraTask = false;
						
						break;
					}
					
					Utility.Sleep(100);
				}
			}
		}
		catch(Exception e)
		{
			m_bOnStartCamaraTask =false;
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once if a stop is already running. It spins until encoding and any start finish,
	 * then stops preview, detaches the callback, releases the camera and clears cached parameters.
	 * The worker ring buffer is emptied even when no camera was open.
	 */
	public void StopCapture(boolean bAwaitEncoding)
	{
		if(m_bOnStopCamaraTask == true)
		{
			return;
		}
		
		try
		{	
			while(m_bEncodeProcess == true || m_bOnStartCamaraTask == true)
			{
				Utility.Sleep(1);
			}
			
			// The stop flag makes onPreviewFrame drop frames and StartCapture refuse to run during
			// release.
			m_bOnStopCamaraTask = true;
			
			if(m_Camera != null)
			{
				m_bStartPreview = false;
				m_Camera.stopPreview();
				m_Camera.setPreviewCallback(null);
				m_bCameraPreviewCallback = false;
				m_Camera.release();
				m_Camera = null;
				m_pCameraPreviewCallback = null;

				m_SupportedPreviewSize = null;
				m_SupportedPreviewFormat = null;
				m_SupportedFocusModes = null;
				m_Parameters = null;
			}
			
			m_bOnStopCamaraTask = false;
			
			VOALogger.error(TAG, "StopCapture", "Camera stop capture !!!");
			
			if(m_VideoRingBuffer != null)
			{
				m_VideoRingBuffer.clearAll();
			}
		}
		catch(Exception e)
		{
			m_bOnStopCamaraTask = false;
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Paints optional black bars, then the bitmap either 1:1 when surface and bitmap sizes match,
	 * or scaled and shifted. Without an image it paints the placeholder, then the statistics and
	 * oscilloscope overlays. Errors are printed, and the drawing flag is always cleared at the
	 * end.
	 */
	@SuppressLint("NewApi") @Override
	public void draw(Canvas canvas)
	{
		if(Global.g_bWantClose)
		{
			return;
		}
		
		// Tells onPreviewFrame not to post another invalidate while this draw is in progress.
		m_bBitmapDrawing = true;
		
		try
		{
			if(m_bDrawBackground == true)
			{
				canvas.drawRect(0.0f, 0.0f, m_nSurfaceWidth, m_nSurfaceHeight, m_BackgroundPaint);
			}
		
			if (m_VideoBitmap != null && m_bBitmapHasImage == true && Global.g_bOnline == true)
			{
				if(m_nSurfaceWidth == m_nBitmapWidth && m_nSurfaceHeight == m_nBitmapHeight)
				{
					synchronized(m_VideoBitmap)
		        	{
						canvas.drawBitmap(m_VideoBitmap, 0.0f, 0.0f, null);
		        	}
				}
				else
				{
					canvas.save();
					canvas.scale(m_fScale, m_fScale);
					
					synchronized(m_VideoBitmap)
		        	{
						canvas.drawBitmap(m_VideoBitmap, m_fScaledMoveX, m_fScaledMoveY, null);
		        	}
					
					canvas.restore();
				}
			}
			else
			{	
				// The placeholder is scaled to cover the surface and centred. Example: a 400x400
				// placeholder on 800x600 uses scale 2, an 800x800 image and a vertical shift of
				// -50 in pre-scale units.
				float fScale = Math.max((float) m_nSurfaceWidth / m_NoCamBitmap.getWidth(), (float) m_nSurfaceHeight / m_NoCamBitmap.getHeight());
				
				int nImageWidth = (int) (m_NoCamBitmap.getWidth() * fScale);
				int nImageHeight = (int) (m_NoCamBitmap.getHeight() * fScale);
				
				float fScaledMoveX = ((m_nSurfaceWidth - nImageWidth) / 2) / fScale;
				float fScaledMoveY = ((m_nSurfaceHeight - nImageHeight) / 2) / fScale;
				
				canvas.save();
				canvas.scale(fScale, fScale);
				
				canvas.drawBitmap(m_NoCamBitmap, fScaledMoveX, fScaledMoveY, null);
				
				canvas.restore();
			}
			
			// Overlay lines are 12dp apart. measureFps runs here, so the FPS figure counts draws.
			if(Global.g_bShowFPS == true || m_bShowFPS == true)
			{
				int nTextLeft = Utility.dipToPixels(2.0f);
				int nTextTop = Utility.dipToPixels(12.0f);
				
				measureFps();
				
				String strDes = "ID : " + Global.g_nMySocketH + " [ " + Global.g_nCurrChannelNum + " ]";
				canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				nTextTop += Utility.dipToPixels(12.0f);
				
				strDes = String.format("F : %d x %d [ %d, %d, %d, %d ]", m_nSurfaceWidth, m_nSurfaceHeight, (int)m_fScaledMoveX, (int)m_fScaledMoveY, 
						m_nScaledWidth, m_nScaledHeight);
				canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				nTextTop += Utility.dipToPixels(12.0f);
	
				strDes = "FPS : " + m_nFps + " ( " + Global.g_nFPS + " )";
				canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				nTextTop += Utility.dipToPixels(12.0f);
				
				strDes = "R : " + m_EncodingSize.x + "x" + m_EncodingSize.y + " (" + m_CaptureSize.x + "x" + m_CaptureSize.y + ")";
				canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				nTextTop += Utility.dipToPixels(12.0f);
				
				strDes = String.format("V : %d ( %.2f KB/s ) { %d }", m_nVideoIndex, m_ulVSendBytePerSec, m_nVideoSendCount);
				canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				nTextTop += Utility.dipToPixels(12.0f);
				
				if(Global.g_pAudioInput != null)
				{
					strDes = String.format("A : %d ( %.2f KB/s ) [ %s ] { %d }", Global.g_pAudioInput.m_nAudioIndex, m_ulASendBytePerSec, 
							Define.GetAudioCodecName(Global.g_nAudioCodec), m_nAudioSendCount);
					canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				}
				
				nTextTop += Utility.dipToPixels(12.0f);
				
				if(Global.g_pVOManager != null && Global.g_pVOManager.m_nLastDelayTime > 0)
				{
					strDes = String.format("M : %.2f / %.2f MB (%d ms)", m_ulUsedMemorySizeMB, m_ulMaxHeapSizeInMB, Global.g_pVOManager.m_nLastDelayTime);
				}
				else
				{
					strDes = String.format("M : %.2f / %.2f MB", m_ulUsedMemorySizeMB, m_ulMaxHeapSizeInMB);
				}
				
				canvas.drawText(strDes, nTextLeft, nTextTop, Global.g_FPSPaint);
				nTextTop += Utility.dipToPixels(12.0f);
			}
			
			if(Global.g_pAudioInput != null && m_bOscDisplay == true)
			{
				// The mask caps the alpha channel at 0xC8. Example: 0xFF3366CC becomes 0xC83366CC.
				// Without a volume control, the colour stays opaque white.
				int nAlpha = 0xC8;
				int nOscColor = 0xFFFFFFFF;
				if(m_ChannelLayout != null && m_ChannelLayout.m_VolumeCtrl != null)
				{
					nOscColor = m_ChannelLayout.m_VolumeCtrl.GetRotateColor();
					nOscColor &= (nAlpha << 24 ) | 0x00FFFFFF;
				}
				
				m_OscilliscopeHelper.setData(Global.g_pAudioInput.GetOscShortBuffer(), (Global.g_nEncInBUFSIZE / 2), nOscColor);
				m_OscilliscopeHelper.draw(canvas);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		m_bBitmapDrawing = false;
	}
	
	/**
	 * Returns 0 unless the camera is open, parameters are cached and zoom is supported.
	 */
	public int getMaxZoom()
	{
		if(m_Camera != null)
		{
			if(m_Parameters != null)
			{
				if(m_Parameters.isZoomSupported())
				{
					return m_Parameters.getMaxZoom();
				}
			}
		}
		
		return 0;
	}
	
	public boolean isZoomSupported()
	{
		boolean bSupport = false;
		
		if(m_Camera != null)
		{
			if(m_Parameters != null)
			{
				bSupport = m_Parameters.isZoomSupported();
			}
		}
		
		if(m_Parameters != null)
		{
			m_Parameters.getMaxZoom();
			m_Parameters.setZoom(50);
		}
		
		return bSupport;
	}
	
	/**
	 * A request within 100 ms of a pending one replaces it, so a burst yields a single key-frame
	 * request.
	 */
	public void makeKeyFrame()
	{
		if(m_hMakeKeyFrame.hasMessages(0) == true)
		{
			m_hMakeKeyFrame.removeMessages(0);
		}
		
		m_hMakeKeyFrame.sendEmptyMessageDelayed(0, 100);
	}
	
	public void setCameraCaptureSize(int nCaptureWidth, int nCaptureHeight, int nEncodeWdith, int nEncodeHeight)
	{
		// The encoding size is compared only when m_bEncodeSizeChange is set.
		boolean bChangeSize = (m_CaptureSize.x != nCaptureWidth || m_CaptureSize.y != nCaptureHeight) ? true : false;
		
		if(bChangeSize == false && m_bEncodeSizeChange == true)
		{
			bChangeSize = (m_EncodingSize.x != nEncodeWdith || m_EncodingSize.y != nEncodeHeight) ? true : false;
		}
		
		// Capture, processed and encoding sizes change together, and the encoders are rebuilt only
		// when something changed. From surfaceChanged the bitmap size is passed as encoding size,
		// so a bitmap lagging the encoding size resets the encoding size to it.
		if(bChangeSize == true)
		{
			m_CaptureSize.x = nCaptureWidth;
			m_CaptureSize.y = nCaptureHeight;
			
			m_PrcsCaptureSize.x = nCaptureWidth;
			m_PrcsCaptureSize.y = nCaptureHeight;
			
			m_EncodingSize.x = nEncodeWdith;
			m_EncodingSize.y = nEncodeHeight;
		}
			
		// The scale is chosen so the encoded frame covers the surface (the larger axis ratio),
		// and the shift centres it in the pre-scale units used by draw(). Example: surface
		// 800x600 and encoding 400x320 give scale 2.0, scaled size 800x640, shift 0,-10. It is
		// worked out on every call, as surfaceChanged calls this with a new surface size.
		m_fScaleSx = (float)m_nSurfaceWidth / m_EncodingSize.x;
        m_fScaleSy = (float)m_nSurfaceHeight / m_EncodingSize.y;
        m_fScale = Math.max(m_fScaleSx, m_fScaleSy);
        
        m_nScaledWidth = (int)(m_EncodingSize.x * m_fScale);
        m_nScaledHeight = (int)(m_EncodingSize.y * m_fScale);
        
        m_fScaledMoveX = ((m_nSurfaceWidth - m_nScaledWidth) / 2) / m_fScale;
		m_fScaledMoveY = ((m_nSurfaceHeight - m_nScaledHeight) / 2) / m_fScale;

		if(bChangeSize == true)
		{
			reinitEncoder();
		}
	}
	
	/**
	 * The rate is cast to short before reaching the native encoder.
	 */
	public void setFramerate(int nFramerate)
	{
		Native.setFramerate((short)nFramerate);
	}
	
	public void setQuality(int nQualityRate)
	{
		Native.setQuality((short)nQualityRate);
	}
	
	/**
	 * Zoom is applied only with an open camera that supports it. A rejected setParameters is
	 * ignored, but the value stays in m_Parameters and goes out with later parameter pushes.
	 */
	public void setZoom(int nZoom)
	{
		if(m_Camera != null)
		{
			if(m_Parameters != null)
			{
				if(m_Parameters.isZoomSupported() == true)
				{
					m_Parameters.setZoom(nZoom);
					try
					{
						m_Camera.setParameters(m_Parameters);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
	}
	
	/**
	 * Records the surface size and recomputes the draw scale on every change. On the first change,
	 * with video sharing or small video enabled and a camera present, it posts the setup that
	 * marks the surface created and starts capture.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		m_nSurfaceWidth = (short) width;
		m_nSurfaceHeight = (short) height;
		
		setCameraCaptureSize(m_CaptureSize.x, m_CaptureSize.y, m_nBitmapWidth, m_nBitmapHeight);
		
		if((StartupParam.m_bUseVideoSharing == true || StartupParam.m_bUseSmallVideo == true) && m_nNumberOfCameras > 0 && m_bSurfaceCreated == false)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					// The surface counts as created only once this posted runnable runs, so the
					// facing handler and onPreviewFrame wait until then.
					m_bSurfaceCreated = true;
					
					boolean bRestartCapture = false;
					
					Point pptCaptureSize[] = GetPreferedCaptureSize();
					if(pptCaptureSize != null)
					{
						if (pptCaptureSize[0] != null && pptCaptureSize[1] != null)
						{
							// The camera is restarted only when the capture size changes. An
							// encoding-only change is handled by setCameraCaptureSize rebuilding
							// the encoders.
							bRestartCapture = pptCaptureSize[0].x == m_CaptureSize.x && pptCaptureSize[0].y == m_CaptureSize.y ? false : true;

							if (pptCaptureSize[0].x != m_CaptureSize.x || pptCaptureSize[0].y != m_CaptureSize.y || 
									pptCaptureSize[1].x != m_EncodingSize.x || pptCaptureSize[1].y != m_EncodingSize.y)
							{
								setCameraCaptureSize(pptCaptureSize[0].x, pptCaptureSize[0].y, pptCaptureSize[1].x, pptCaptureSize[1].y);
							}
	
							pptCaptureSize[0] = null;
							pptCaptureSize[1] = null;
						}
						
						pptCaptureSize = null;
					}
					
					if(Global.g_bMediaCapture == false)
					{
						// With a separate camera surface, surfaceDestroyed keeps the camera open.
						// Here it is restarted only for a size change; otherwise preview is simply
						// marked running again.
						if(m_bDrawWithInvalidate == true && Global.g_pVOMain.m_CameraSurfaceView != null)
						{
							if(m_Camera != null && bRestartCapture == true)
							{
								StopCapture(false);
							}
							
							if(m_Camera == null || (m_pCameraPreviewCallback != null && m_bCameraPreviewCallback == true) == false)
							{
								StartCaptureDelay(0);
							}
							else
							{
								m_bStartPreview = true;
							}
						}
						else
						{
							StartCaptureDelay(0);
						}
					}
					else
					{
						// For media capture, the bitmap is sized to the media frames and frame
						// processing resumes.
						InitVideoBitmap(m_CaptureSize.x, m_CaptureSize.y, false);
						
						m_bStartPreview = true;
					}
					
					// A key frame is requested after each first-time surface setup.
					makeKeyFrame();
				}
			});
		}
		
		if(m_OscilliscopeHelper != null)
		{
			m_OscilliscopeHelper.surfaceChanged(m_nSurfaceWidth, m_nSurfaceHeight, m_EncodingSize.x, m_EncodingSize.y);
		}
	}

	/**
	 * SurfaceView normally skips its own draw, so in bitmap-drawing mode that is turned back on.
	 * Otherwise the view is sized to the encoding aspect inside its parent. Example: parent
	 * 1000x600 and encoding 400x320 use scale 2.5, giving 1000x800 with top margin (600-800)/2/2.5
	 * = -40.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if(m_bDrawWithInvalidate == true)
		{
			setWillNotDraw(false);
		}
		
		if(m_bDrawWithInvalidate == false)
		{
			Point pptCaptureSize[] = GetPreferedCaptureSize();
			
			int nViewWidth = ((View)getParent()).getWidth();
			int nViewHeight = ((View)getParent()).getHeight();
			
			float fScaleX = (float)nViewWidth / pptCaptureSize[1].x;
			float fScaleY = (float)nViewHeight / pptCaptureSize[1].y;
			
			float fScale = 1;
			
			// Full-screen HD mode at index 0 fits the image inside the parent. Every other case
			// fills the parent and overflows on one axis.
			if(Global.g_bVideoFullScreenMode == true && Global.g_bVideoHDMode == true && m_nVideoIndex == 0)
			{
				fScale = Math.min(fScaleX, fScaleY);
			}
			else
			{
				fScale = Math.max(fScaleX, fScaleY);
			}
			
			int nImageWidth = (int) (pptCaptureSize[1].x * fScale);
			int nImageHeight = (int) (pptCaptureSize[1].y * fScale);
			
			float fScaledMoveX = ((nViewWidth - nImageWidth) / 2) / fScale;
			float fScaledMoveY = ((nViewHeight - nImageHeight) / 2) / fScale;
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nImageWidth, nImageHeight);
			
			params.leftMargin = (int)fScaledMoveX;
			params.topMargin = (int)fScaledMoveY;
			
			setLayoutParams(params);
		}
		
		if(StartupParam.m_bDebugMode == true)
		{
			VOALogger.info(TAG, "surfaceCreated", "surfaceCreated");
		}
	}

	/**
	 * Stops the camera unless media capture is active or a separate camera surface still exists
	 * while the app is not paused. In those cases only the preview flag is cleared, so frames are
	 * dropped while capture continues elsewhere.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(StartupParam.m_bDebugMode == true)
		{
			VOALogger.info(TAG, "surfaceDestroyed", "surfaceDestroyed");
		}
		
		m_bSurfaceCreated = false;
		
		if(Global.g_bMediaCapture == false && 
		(m_bDrawWithInvalidate == false || Global.g_pVOMain.m_CameraSurfaceView == null || Global.g_bAppPaused == true))
		{
			StopCapture(false);
		}
		else
		{
			m_bStartPreview = false;
		}
	}
	
	/**
	 * Stamps each camera frame with the global tick and forwards it with the whole array length
	 * and the requested capture size as its dimensions.
	 */
	class CameraPreviewCallback implements Camera.PreviewCallback
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			m_dwCurrentTick = Global.GetTickCount();
			
			if(Global.g_pCameraCapture != null)
			{
				Global.g_pCameraCapture.onPreviewFrame(data, data.length, m_CaptureSize.x, m_CaptureSize.y, m_dwCurrentTick);
			}
		}
	};
	
	/**
	 * Forwards media frames using the media timestamp as the tick and the frame size the media
	 * source reports.
	 */
	class MediaPreviewCallback implements MediaCapture.PreviewCallback
	{
		CameraCapture m_SurfaceView = null;
		
		public MediaPreviewCallback(CameraCapture surfaceView)
		{
			m_SurfaceView = surfaceView;
		}
		
		@Override
		public void onPreviewFrame(byte[] data, int nDataSize, int width, int height, long dwTimestamp)
		{
			m_dwCurrentTick = dwTimestamp;
			
			m_SurfaceView.onPreviewFrame(data, nDataSize, width, height, m_dwCurrentTick);
		}
	};
	
	/**
	 * Worker for the threaded path. It takes a queued item and, when the encoder is ready and more
	 * than one channel exists, encodes with the variant named in the item header. It sends the
	 * result with the header's size and timestamp, then waits on the ring buffer. m_bThreadKilled
	 * tells Close the loop has ended.
	 */
	class VideoPrcsThread extends Thread
	{
		@Override
		public void run()
		{
			// Runs at urgent-display priority to keep up with the preview rate.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			
			int nEncodeVideoSize = 0;
			
			while(m_bThreadRunning == true)
			{
				if(Global.g_bWantClose == true || m_VideoRingBuffer == null)
				{
					break;
				}
				
				AVRingBufferItem buff = (AVRingBufferItem)m_VideoRingBuffer.del(false);
				if(buff != null && m_bInitEncoder == true && m_SendBuffer != null && Global.g_nCurrChannelNum > 1)
				{
					nEncodeVideoSize = 0;
					
					m_bEncodeProcess = true;
					
					if (m_HWVideEncoder != null && Global.g_bUseHWEncoder == true)
					{
						if (buff.header.nImageFormat == ImageFormat.NV21)
						{
							nEncodeVideoSize = m_HWVideEncoder.encodeVideoData(m_VideoBuffer, buff.nSize, m_SendBuffer, ImageFormat.NV21);
						}
						else
						{
							nEncodeVideoSize = m_HWVideEncoder.encodeVideoData(m_btVideoRGBData, buff.nSize, m_SendBuffer, -1);
						}
					}
					else
					{
						if (buff.header.nImageFormat == ImageFormat.NV21)
						{
							nEncodeVideoSize = Native.encodeVideoData2(m_VideoBuffer, buff.nSize, m_SendBuffer, ImageFormat.NV21);
						}
						else
						{
							nEncodeVideoSize = Native.encodeVideoData(m_btVideoRGBData, buff.nSize, m_SendBuffer);
						}
					}
	
					m_bEncodeProcess = false;
	
					// Codes -1 and -2 are logged, -3 is skipped, and other negative values mark a
					// key frame as on the inline path.
					if (nEncodeVideoSize == -1)
					{
						VOALogger.error(TAG, "onPreviewFrame", "onPreviewFrame() Encoder is not ready");
					}
					else if (nEncodeVideoSize == -2)
					{
						VOALogger.error(TAG, "onPreviewFrame", "onPreviewFrame() Invalid encoding size");
					}
					else if(nEncodeVideoSize != -3)
					{
						//음수 크기는 키프레임을 의미함
						if(nEncodeVideoSize < 0)
						{
							g_bKeyframe = true;
							nEncodeVideoSize = nEncodeVideoSize * -1;
						}
		
						processCaptureVideo(m_SendBuffer, nEncodeVideoSize, (short)buff.header.nWidth, 
								(short)buff.header.nHeight, buff.header.lTimeStamp, g_bKeyframe);
					}
				}
				
				// The thread blocks here until woken, including by Close through threadNotifyAll.
				m_VideoRingBuffer.threadWait();
			}
			
			m_bThreadKilled = true;
		}
	};
}
