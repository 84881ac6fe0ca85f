package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Carries the document, page and zoom scale.
 */
class PacketMDRCCDP extends WBPacket {		// MDRCCDP으로 시작하는 패킷
	public String	MDRCCDP			="MDRCCDP";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DocID			="";		// 문서ID
	public String	PageID			="";		// 페이지ID
	public String	ZoomScale		="";		// 페이지 현재 Zoom Scale
	
	public PacketMDRCCDP() 
	{
	}

	/**
	 * ZoomScale is read by update but not written here, so outgoing packets have five fields and
	 * incoming ones six.
	 */
	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRCCDP;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DocID);				sb.append("\b");
		sb.append(PageID);				
		sb.append("\t");
	}
	
	/**
	 * ZoomScale is the last field. If it is empty, split drops it and the read throws, but DocID
	 * and PageID are already set by then.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;
			
			commandID	= strPacketData[i];		i++;	// MDRCCDP		
			RoomID		= strPacketData[i];		i++;	// 현재 문서를 보고 있는 방번호 (동일 방번호가... )
			TSockH		= strPacketData[i];		i++;	// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
			DocID		= strPacketData[i];		i++;
			PageID 		= strPacketData[i];		i++;			
			ZoomScale 	= strPacketData[i];		i++;			
					
			nDocID 		= Utility.parseLong(DocID);
			nPageID 		= Utility.parseLong(PageID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
