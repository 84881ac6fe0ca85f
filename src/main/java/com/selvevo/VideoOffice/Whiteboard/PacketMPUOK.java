package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Page-upload-complete packet.
 */
class PacketMPUOK extends WBPacket // MPUOK으로 시작하는 패킷
{
	public String	MPUOK			= "MPUOK";
	public String	RoomID			= "";		// 파일 업로드가 시작되는 방 ID
	public String	TSockH			= "";		// 파일 업로드를 요청한 서버의 Socket핸들 값 (Dual 모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록)
	public String	DocID			= "";		// 파일 업로드 대상 문서ID
	public String	PageID			= "";		// 업로드 대상 페이지ID key &H40(64h)의 값과 같음
	
	public PacketMPUOK() 
	{
		
	}
	
	/**
	 * Five fields in a fixed order, ended by "\t". The order must match update.
	 */
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = MPUOK;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DocID);				sb.append("\b");
		sb.append(PageID);				
		sb.append("\t");
	}
	
	/**
	 * Reads five fields, then parses the IDs. A short packet skips the parsing.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");
			int i = 0;
			
			commandID	= strPacketData[i];		i++;
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
			DocID		= strPacketData[i];		i++;
			PageID		= strPacketData[i];		i++;
			
			nDocID		= Utility.parseLong(DocID);
			nPageID		= Utility.parseLong(PageID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
