package com.selvevo.VideoOffice.Whiteboard;

/**
 * Send-only page-delete notice: room, socket handle, document and page, in that order.
 */
class PacketMDRPD extends WBPacket{		//MDRPD으로 시작하는패킷
	public String	MDRPD			="MDRPD";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호 (동일 방번호가... )
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DocID			="";		// 요청된 문서ID 
	public String	PageID			="";		// 삭제된 페이지ID 값
	
	public PacketMDRPD(){}
	
	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRPD;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DocID);				sb.append("\b");
		sb.append(PageID);				
		sb.append("\t");
	}
}
