package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Whiteboard page-info packet: fields joined by backspace characters and ended by a tab. It also
 * holds the page's local draw and undo object lists.
 */
class PacketMDPI extends WBPacket{		// MDPI으로 시작하는 패킷
	public String	MDPI			="MDPI";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호 (동일 방번호가... )
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DocID			="";		// 요청된 문서ID 
	public String	PageID			="";		// 현재 연결된 페이지ID
	public String	PageName		="";		// 현재 연결된 페이지명 (ASCII)
	public String	ZoomScale		="";		// 현재 페이지의 화면배율 * 1000 
	public String	PageType		="";		// *1: 투명한 페이지이며 0,2,3 keys도 없는 상태 *2: key &H0(98:00)유효. 이후의 &3,&1,5번의 유무는 상관없음. *3: 투명한 페이지. key &H3,&H0,&H1,5 유효. 단, 5 key data가 없는 업인 경우도 있음
	public String	OwnerID			="";		// key &HB9의 변경에 대한 유효성 유지. 이 데이타에 포함된 key &HB9일 경우 이 값을 사용. 이값이 비어있을 경우엔 무시
	public String	TransMode		="";		// 현재 페이지의 Trans Mode key &H98 (98d:0:Mix/258d:1:Trans/514d:2:No Trans)
	public String	CanDownload		="";		// 현재 페이지의 다운로드 허/불 여부 key &H9e
	public String	Angle			="0";		// 페이지의 회전 정보 key &h3f
	public String	BGIndex			="";		// 배경화면 index
	
	public String	strFilePath		= null;
	public short	isHaveDrawData	= -1;
	public int		nAngle			= 0;		// angle값을 integer로 다시 넣은것
	public float	fZoomRatio		= -1;		// 확대/축소 비율
	
	public boolean	bCanDownload = false;		// private data part - 다운로드 가능여부
	public boolean	bRequestPageData = false;	// page요청 무시하도록 
	public boolean	bRequestDrawData = false;	// 그림변경데이타 요청 무시하도록 함
	
	public ArrayList<WBData>	drawDataList;	// 그린 데이터들(draw object data) 저장
	public ArrayList<WBData>	unDoDataList;	// undo시 저장해놓는 draw object list
	
	public PacketMDPI()
	{
		drawDataList	= new ArrayList<WBData>();
		unDoDataList	= new ArrayList<WBData>();
	}
	
	/**
	 * Empties both the draw list and the undo list, each under its own lock, so a reader holding
	 * either list never sees a clear halfway through.
	 */
	public void clearDrawData()
	{
		if(drawDataList != null)
		{
			synchronized(drawDataList)
			{
				drawDataList.clear();
			}
		}
		if(unDoDataList != null)
		{
			synchronized(unDoDataList)
			{
				unDoDataList.clear();
			}
		}
	}
	
	/**
	 * Writes thirteen fields in a fixed order separated by "\b" and ends with "\t". Receivers
	 * split on "\b" by position, so the order must match update.
	 */
	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDPI;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DocID);				sb.append("\b");
		sb.append(PageID);				sb.append("\b");
		sb.append(PageName);			sb.append("\b");
		sb.append(ZoomScale);			sb.append("\b");
		sb.append(PageType);			sb.append("\b");
		sb.append(OwnerID);				sb.append("\b");
		sb.append(TransMode);			sb.append("\b");
		sb.append(CanDownload);			sb.append("\b");
		sb.append(Angle);				sb.append("\b");
		// The last field takes no "\b"; the "\t" closes the packet.
		sb.append(BGIndex);				
		sb.append("\t");
	}
	
	// 그린 데이터(draw object data)를 소트함
	public void sortDrawObject()
	{
		if(drawDataList != null)
		{
			synchronized(drawDataList)
			{
				Collections.sort(drawDataList, WBGlobal.g_Comperator);
			}
		}
	}
	
	/**
	 * Reads fields by position. A short packet throws ArrayIndexOutOfBounds, which is caught;
	 * fields read before that point keep their new values, and true is still returned.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			// A negative limit keeps trailing empty strings, so an empty BGIndex at the end is
			// still read.
			String strPacketData[] = recvData.split("\b", -1);
			int i = 0;
			
			commandID	= strPacketData[i];		i++;
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
			DocID		= strPacketData[i];		i++;
			PageID		= strPacketData[i];		i++;
			// The page name arrives Base64-encoded, but makePacket writes PageName as it stands.
			PageName	= Utility.base64Decoding(strPacketData[i]);	i++;
			ZoomScale	= strPacketData[i];		i++;
			PageType	= strPacketData[i];		i++;
			OwnerID		= strPacketData[i];		i++;
			TransMode	= strPacketData[i];		i++;
			CanDownload	= strPacketData[i];		i++;
			Angle		= strPacketData[i];		i++;
			BGIndex		= strPacketData[i];		i++;

			nDocID		= Utility.parseLong(DocID);
			nPageID		= Utility.parseLong(PageID);
			// Only the exact string "1" enables download; anything else, including "", gives
			// false.
			bCanDownload= CanDownload.equals("1") ? true : false;
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
