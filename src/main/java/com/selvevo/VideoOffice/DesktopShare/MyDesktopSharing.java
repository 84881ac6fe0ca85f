/*
 * PrepareDesktopShare asks for screen capture, and OnResult sets up the projection, a mirrored
 * virtual display no longer than MAX_SIZE on either side, and a capture HandlerThread, then
 * connects on that thread. There, images are copied into m_nPixels as they arrive. Every
 * FRAME_INTERVAL, m_CaptureRunnable compares them with m_nPrevPixels and sends a full frame or the
 * changed regions through Global.g_pSocketDSThread. Control requests arrive on m_hSRRHandler and
 * mouse messages on SetMouseEvent, which become touch events on this activity on the main thread.
 * StopDesktopShare tears everything down and also runs when the projection stops or the connection
 * fails.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Shares this device's screen: MediaProjection mirrors the screen into an ImageReader, and the
 * frames go to the desktop-share server as sharer (user type 1) in JPEG tiles without their
 * 623-byte headers: a full frame every few seconds, otherwise the 64-pixel tiles that changed.
 * A viewer given control (SRR/CRRR) can touch this app through its mouse messages.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyDesktopSharing
{
	private static final int QUALITY = 50;			// Native.jpegCompress's; the viewers hold headers for 5, 10 .. 95
	private static final int TILE_SIZE = 64;		// tile positions travel in 64-pixel units
	private static final int MAX_SIZE = 1280;
	/**
	 * With 200 ms ticks and 5000 ms between full frames, about every 25th tick sends a full frame.
	 */
	private static final int FRAME_INTERVAL = 200;
	private static final int IFRAME_INTERVAL = 5000;

	private MediaProjectionManager m_ProjectionManager = null;
	private MediaProjection m_MediaProjection = null;
	private VirtualDisplay m_VirtualDisplay = null;
	private ImageReader m_ImageReader = null;
	private HandlerThread m_CaptureThread = null;
	private Handler m_hCapture = null;
	private final Handler m_hMain = new Handler(Looper.getMainLooper());

	private int m_nChannel = 0;
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	private int m_nScreenWidth = 0;
	private int m_nScreenHeight = 0;
	private int m_nCursorX = 0;
	private int m_nCursorY = 0;
	private int[] m_nPixels = null;
	private int[] m_nPrevPixels = null;
	private long m_lLastIFrameTime = 0;
	private final byte[] m_btSubHeader = new byte[DSImagePacket.HEADER_SIZE];
	private final byte[] m_btEndianBuff = new byte[4];

	private boolean m_bRemoteAccess = false;
	/**
	 * Set only after CDSS START went out, so StopDesktopShare sends STOP only for an announced
	 * share.
	 */
	private boolean m_bAnnounced = false;
	private volatile boolean m_bRunning = false;
	private volatile boolean m_bCaptureMode = false;
	/**
	 * Set by the image listener and cleared by the capture loop; both run on the capture thread.
	 */
	private boolean m_bNewImage = false;
	private boolean m_bTouchDown = false;
	/**
	 * Down time of the current gesture; every later event of it carries the same value.
	 */
	private long m_lTouchDownTime = 0;

	public MyDesktopSharing()
	{
	}

	public boolean IsRunning()
	{
		return m_bRunning;
	}

	public boolean IsCaptureMode()
	{
		return m_bCaptureMode;
	}

	public void SetCaptureMode(boolean bCaptureMode)
	{
		m_bCaptureMode = bCaptureMode;
		// Losing control cancels a touch left down, so the app is not left mid-gesture; PostTouch
		// drops the cancel if none is down.
		if (!bCaptureMode)
			PostTouch(MotionEvent.ACTION_CANCEL, 0, 0);
	}

	/** Asks for screen capture; OnResult goes on. nChannel: room number, or the viewer's TSockH. */
	public void PrepareDesktopShare(int nChannel, boolean bRemoteAccess)
	{
		VideoOfficeActivity activity = Global.getMainActivity();
		if (m_bRunning || activity == null)
			return;
		// One desktop-share connection at a time: not while we view somebody's desktop
		if (Global.g_pSocketDSThread != null || Global.g_pStartupParam == null || Global.g_pStartupParam.dsAddress == null) {
			VOALogger.error("MyDesktopSharing", "PrepareDesktopShare", "Desktop share connection not available");
			return;
		}

		m_nChannel = nChannel;
		m_bRemoteAccess = bRemoteAccess;
		m_ProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		if (m_ProjectionManager != null)
			activity.startActivityForResult(m_ProjectionManager.createScreenCaptureIntent(), VideoOfficeActivity.REQ_CODE_PICK_MYDESKTOPSHARE);
	}

	public void OnResult(int nResultCode, Intent intent)
	{
		VideoOfficeActivity activity = Global.getMainActivity();
		// Ignores a second result while running and a result without PrepareDesktopShare before
		// it.
		if (m_bRunning || m_ProjectionManager == null || activity == null)
			return;
		m_MediaProjection = m_ProjectionManager.getMediaProjection(nResultCode, intent);
		if (m_MediaProjection == null)
			return;

		m_bRunning = true;
		m_bAnnounced = false;
		// Remote access starts with the viewer in control; a room share waits for a granted
		// request.
		m_bCaptureMode = m_bRemoteAccess;
		m_MediaProjection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				StopDesktopShare();
			}
		}, m_hMain);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		m_nScreenWidth = metrics.widthPixels;
		m_nScreenHeight = metrics.heightPixels;
		// e.g. a 2400x1080 screen: scale 1280/2400 = 0.533, giving 1280x576; screens up to 1280 on
		// their longer side are not scaled.
		float fScale = Math.min(1.0f, (float)MAX_SIZE / Math.max(m_nScreenWidth, m_nScreenHeight));
		// & ~1 rounds down to an even size (575 becomes 574) and Math.max keeps at least 2.
		m_nWidth = Math.max(2, (int)(m_nScreenWidth * fScale) & ~1);
		m_nHeight = Math.max(2, (int)(m_nScreenHeight * fScale) & ~1);
		m_nPixels = new int[m_nWidth * m_nHeight];
		m_nPrevPixels = new int[m_nWidth * m_nHeight];
		m_lLastIFrameTime = 0;

		m_CaptureThread = new HandlerThread("MyDesktopSharing");
		m_CaptureThread.start();
		m_hCapture = new Handler(m_CaptureThread.getLooper());
		m_ImageReader = ImageReader.newInstance(m_nWidth, m_nHeight, PixelFormat.RGBA_8888, 2);
		m_ImageReader.setOnImageAvailableListener(m_ImageListener, m_hCapture);
		// AUTO_MIRROR puts the default display's content, scaled to m_nWidth x m_nHeight, on the
		// reader's surface; callbacks run on the capture thread.
		m_VirtualDisplay = m_MediaProjection.createVirtualDisplay("MyDesktopSharing", m_nWidth, m_nHeight, metrics.densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_ImageReader.getSurface(), null, m_hCapture);

		if (Global.g_pSocketDSManager == null)
			Global.g_pSocketDSManager = new SocketDSManager();
		// Connecting on the capture thread keeps the connect, the frame copies and the sends on
		// one thread.
		m_hCapture.post(m_ConnectRunnable);
	}

	/**
	 * Flags drop first so the listener and loop stop their work; the capture thread is emptied and
	 * quit, waited for up to 3 s, before the sockets stop; then viewers and meeting are told and
	 * the capture objects released.
	 */
	public void StopDesktopShare()
	{
		if (!m_bRunning)
			return;
		m_bRunning = false;
		m_bCaptureMode = false;
		m_bTouchDown = false;

		if (m_CaptureThread != null) {
			m_hCapture.removeCallbacksAndMessages(null);
			m_CaptureThread.quitSafely();
			try {
				m_CaptureThread.join(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_CaptureThread = null;
		}

		// CEXIT reaches the viewers as SEXIT and closes their desktop view
		if (Global.g_pSocketDSThread != null)
			Global.g_pSocketDSThread.Send_CEXIT();
		if (Global.g_pSocketDSManager != null)
			Global.g_pSocketDSManager.Stop();
		if (m_bAnnounced && Global.g_pVOManager != null)
			Global.g_pVOManager.Send_CDSS("STOP");
		m_bAnnounced = false;

		if (m_VirtualDisplay != null) {
			m_VirtualDisplay.release();
			m_VirtualDisplay = null;
		}
		if (m_ImageReader != null) {
			m_ImageReader.close();
			m_ImageReader = null;
		}
		if (m_MediaProjection != null) {
			// Nulled before stop(), whose onStop callback re-enters StopDesktopShare and returns
			// at once as m_bRunning is already false.
			MediaProjection projection = m_MediaProjection;
			m_MediaProjection = null;
			projection.stop();
		}
		m_nPixels = null;
		m_nPrevPixels = null;
		VOALogger.info("MyDesktopSharing", "StopDesktopShare", "Stopped");
	}

	/**
	 * Mouse message of the viewer in control (socket thread): it moves our cursor, which goes back to
	 * the viewers (they place their taps and drags from it); a left-button press and drag becomes a touch here.
	 */
	public void SetMouseEvent(DSPacket packet)
	{
		// Only left-button messages act; any other button is dropped before the cursor moves.
		if (!m_bRunning || !m_bCaptureMode || packet.btKbdMouseButton != DSPacket.DS_MOUSE_BUTTON_LEFT)
			return;
		// Clamped to the sent image: x 1500 on a 1280-wide image becomes 1279.
		m_nCursorX = Math.min(Math.max(packet.nCursorX, 0), m_nWidth - 1);
		m_nCursorY = Math.min(Math.max(packet.nCursorY, 0), m_nHeight - 1);
		SendCursor();
		// Back to real screen pixels: with 1280x576 sent from 2400x1080, x 640 becomes 1200.
		float fX = m_nCursorX * (float)m_nScreenWidth / m_nWidth;
		float fY = m_nCursorY * (float)m_nScreenHeight / m_nHeight;
		switch (packet.btKbdMouseState) {
			case DSPacket.DS_MOUSE_EVENT_DOWN:
				PostTouch(MotionEvent.ACTION_DOWN, fX, fY);
				break;
			case DSPacket.DS_MOUSE_EVENT_UP:
				PostTouch(MotionEvent.ACTION_UP, fX, fY);
				break;
			case DSPacket.DS_MOUSE_EVENT_MOVE:
				PostTouch(MotionEvent.ACTION_MOVE, fX, fY);
				break;
		}
	}

	// Touches can only be given to this app's own window, and only while it is in front
	private void PostTouch(final int nAction, final float fX, final float fY)
	{
		m_hMain.post(new Runnable() {
			@Override
			public void run() {
				VideoOfficeActivity activity = Global.getMainActivity();
				// A gesture starts only while the activity holds window focus; moves, ups and
				// cancels pass only after such a down, so an orphan up is never delivered.
				if (nAction == MotionEvent.ACTION_DOWN) {
					if (activity == null || !activity.hasWindowFocus())
						return;
					m_lTouchDownTime = SystemClock.uptimeMillis();
					m_bTouchDown = true;
				} else if (!m_bTouchDown || activity == null) {
					return;
				}
				int[] location = new int[2];
				// Screen coordinates become window-relative: a window at y 80 turns screen y 500
				// into 420.
				activity.getWindow().getDecorView().getLocationOnScreen(location);
				MotionEvent event = MotionEvent.obtain(m_lTouchDownTime, SystemClock.uptimeMillis(), nAction,
						fX - location[0], fY - location[1], 0);
				activity.dispatchTouchEvent(event);
				event.recycle();
				// UP and CANCEL end the gesture, so the next one needs a new DOWN.
				if (nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL)
					m_bTouchDown = false;
			}
		});
	}

	/** SRR: a viewer asks for control; CRRR answers it (the server passes the answer on as SRRR). */
	public Handler m_hSRRHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!(msg.obj instanceof PacketSRR))
				return true;
			final PacketSRR packet = (PacketSRR)msg.obj;
			VideoOfficeActivity activity = Global.getMainActivity();
			// Remote access was agreed to already
			if (m_bRemoteAccess || activity == null) {
				// Without an activity no dialog can be shown: a room share then refuses, remote
				// access allows.
				AnswerControlRequest(packet, m_bRemoteAccess);
				return true;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DefaultMaterialAlertDialog));
			builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
			builder.setMessage(String.format(Utility.getString(R.string.MLMSG_408), packet.ID));
			builder.setCancelable(false);
			builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AnswerControlRequest(packet, true);
				}
			});
			builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AnswerControlRequest(packet, false);
				}
			});
			builder.show();
			return true;
		}
	});

	private void AnswerControlRequest(PacketSRR packet, boolean bAllow)
	{
		// The answer is dropped if sharing stopped while the dialog was open.
		if (m_bRunning && Global.g_pSocketDSThread != null)
			Global.g_pSocketDSThread.Send_CRRR(packet.ID, packet.TSockH, bAllow ? "TRUE" : "FALSE");
	}

	/**
	 * Runs once on the capture thread: a failed connect stops the share on the main thread; a
	 * success announces it there and starts the capture loop here.
	 */
	private final Runnable m_ConnectRunnable = new Runnable() {
		@Override
		public void run() {
			SocketDSManager manager = Global.g_pSocketDSManager;
			if (manager == null || !manager.Start(m_nChannel, DSPacket.DS_USERTYPE_CAPTUREMODE)) {
				VOALogger.error("MyDesktopSharing", "Connect", "Connect failed");
				m_hMain.post(new Runnable() {
					@Override
					public void run() {
						StopDesktopShare();
					}
				});
				return;
			}
			m_hMain.post(new Runnable() {
				@Override
				public void run() {
					// A room-wide share is announced to the meeting; remote access goes to one viewer only
					if (m_bRunning && !m_bRemoteAccess && Global.g_pVOManager != null) {
						Global.g_pVOManager.Send_CDSS("START");
						m_bAnnounced = true;
					}
				}
			});
			m_hCapture.post(m_CaptureRunnable);
		}
	};

	/**
	 * Reschedules itself every FRAME_INTERVAL, even after an exception, until m_bRunning drops or
	 * StopDesktopShare clears the capture handler's queue.
	 */
	private final Runnable m_CaptureRunnable = new Runnable() {
		@Override
		public void run() {
			if (!m_bRunning || m_ImageReader == null)
				return;
			boolean bNewImage = m_bNewImage;
			m_bNewImage = false;
			try {
				long lNow = SystemClock.uptimeMillis();
				// Full frames go out now and then even on a still screen, for viewers who join later
				boolean bIFrame = lNow - m_lLastIFrameTime >= IFRAME_INTERVAL;
				// Nothing is sent until the first image; since m_lLastIFrameTime starts at 0 the
				// gap is the whole uptime, which makes that first image a full frame.
				if (m_lLastIFrameTime > 0 || bNewImage) {
					if (bIFrame) {
						SendFullFrame();
						m_lLastIFrameTime = lNow;
					} else if (bNewImage) {
						SendChangedTiles();
					}
					// What was sent becomes the baseline; on a full-frame tick with no new image
					// the pixels have not changed since the last copy.
					System.arraycopy(m_nPixels, 0, m_nPrevPixels, 0, m_nPixels.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_hCapture.postDelayed(this, FRAME_INTERVAL);
		}
	};

	// Each screen image is copied in as it comes (capture thread); m_CaptureRunnable sends what changed
	private final ImageReader.OnImageAvailableListener m_ImageListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Image image = null;
			try {
				image = reader.acquireNextImage();
				if (image != null && m_bRunning) {
					CopyImage(image);
					m_bNewImage = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (image != null)
					image.close();
			}
		}
	};

	// RGBA rows (with row padding) into m_nPixels, bytes R,G,B,A in each int (little-endian)
	private void CopyImage(Image image)
	{
		Image.Plane plane = image.getPlanes()[0];
		// Rows may be padded: with a row stride of 2304 bytes (576 ints) and a width of 574, each
		// row starts 576 ints after the last and only its first 574 are copied.
		int nRowInts = plane.getRowStride() / 4;
		IntBuffer buffer = plane.getBuffer().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		for (int y = 0; y < m_nHeight; y++) {
			buffer.position(y * nRowInts);
			buffer.get(m_nPixels, y * m_nWidth, m_nWidth);
		}
	}

	/**
	 * The whole image goes as one JPEG. The argument after the data length is the stripped header
	 * length here but the region count in SendChangedTiles, and the frame size rides in
	 * width/height.
	 */
	private void SendFullFrame()
	{
		byte[] jpeg = Compress(0, 0, m_nWidth, m_nHeight);
		int nHeaderLength = GetJpegHeaderLength(jpeg);
		// Nothing is sent if no SOS is found or there is no socket thread.
		if (nHeaderLength < 0 || Global.g_pSocketDSThread == null)
			return;
		Global.g_pSocketDSThread.SendImage(m_nChannel, DSPacket.DS_FRMTYPE_I, jpeg, jpeg.length - nHeaderLength, nHeaderLength,
				(byte)0, (byte)0, (short)m_nWidth, (short)m_nHeight, (byte)QUALITY);
		SendCursor();
	}

	// Image headers carry no cursor (the viewers take 0,0 from them): the cursor follows each image
	private void SendCursor()
	{
		if (Global.g_pSocketDSThread != null)
			Global.g_pSocketDSThread.SendCursorMsg(m_nCursorX, m_nCursorY);
	}

	// Runs of changed tiles in a tile row go out as one region: sub-header + JPEG without header
	private void SendChangedTiles()
	{
		ByteArrayOutputStream regions = new ByteArrayOutputStream();
		int nRegionCount = 0;
		// Rounded up: width 1280 gives 20 tiles, width 574 gives 9 with the last 62 wide.
		int nTilesX = (m_nWidth + TILE_SIZE - 1) / TILE_SIZE;
		for (int nY = 0; nY < m_nHeight; nY += TILE_SIZE) {
			// Height 576 is 9 full tile rows; 574 ends with a 62-pixel row.
			int nHeight = Math.min(TILE_SIZE, m_nHeight - nY);
			int nTile = 0;
			while (nTile < nTilesX) {
				int nFirst = nTile;
				// Extends the run while tiles changed: tiles 3, 4, 5 changed and 6 not give one
				// region at x 192, 192 wide.
				while (nTile < nTilesX && IsTileChanged(nTile * TILE_SIZE, nY, nHeight))
					nTile++;
				if (nTile == nFirst) {
					nTile++;
					continue;
				}
				int nX = nFirst * TILE_SIZE;
				int nWidth = Math.min(nTile * TILE_SIZE, m_nWidth) - nX;
				byte[] jpeg = Compress(nX, nY, nWidth, nHeight);
				int nHeaderLength = GetJpegHeaderLength(jpeg);
				// nTile already points past the run, so a region whose header can't be found is
				// skipped and the scan goes on.
				if (nHeaderLength < 0)
					continue;

				DSImagePacket tile = new DSImagePacket();
				// Positions go as tile indices; nX and nY are multiples of 64 here, so nothing is
				// lost.
				tile.btXPos = (short)(nX / TILE_SIZE);
				tile.btYPos = (short)(nY / TILE_SIZE);
				tile.usWidth = nWidth;
				tile.usHeight = nHeight;
				tile.btCompressionQty = QUALITY;
				tile.nSize = jpeg.length - nHeaderLength;
				DSImagePacket.makeHeader(tile, m_btSubHeader, m_btEndianBuff);
				regions.write(m_btSubHeader, 0, m_btSubHeader.length);
				regions.write(jpeg, nHeaderLength, jpeg.length - nHeaderLength);
				nRegionCount++;
			}
		}
		if (nRegionCount > 0 && Global.g_pSocketDSThread != null) {
			byte[] data = regions.toByteArray();
			Global.g_pSocketDSThread.SendImage(m_nChannel, DSPacket.DS_FRMTYPE_P, data, data.length, nRegionCount,
					(byte)0, (byte)0, (short)0, (short)0, (byte)QUALITY);
			SendCursor();
		}
	}

	/**
	 * Returns at the first differing pixel; an unchanged tile costs a scan of up to 64x64 pixels.
	 */
	private boolean IsTileChanged(int nX, int nY, int nHeight)
	{
		int nWidth = Math.min(TILE_SIZE, m_nWidth - nX);
		for (int y = nY; y < nY + nHeight; y++) {
			for (int i = y * m_nWidth + nX, nEnd = i + nWidth; i < nEnd; i++) {
				if (m_nPixels[i] != m_nPrevPixels[i])
					return true;
			}
		}
		return false;
	}

	// libjpeg through Native.jpegCompress (quality 50, standard tables): the header the viewers paste back.
	// Bitmap.compress does not fit: it adds an ICC profile and optimises the Huffman tables per image.
	private byte[] Compress(int nX, int nY, int nWidth, int nHeight)
	{
		// Repacks the region's rows back to back, four bytes per pixel, for the encoder.
		byte[] rgba = new byte[nWidth * nHeight * 4];
		for (int y = 0, i = 0; y < nHeight; y++) {
			for (int p = (nY + y) * m_nWidth + nX, nEnd = p + nWidth; p < nEnd; p++) {
				int c = m_nPixels[p];
				rgba[i++] = (byte)c;
				rgba[i++] = (byte)(c >> 8);
				rgba[i++] = (byte)(c >> 16);
				rgba[i++] = (byte)(c >> 24);
			}
		}
		byte[] jpeg = new byte[(nWidth + 16) * (nHeight + 16) * 5 + 1024];
		int nSize = Native.jpegCompress(rgba, nWidth, nHeight, jpeg);
		// A negative size gives an empty array, for which GetJpegHeaderLength returns -1, so
		// callers skip it.
		return Arrays.copyOf(jpeg, Math.max(0, nSize));
	}

	// Length up to the end of the SOS header (623 for the encoder's usual layout), -1 if not found
	private static int GetJpegHeaderLength(byte[] jpeg)
	{
		// Starts past SOI's 2 bytes and hops by each segment's big-endian length, which counts its
		// own two length bytes but not the marker.
		int nPos = 2;
		while (nPos + 4 <= jpeg.length && (jpeg[nPos] & 0xFF) == 0xFF) {
			int nLength = ((jpeg[nPos + 2] & 0xFF) << 8) | (jpeg[nPos + 3] & 0xFF);
			// e.g. SOS at 609 with length 12: 609 + 2 + 12 = 623.
			if ((jpeg[nPos + 1] & 0xFF) == 0xDA)
				return nPos + 2 + nLength;
			nPos += 2 + nLength;
		}
		return -1;
	}
}
