package com.selvevo.VideoOffice.Whiteboard;

/**
 * Shared circle/ellipse packet. Coordinates are in a fixed 0 to 1000 space and are kept as text.
 */
class PacketWCCL extends WBPacket // WCCL으로 시작하는 패킷(공유된 원, 타원)
{
	public String	RoomID				= "";		// 원, 타원을 전달할 방번호 (Master/Slave 설정 등에 사용됨)		
	public String	TSockH				= "";		// 입력 포인터 정보를 전달할 대상의 Socket핸들값 (Dual 모드에서 상대방끼리의 페이지 관련 조작이 구별이 되도록 한다는 것임)	
	public String	UserID				= "";		// 이 정보 전달할 대상 사용자 ID	
	public String	StartPosX			= "";		// 원,타원 시작 점의 X좌표 (0~1000)    
	public String	StartPosY			= "";		// 원,타원 시작 점의 Y좌표 (0~1000)      
	public String	PosX				= "";		// 원, 타원 끝 점의 X좌표 (0~1000)				
	public String	PosY				= "";		// 원, 타원 끝 점의 Y좌표 (0~1000)
	public String	PenWidth			= "";		// 펜의 굵기		
	public String	PenColor			= "";		// 펜의 색		
	public String	TransMaskPen		= "";		// &H0DA 타원일 때 투명 여부 펜설정 1(True)/0(False)/2(Mask on)		
	public String	UserShapeNum		= "";		// 사용자가 그린 개체의 일련번호	
	public String	FillColor			= "";		// 도형 채우기 색		
	public String	FillMode			= "";		// 도형 채우기 on/off 지정 * 0:모양 그리기/1: 채우기 모양/2: 채우기 음영/3: 채우기 뚜렷하게 모양
	
	public PacketWCCL() 
	{
		
	}
	
	/**
	 * Fourteen fields in a fixed order. Adding a field means changing update at the same position.
	 */
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = "WCCL";
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(UserID);				sb.append("\b");
		sb.append(StartPosX);			sb.append("\b");
		sb.append(StartPosY);			sb.append("\b");
		sb.append(PosX);				sb.append("\b");
		sb.append(PosY);				sb.append("\b");
		sb.append(PenWidth);			sb.append("\b");
		sb.append(PenColor);			sb.append("\b");
		sb.append(TransMaskPen);		sb.append("\b");
		sb.append(UserShapeNum);		sb.append("\b");
		sb.append(FillColor);			sb.append("\b");
		// FillMode is last, so it is the field split drops when it is empty on receive.
		sb.append(FillMode);			
		sb.append("\t");
	}
	
	/**
	 * Reads all fields by index. An empty trailing FillMode throws after the others are set, and
	 * true is still returned.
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
			StartPosX		= strPacketData[i];		i++;
			StartPosY		= strPacketData[i];		i++;
			PosX			= strPacketData[i];		i++;
			PosY			= strPacketData[i];		i++; 
			PenWidth		= strPacketData[i];		i++;
			PenColor		= strPacketData[i];		i++;
			TransMaskPen	= strPacketData[i];		i++;
			UserShapeNum	= strPacketData[i];		i++;
			FillColor		= strPacketData[i];		i++;
			FillMode		= strPacketData[i];		i++;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
}
