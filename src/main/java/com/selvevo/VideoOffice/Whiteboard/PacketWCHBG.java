package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Receive-only background-sound packet. An ABGIndex of 0 stops the sound.
 */
class PacketWCHBG extends WBPacket	// WCHBG으로 시작하는 패킷(공유된 배경음 설정 )
{
	public String	RoomID				="";		// 배경음을 설정할 방번호
	public String	TSockH				="";		// 배경음을 설정한 대상의 Socket핸들값 (Dual 모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록한다 이고 대상 사용자를 가리달할 정보)
	public String	DocID				="";		// 배경음설정이 대상 문서ID
	public String	PageID			= "";		// 배경음설정될 대상 페이지ID
	public String	ABGIndex			= "";		// 설정된 배경음의 index (0: 배경음 중지)
	
	public PacketWCHBG() 
	{
		
	}
	
	/**
	 * Reads six fields. A missing ABGIndex throws before the IDs are parsed.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;
			
			commandID	= strPacketData[i];		i++;
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
			DocID		= strPacketData[i];		i++;
			PageID		= strPacketData[i];		i++;
			ABGIndex	= strPacketData[i];		i++;
		
			nDocID		= Utility.parseLong(DocID);
			nPageID		= Utility.parseLong(PageID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
