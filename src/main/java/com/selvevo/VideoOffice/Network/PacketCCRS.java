/*
 * Builds the CCRS message from roomNum, textSockH and right, in that order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCCRS extends Packet{

	/**
	 * Four items: ID plus three fields; none is initialized, so unset ones appear as null.
	 */
	public static final int PACKET_ITEM_COUNT = 4;
	//필드 1
	String roomNum;
	//필드 2
	String textSockH;
	//필드 3
	String right;

	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CCRS;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(right);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
