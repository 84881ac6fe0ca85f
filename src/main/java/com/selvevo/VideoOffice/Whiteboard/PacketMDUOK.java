package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Upload-complete packet for a document. TotalPage is kept as text and is never parsed.
 */
class PacketMDUOK extends WBPacket // MDUOK으로 시작하는 패킷
{
	public String	MDUOK			="MDUOK";
	public String	RoomID			="";		// 파일 업로드가 시작되는 방 ID
	public String	TSockH			="";		// 파일 업로드를 요청한 서버의 Socket핸들 값 키 값 (Dual모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록 한다 이고 대상 사용자를 가리달할 정보)
	public String	DocID			="";		// 파일 업로드 대상 문서ID
	public String	TotalPage		="";		// 업로드 대상 문서에 포함된 총 페이지수 key &H41(65h)의 값과 같음
	
	public PacketMDUOK() 
	{
	}
	
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = MDUOK;
		sb.append(commandID);				sb.append("\b");
		sb.append(RoomID);					sb.append("\b");
		sb.append(TSockH);					sb.append("\b");
		sb.append(DocID);					sb.append("\b");
		sb.append(TotalPage);		
		sb.append("\t");
	}
	
	/**
	 * A negative split limit keeps trailing empty strings, so an empty TotalPage is still read.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b", -1);
			int i = 0;
			
			commandID	= strPacketData[i];		i++;
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
			DocID		= strPacketData[i];		i++;
			TotalPage	= strPacketData[i];		i++;
			
			nDocID		= Utility.parseLong(DocID);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
