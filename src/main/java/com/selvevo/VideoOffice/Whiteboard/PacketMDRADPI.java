package com.selvevo.VideoOffice.Whiteboard;

/**
 * Send-only packet of five "\b"-separated fields ended by "\t".
 */
class PacketMDRADPI extends WBPacket {		// MDRADPI으로 시작하는 패킷(그림데이터가 포함된 문서를 추가함)
	public String	MDRADPI			="MDRADPI";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DefaultDocName	="";		// 문서ID에 대응하는 문서 명칭의 기본 문서명
	public String	DefaultPageName	="";		// 페이지ID에 대응하는 페이지 명칭의 기본 페이지 명
	
	public PacketMDRADPI() 
	{
	}

	/**
	 * Field order is positional and must match what the receiver expects.
	 */
	@Override
	public void makePacket(StringBuffer sb)
	{
		commandID = MDRADPI;
		sb.append(commandID);			sb.append("\b");
		sb.append(RoomID);				sb.append("\b");
		sb.append(TSockH);				sb.append("\b");
		sb.append(DefaultDocName);		sb.append("\b");
		sb.append(DefaultPageName);		
		sb.append("\t");
	}
}
