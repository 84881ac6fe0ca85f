package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Move/rotate packet. It is only received here, so only update is overridden.
 */
class PacketMDPRT extends WBPacket				// MDPRT으로 시작하는 패킷
{
	public String	RoomID			="";		// 이동/회전 대상이 되는 문서가 속한 RoomID 
	public String	TSockH			="";		// (Dual모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록)

	public String	DocID			="";		// 이동/회전 대상 문서ID 문서ID스트링이 없어도 최초의 문서 페이지가 무조건 대상
	public String	PageID			="";		// 이동/회전 대상 페이지ID
	public String	NewAngle		="";		// 회전 후의 설정값(단위: 1도) 1~360(0 포함한 의미)	
	
	public PacketMDPRT()
	{
	}

	/**
	 * Reads six positional fields. A short packet is caught, and the numeric IDs are then left
	 * unparsed.
	 */
	@Override
	public boolean update(String recvData) 
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;
			commandID	= strPacketData[i];		i++;	// MDPRT
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
			DocID		= strPacketData[i];		i++;
			PageID		= strPacketData[i];		i++;
			NewAngle	= strPacketData[i];		i++;
			
			nDocID		= Utility.parseLong(DocID);
			nPageID		= Utility.parseLong(PageID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
