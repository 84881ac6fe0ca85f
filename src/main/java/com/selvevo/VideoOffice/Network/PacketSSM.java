package com.selvevo.VideoOffice.Network;

/**
 * Server notice message: command ID, message type and notice text.
 */
class PacketSSM extends Packet
{
	public static final int	PACKET_ITEM_COUNT 	= 3;

	String msgType = null;			// 01: 메시지 종류
	String noticeMsg = null; 		// 02: 공지 메시지(예: 영상저장시작 공지메시지)

	public PacketSSM()
	{
	}

	public boolean update(String NetData)
	{
		// Needs three fields; an empty trailing notice is dropped by split and makes token[2]
		// throw.
		String[] token = NetData.split("\b");
					
		commandID = token[0];//00: 명령 ID
		msgType = token[1];//01: 메시지 종류
		noticeMsg = token[2];//02: 공지 메시지(예: 영상저장시작 공지메시지)

		return true;
	}
}
