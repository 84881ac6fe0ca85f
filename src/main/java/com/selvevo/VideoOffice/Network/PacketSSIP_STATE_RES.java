package com.selvevo.VideoOffice.Network;

/**
 * Parses the SSIP state response: seven backspace-separated fields, the command ID first.
 */
class PacketSSIP_STATE_RES extends Packet
{
	public static final int PACKET_ITEM_COUNT = 7;

	String textSockH = null;				// 01: 송신자의 TextSockH (SWT)
	String roomNum = null;					// 02: 송신자의 RoomNum (SWT)
	String sipAddr = null;					// 03: 요청한 사용자의 SipAddr
	String rcverTSockH = null;				// 04: 요청한 사용자의 RcverTSockH
	String sipState = null;					// 05: sip 상태
	String errorCode = null;				// 06: 오류 코드

	public PacketSSIP_STATE_RES()
	{
	}
	
	public boolean	update(String NetData)
	{
		// Needs at least seven fields; fewer throws ArrayIndexOutOfBoundsException. The negative
		// split limit keeps an empty error code.
		String[] token = NetData.split("\b", -1);
		
		commandID = token[0];								// 00: 명령 ID
		textSockH = token[1];								// 01: 송신자의 TextSockH (SWT)
		roomNum = token[2];									// 02: 송신자의 RoomNum (SWT)
		sipAddr = token[3];									// 03: 요청한 사용자의 SipAddr
		rcverTSockH = token[4];								// 04: 요청한 사용자의 RcverTSockH
		sipState = token[5];								// 상태
		errorCode = token[6];								// 오류 코드

		return true;
	}
}
