package com.selvevo.VideoOffice.Whiteboard;

/**
 * Erase packet, identical in layout to WEF.
 */
class PacketWET extends WBPacket	// WET으로 시작하는 패킷(지우기)
{
	public String	RoomID				="";		// 지우기 정보를 전달할 방번호 (Master/Slave 설정 등에 사용됨)		
	public String	TSockH				="";		// 입력 포인터 정보를 전달할 대상의 Socket핸들값 (Dual 모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록 한다 이고 대상 사용자를 가리달할 정보)	
	public String	UserID				="";		// 이 정보 전달할 대상 사용자 ID	
	public String	ErasePenWIdth		="";		// 지우기 펜 너비	
	public String	PosX				="";		// 좌표 지우기 (0~1000)
	public String	PosY				="";		// 좌표 지우기 (0~1000)
	public String	UserShapeNum		="";		// 사용자가 그린 개체의 일련번호	
	
	
	public PacketWET() 
	{
		
	}
	
	/**
	 * Field order must stay in step with update.
	 */
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = "WET";
		sb.append(commandID);		 	sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(UserID);				sb.append("\b");
		sb.append(ErasePenWIdth);		sb.append("\b");
		sb.append(PosX);				sb.append("\b");
		sb.append(PosY);				sb.append("\b");
		sb.append(UserShapeNum);		 
		sb.append("\t");
	}
	
	/**
	 * A missing trailing field throws, which is caught; fields read before it still take their new
	 * values.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;

			commandID		= strPacketData[i];		i++;
			RoomID			= strPacketData[i];		i++;
			TSockH			= strPacketData[i];		i++;
			UserID			= strPacketData[i];		i++;
			ErasePenWIdth	= strPacketData[i];		i++;
			PosX			= strPacketData[i];		i++;
			PosY			= strPacketData[i];		i++;
			UserShapeNum	= strPacketData[i];		i++;
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}	
}
