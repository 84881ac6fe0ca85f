/*
 * Holds static desktop-share state that several components read and write directly, with no
 * locking. Init() returns everything to its start values, and it must run before a new session so
 * stale sizes, bitmaps or counters do not carry over.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Desktop-share state shared by the socket thread, the sidebar and the touch detector
 * (used through static imports).
 */
public class DSGlobal {
	// Size of the shared desktop in pixels (the last full frame)
	public static double DESKTOPSHARE_WIDTH = 0;
	public static double DESKTOPSHARE_HEIGHT = 0;

	// Desktop image the received tiles are drawn into
	public static Bitmap g_ImageBitmap = null;
	public static Canvas g_BitmapCanvas = null;
	public static int g_nJpegWidth = 0;
	public static int g_nJpegHeight = 0;

	// Remote cursor and touch tracking (image pixels)
	public static int g_nCursorX = 0;
	public static int g_nCursorY = 0;
	public static int g_nPrevCursorX = 0;
	public static int g_nPrevCursorY = 0;
	/**
	 * -1 marks that no touch-move position has been recorded yet.
	 */
	public static int g_nTouchMovePosX = -1;
	public static int g_nTouchMovePosY = -1;
	public static boolean g_bTouchDown = false;

	// Traffic counters (shown with g_bShowFPS)
	public static long g_ulSendDataSize = 0;
	public static long g_ulRecvDataSize = 0;
	public static double g_ulSendBytePerSec = 0;
	public static double g_ulRecvBytePerSec = 0;

	public static void Init() {
		if (g_ImageBitmap != null) {
			// The old desktop bitmap is recycled to free its pixels at once. Views still showing
			// it must check isRecycled() before drawing.
			g_ImageBitmap.recycle();
			g_ImageBitmap = null;
		}
		g_BitmapCanvas = null;
		g_nJpegWidth = 0;
		g_nJpegHeight = 0;
		DESKTOPSHARE_WIDTH = 0;
		DESKTOPSHARE_HEIGHT = 0;

		g_nCursorX = 0;
		g_nCursorY = 0;
		g_nPrevCursorX = 0;
		g_nPrevCursorY = 0;
		g_nTouchMovePosX = -1;
		g_nTouchMovePosY = -1;
		g_bTouchDown = false;

		g_ulSendDataSize = 0;
		g_ulRecvDataSize = 0;
		g_ulSendBytePerSec = 0;
		g_ulRecvBytePerSec = 0;
	}
}
