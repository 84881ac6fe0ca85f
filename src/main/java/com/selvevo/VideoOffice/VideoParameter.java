/*
 * Holds process-wide static media settings: the network quality type, the video quantizer, the
 * camera capture size, and the whiteboard surface and display sizes. The size fields have no
 * initializer, so they read 0 until some code assigns them.
 */
package com.selvevo.VideoOffice;

public class VideoParameter {
	//=============================================================================================
	/** 미디어 관련. */
	//=============================================================================================
	public static int		g_nConnectionType = 0;				 	// 네트워크 품질
	public static int 		g_nVideoQuality = 0x1C;					// 영상 QP : 28
	//=============================================================================================
	/** 차트 영역. */
	//=============================================================================================
	// 단말 카메라 캡쳐 해상도
	public static int		g_nCaptureWidth;
	public static int		g_nCaptureHeight;
	
	// 칠판 사이즈
	public static int		g_nWBSurfaceWidth;
	/**
	 * The surface size and the display size are kept separately, so the whiteboard can be drawn at
	 * one size and shown at another.
	 */
	public static int		g_nWBSurfaceHeight;
	
	// For Display
	public static int		g_nWBDisplayWidth;
	public static int		g_nWBDisplayHeight;
	//=============================================================================================
}
