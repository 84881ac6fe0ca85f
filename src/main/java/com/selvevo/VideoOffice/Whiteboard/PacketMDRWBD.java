package com.selvevo.VideoOffice.Whiteboard;

/**
 * Send-only request for draw data of a document page.
 */
class PacketMDRWBD  extends WBPacket// MDRWBD으로 시작하는 패킷(그림데이터 변경)
{
	public String	MDRWBD			="MDRWBD";
	public String	RoomID			="";		// 현재 문서를 보고 있는 방번호 (동일 방번호가... )
	public String	TSockH			="";		// 변경정보 요청자의 Socket핸들 값 (또는 PC 정보)
	public String	DocID			="";		// 요청된 문서ID 문서ID스트링이 없어도 최초의 문서 페이지가 있으면  즉시 표시될 필요
	public String	PageID			="";		// 요청된 페이지ID 
	
	public PacketMDRWBD() {
	}
	
	/**
	 * Five fields in a fixed order, ended by "\t".
	 */
	@Override
	public void makePacket(StringBuffer sb) 
	{
		commandID = MDRWBD;
		sb.append(commandID);				sb.append("\b");
		sb.append(RoomID);					sb.append("\b");
		sb.append(TSockH);					sb.append("\b");
		sb.append(DocID);					sb.append("\b");
		sb.append(PageID);				
		sb.append("\t");
	}
}
