package com.selvevo.VideoOffice.Whiteboard;

/**
 * Send-only packet carrying the room and the socket handle.
 */
class PacketMDRCDP extends WBPacket {		// MDRCDP으로 시작하는 패킷
	public String	MDRCDP			="MDRCDP";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	
	public PacketMDRCDP() 
	{
	}

	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRCDP;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				
		sb.append("\t");
	}
}
