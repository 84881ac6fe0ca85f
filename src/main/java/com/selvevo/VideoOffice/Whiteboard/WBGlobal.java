/*
 * Holds the whiteboard's process-wide state as static fields: zoom limits, current document and
 * page IDs, transfer flags, pen settings, and a shared off-screen drawing bitmap with its Canvas
 * and BitmapDrawable. Init() first writes the leaving page's draw-data flag and zoom scale back
 * into the socket thread's page info. It then reloads the board size from StartupParam and resets
 * position, JPEG and bitmap state. InitDrawBitmap() recreates the drawing bitmap at g_nJpegWidth
 * by g_nJpegHeight, so Init must run first when the board size changes; InitDrawData() only
 * releases it. Every method prints and swallows exceptions, so a failure can leave fields partly
 * reset.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import java.util.Comparator;

public class WBGlobal {

    // zoom-ratio
	static public float		g_fMinZoomRatio = 0.2f;
	static public float		g_fMaxZoomRatio = 3.0f;
	static public float		g_fMediumZoomRatio = 1.0f;
	static public float             g_fPrevZoomRatio = -1.0f;


    public static String g_DocID;
    public static String g_PageID;
    public static String g_RoomNO;

    static final public String      FORMAT_ENC_WHITEBOARD = "~whiteboard#";
    static final public String      FORMAT_ENC_SLIDENAME = "~slide#";
    static final public String      FORMAT_ENC_PAGENAME = "~page#";

    static public boolean			g_bScrollStart = false;
    static public boolean			g_bWBZoomCommand = false;	// MDRCCDP의 ZoomScale 적용 여부

    // whiteboard area
    static public double			WHITEBOARD_WIDTH = 793;
    static public double			WHITEBOARD_HEIGHT = 606;

    public static boolean g_bDebug = false;

    static public boolean           g_bDocStart = true;

    /**
     * 1048576 bytes is 1024 * 1024.
     */
    static public int               g_nLargeJpegSize = 1048576; // 1M
    static public boolean			g_bJpegOk= false;


    /**
     * The initial JPEG size truncates the defaults to 793 x 606; g_nJpegImgSize is their product
     * (480558), recomputed by Init and InitDrawBitmap.
     */
    static public int				g_nJpegWidth = (int)WHITEBOARD_WIDTH;
    static public int 				g_nJpegHeight = (int)WHITEBOARD_HEIGHT;
    static public int 				g_nJpegImgSize;
    static public boolean			g_bWhpOn = false;
    static public int				g_nWhpPosX = 0;	//가로포지션 설정
    static public int				g_nWhpPosY = 0;	//세로포지션 설정

    static public boolean           g_bSupportRotate = true;
    static public int				g_nWCHBG = 0x00;	//Whiteborad Canvas 색상

    /**
     * Reset to 0 by Init, InitDrawBitmap and InitDrawData.
     */
    static public int				g_nDrawStartIndex = 0;
    static public boolean			g_bDrawOk = false;
    static public int				g_nPageChangeCnt = 0;


    static public boolean           g_bTotalDocInfoDownloading = false;

    static public int               g_nDrawCnt = 0;
    static public int               g_nDrawSelect;	//선,도형 펜 선택
    static public int               g_nAllDrawDataCnt;
    static public int               g_nAllDrawDataSize;
    static public String			g_strWBDocName = "WHITEBOARD";
    static public long              g_nDocID = 0;
    static public long              g_nPageID = 0;
    static public boolean           g_bDocDownloading = false;
    static public boolean           g_bDocUploading = false;
    static public boolean           g_bPageDownloading = false;
    static public boolean           g_bAllDrawDataDownloading = false;
    /**
     * Page being shown. Init uses its PageID to find the socket thread's copy, then sets it to
     * null.
     */
    static public PacketMDPI        g_CurrentPageInfo = null;
    static public int				g_nNewSlideCnt = 0;
    static public long              g_nCurrPageID = 0;
    static public int               g_nCurrPageIndex = 0;
    static public int               g_nCurrPageType = 1;

    static public boolean           g_bSaveAndLoadDrawData = true;
    static public boolean           g_bTransMaskPen = true; // true: Transfer Mask Pen Mode, false: DrawMaskPath Mode

    static public int               g_nZoomScale = 100;		//확대비 설정
    static public int               g_nZoomScaleOrg = 100;		//확대비 설정

    static public double            g_fMixSceenX = 1;
    static public double            g_fMixSceenY = 1;

    //new drawing data structure
    static public int               g_nMoveStartX;
    static public int               g_nMoveStartY;
    static public int               g_nMoveEndX;
    static public int               g_nMoveEndY;

    static public int               g_nDrawColor;			// 펜색상 선택
    static public int               g_nDrawPenWidth = 3;	// 펜굵기 선택

    static public int               g_nDrawLastPosX;	//마지막으로 그려진 x위치
    static public int               g_nDrawLastPosY;	//마지막으로 그려진 y위치
    static public int               g_nDrawPrevX;
    static public int               g_nDrawPrevY;


    /**
     * The Canvas and drawable both wrap g_DrawBitmap, so all three are replaced or nulled
     * together; a canvas over a recycled bitmap must not be drawn on.
     */
    public static BitmapDrawable    g_DrawBitmapDrawable;
    public static Canvas            g_DrawBitmapCanvas;
    public static Bitmap            g_DrawBitmap;

    static public int               g_nSelectMode;

    /**
     * Init reads GetScale() from this view to store the page's zoom.
     */
    public static WhiteboardView    g_DrawView;


    public static BitmapDrawable    g_ImageBitmapDrawable;
    public static Bitmap            g_ImageBitmap;

    public static int               g_nLastDrawShapeNum = 1;
    public static int               g_nLastShapeNum = 1;


    /**
     * Orders WBData ascending by dwTickCount. For example, ticks 100 and 250 give -150, so the 100
     * entry sorts first; the difference is cast to int.
     */
    public static Comparator<WBData> g_Comperator = new Comparator<WBData>() {
        @Override
        public int compare(WBData data2, WBData data1) {
            return (int)(data2.dwTickCount - data1.dwTickCount);
        }
    };

    public static	void	Init()
    {
        try
        {
            // The old page's state is written back only when both the socket thread and a current
            // page exist.
            if(Global.g_pSocketWBThread!=null && g_CurrentPageInfo!=null){
                PacketMDPI page_info = Global.g_pSocketWBThread.GetPageInfo(Utility.parseUnsignedInt(g_CurrentPageInfo.PageID));
                // isHaveDrawData becomes 1 when the page's drawDataList has any entry and 0 when
                // it is empty.
                if(page_info!=null){
                    if(page_info.drawDataList.size()>0)
                        page_info.isHaveDrawData = 1;
                    else
                        page_info.isHaveDrawData = 0;

                    if(g_DrawView!=null){
                        page_info.fZoomRatio = g_DrawView.GetScale();
                        g_fPrevZoomRatio = page_info.fZoomRatio;
                    }
                }
            }
            // The board size must be reloaded before the JPEG dimensions below are derived from
            // it.
            WHITEBOARD_WIDTH = StartupParam.WHITEBOARD_WIDTH;
            WHITEBOARD_HEIGHT = StartupParam.WHITEBOARD_HEIGHT;

            g_nDrawStartIndex = 0;
            g_bDocStart = false;
            g_bDrawOk = false;
            g_bJpegOk = false;
            g_nWhpPosX = 0;
            g_nWhpPosY = 0;
            g_bWhpOn = false;
            g_nWCHBG = 0;

            // The cast truncates, so a width of 1024.9 becomes 1024.
            g_nJpegWidth = (int)WHITEBOARD_WIDTH;
            g_nJpegHeight = (int)WHITEBOARD_HEIGHT;
            g_nJpegImgSize = g_nJpegWidth * g_nJpegHeight;
            // Cleared only after the write-back above, which needed it.
            g_CurrentPageInfo = null;

            // recycle frees the pixel memory; the drawable and canvas that referenced it are
            // dropped as well.
            if(g_ImageBitmap!=null){
                g_ImageBitmap.recycle();
                g_ImageBitmap = null;
            }
            g_ImageBitmapDrawable = null;

            if(g_DrawBitmap!=null){
                g_DrawBitmap.recycle();
                g_DrawBitmap = null;
            }
            g_DrawBitmapDrawable = null;
            g_DrawBitmapCanvas = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static public void InitDrawBitmap(){
        g_nDrawStartIndex = 0;
        try
        {
            if(g_DrawBitmap!=null){
                g_DrawBitmap.recycle();
                g_DrawBitmap = null;
            }
            g_DrawBitmapDrawable = null;
            g_DrawBitmapCanvas = null;

            // ARGB_8888 takes 4 bytes per pixel, so the default 793 x 606 board needs 1922232
            // bytes.
            g_DrawBitmap = Bitmap.createBitmap(g_nJpegWidth, g_nJpegHeight, Bitmap.Config.ARGB_8888);
            // If this throws, the bitmap already exists but the drawable and canvas stay null.
            g_DrawBitmapDrawable = new BitmapDrawable(Global.getMainActivity().getResources(), g_DrawBitmap);
            g_DrawBitmapCanvas = new Canvas(g_DrawBitmap);

            g_nJpegImgSize = g_nJpegWidth * g_nJpegHeight;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Releases the drawing bitmap without recreating it; InitDrawBitmap must run before drawing
     * again.
     */
    static public void InitDrawData(){
        try
        {
            g_nDrawStartIndex = 0;
            if(g_DrawBitmap!=null){
                g_DrawBitmap.recycle();
                g_DrawBitmap = null;
            }
            g_DrawBitmapDrawable = null;
            g_DrawBitmapCanvas = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Clears by replacing the drawing bitmap with a new blank one through InitDrawBitmap.
     */
    static public void ClearDraw(boolean bAllData)
    {
        InitDrawBitmap();
    }
}
