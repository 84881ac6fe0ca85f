package com.selvevo.VideoOffice.Whiteboard;

/**
 * Pointer position packet. Coordinates are on a fixed 0 to 1000 scale regardless of zoom.
 */
class PacketWHP extends WBPacket // WHP로 시작하는 패킷(포인터)			
{
	public String	RoomID				="";							// 포인터 정보를 전달할 방번호 (Master/Slave 설정 등에 사용됨)		
	public String	TSockH				="";							// 입력 포인터 정보를 전달할 대상의 Socket핸들값 (Dual 모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록 한다 이고 대상 사용자를 가리달할 정보)	
	public String	UserID				="";							// 이 정보 전달할 대상 사용자 ID	
	public String	PosX				="";							// 포인터 좌표 (0 ~ 1000 (스케일 고정))
	public String	PosY				="";							// 포인터 좌표 (0 ~ 1000 (스케일 고정))
	public String	PointerShow			="";							// 포인터 표시/비표시	
	
	public PacketWHP() 
	{ 
		
	}
	
	/**
	 * Seven fields; PointerShow is last and has no "\b" after it.
	 */
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = "WHP";
		sb.append(commandID);		 	sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(UserID);				sb.append("\b");
		sb.append(PosX);				sb.append("\b");
		sb.append(PosY);				sb.append("\b");
		sb.append(PointerShow);		 
		sb.append("\t");
	}
	
	/**
	 * An empty PointerShow is dropped by split, so the read throws; position fields are already
	 * updated by then.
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
			PosX			= strPacketData[i];		i++;	
			PosY			= strPacketData[i];		i++; 
			PointerShow		= strPacketData[i];		i++;	
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
