package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Page-rename packet.
 */
class PacketMDRPN extends WBPacket {		// MDRPN으로 시작하는 패킷(페이지 명칭변경)
	public String	MDRPN				="MDRPN";
	public String	RoomID				="";		// 문서ID가 속한 방번호
	public String	TSockH				="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DocID				="";		// 문서ID
	public String	PageID				="";		// 페이지ID
	public String	NewPageName			="";		// 새로운 페이지 명칭								   key &HC2 값 (MDPN의 처리 내용을 예외처리)
	
	public PacketMDRPN() 
	{
	}

	/**
	 * NewPageName is appended without Base64 encoding, while update decodes it.
	 */
	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRPN;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DocID);				sb.append("\b");
		sb.append(PageID);				sb.append("\b");
		sb.append(NewPageName);		
		sb.append("\t");
	}
	
	/**
	 * Reads six positional fields. A missing or empty trailing name makes the read throw before
	 * nDocID and nPageID are set.
	 */
	@Override
	public boolean update(String recvData) 
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;
			
			commandID	= strPacketData[i];		i++;	// MDRPN			
			RoomID		= strPacketData[i];		i++;	// 현재 문서를 보고 있는 방번호 (동일 방번호가... )
			TSockH		= strPacketData[i];		i++;	// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보) 
			DocID		= strPacketData[i];		i++;	// 요청된 문서ID
			PageID		= strPacketData[i];		i++;	// 페이지ID
			NewPageName = Utility.base64Decoding(strPacketData[i]);	i++;		// 새로운 페이지 명칭
			
			nDocID		= Utility.parseLong(DocID);
			nPageID		= Utility.parseLong(PageID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return true;
	}
}
