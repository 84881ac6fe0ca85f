package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Global;

/**
 * One drawing record; the fields mirror the values carried in the packets.
 */
public class WBData {
	public long	dwTickCount;			// DATA 시간정보
	public byte btDrawMode;				// 그리기모드
	public int  nTextSockH;				// TEXT 소켓핸들값
	public int	nStartPosX;				// 시작위치 X좌표
	public int	nStartPosY;				// 시작위치 Y좌표
	public int	nPosX;					// 도형위치 X좌표
	public int	nPosY;					// 도형위치 Y좌표
	public int	nPenColor;				// 펜색
	public int	nPenWidth;				// 펜두께
	public int	nShapeNum;				// 도형번호
	public int	nFillColor;				// 채움색
	public int	nFillMode;				// 채움모드
	public int	nDataCount;				// 이 DATA로 묶인 DATA수
	public boolean bTransMaskPen;		// 지우개(투명펜)여부
	public boolean bStart;				// 펜다운(TRUE이면 펜다운)
	public String strText;				// TEXT 내용
		
	public WBData(int nSockH)
	{
		dwTickCount	 = 0;
		btDrawMode	 = 0;
		nTextSockH	 = 0;
		nStartPosX	 = 0;
		nStartPosY	 = 0;
		nPosX		 = 0;
		nPosY	  	 = 0;
		nPenColor 	 = 0;
		nPenWidth	 = 0;
		nShapeNum	 = 0;
		nFillColor   = 0;
		nFillMode	 = 0;
		// Starts at 1, since a record counts itself among the data grouped under it.
		nDataCount	 = 1;
		// Overrides the 0 assigned a few lines earlier.
		nTextSockH	 = nSockH;
		// New records default to the transparent (eraser) pen until a caller clears it.
		bTransMaskPen= true;
		bStart       = false;
		strText      = null;
		
		dwTickCount  = Global.GetTickCount();
	}

}
