package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Document-rename packet. The new name travels Base64-encoded on receive.
 */
class PacketMDRDN extends WBPacket {		// MDRDN으로 시작하는 패킷(문서 이름 변경)
	public String	MDRDN				="MDRDN";
	public String	RoomID				="";		// 문서ID가 속한 방번호
	public String	TSockH				="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DocID				="";		// 문서ID
	public String	NewDocName			="";		// 새로운 문서명  key &HC2 값 (MDDN의 처리내용을 예외처리)
	
	public PacketMDRDN() 
	{
	}

	/**
	 * NewDocName is appended as it stands, with no encoding here.
	 */
	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRDN;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DocID);				sb.append("\b");
		sb.append(NewDocName);		
		sb.append("\t");
	}
	
	/**
	 * An empty NewDocName at the end is dropped by split, so the index read throws and nDocID
	 * stays unparsed.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;			
			commandID	= strPacketData[i];		i++;	// MDRDN
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
			DocID		= strPacketData[i];		i++;
			NewDocName	= Utility.base64Decoding(strPacketData[i]);		i++;
			
			nDocID		= Utility.parseLong(DocID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
