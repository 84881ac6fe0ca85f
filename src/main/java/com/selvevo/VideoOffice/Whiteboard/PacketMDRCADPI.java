package com.selvevo.VideoOffice.Whiteboard;

/**
 * Carries only the room and the socket handle. It is both sent and received in the same
 * three-field layout.
 */
class PacketMDRCADPI extends WBPacket {		// MDRCADPI으로 시작하는 패킷
	public String	MDRCADPI		="MDRCADPI";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	
	public PacketMDRCADPI() 
	{
	}

	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRCADPI;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				
		sb.append("\t");
	}
	
	/**
	 * A packet with fewer than three fields is caught, and true is still returned.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;
			
			commandID	= strPacketData[i];		i++;	// MDRCADPI		
			RoomID		= strPacketData[i];		i++;	// 현재 문서를 보고 있는 방번호 (동일 방번호가... )
			TSockH		= strPacketData[i];		i++;	// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return true;
	}
}
