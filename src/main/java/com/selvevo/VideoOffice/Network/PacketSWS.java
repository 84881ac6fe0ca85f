package com.selvevo.VideoOffice.Network;

/**
 * Whiteboard and video layout state for one room.
 */
class PacketSWS extends Packet
{
	public static final int	PACKET_ITEM_COUNT 		= 5;

	String roomNum = null; 					// 01: 화이트보드 관리 방번호(화이트보드 칠판번호이다.)
	String wbState = null; 					// 02: 전체 화면에 화이트보드 사용 유무
	String videoMode = null; 				// 03: 영상 Layout 모드
	String videoModeM = null; 				// 04: 동영상 창 Layout 모드

	public PacketSWS()
	{
	}

	public boolean	update(String NetData)
	{
		// Needs five fields; nothing here catches a short packet.
		String[] token = NetData.split("\b");
					
		commandID = token[0];
		roomNum = token[1];
		wbState = token[2];
		videoMode = token[3];
		videoModeM = token[4];
		
		return true;
	}
}
