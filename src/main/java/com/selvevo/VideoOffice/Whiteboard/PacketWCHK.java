package com.selvevo.VideoOffice.Whiteboard;

/**
 * Shared highlighter stroke packet with a single point per packet.
 */
class PacketWCHK extends WBPacket		// WCHK으로 시작하는 패킷(공유된 형광펜 그리기)
{
	public String	RoomID				= "";		// 형광펜 정보를 전달할 방번호 (Master/Slave 설정 등에 사용됨)		
	public String	TSockH				= "";		// 입력 포인터 정보를 전달할 대상의 Socket핸들값 (Dual 모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록 한다 이고 대상 사용자를 가리달할 정보)	
	public String	UserID				= "";		// 이 정보 전달할 대상 사용자 ID	
	public String	PosX				= "";		// 형광펜 시작 주요 좌표 (0~1000)				
	public String	PosY				= "";		// 형광펜 시작 주요 좌표 (0~1000)				
	public String	PenColor			= "";		// 형광펜 의 고유색		
	public String	TransMaskPen		= "";		// &H0DA 형광펜일 때 투명 여부 펜설정 1(True)/0(False)	
	public String	UserShapeNum		= "";		// 사용자가 그린 개체의 일련번호	
	
	
	public PacketWCHK() 
	{
		
	}
	
	/**
	 * Nine fields in a fixed order. PenWidth is not part of this packet.
	 */
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = "WCHK";
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(UserID);				sb.append("\b");
		sb.append(PosX);				sb.append("\b");
		sb.append(PosY);				sb.append("\b");
		sb.append(PenColor);			sb.append("\b");
		sb.append(TransMaskPen);		sb.append("\b");
		sb.append(UserShapeNum);		
		sb.append("\t");
	}
	
	/**
	 * Positional read. An empty trailing UserShapeNum is dropped by split and throws, which is
	 * caught; true is still returned.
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
			PenColor		= strPacketData[i];		i++;
			TransMaskPen	= strPacketData[i];		i++;
			UserShapeNum	= strPacketData[i];		i++;
		}
		catch(Exception e)
		{e.printStackTrace();}
		return true;
	}
}
