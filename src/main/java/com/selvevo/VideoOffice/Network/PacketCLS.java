/*
 * Builds the CLS message from textSockH, userName, roomNumber and compIndex, in that order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCLS extends Packet{

	/**
	 * Five items: command ID plus four fields. Unlike PacketCAA, where the room comes first, here
	 * textSockH leads.
	 */
	public static final int PACKET_ITEM_COUNT = 5;
	
	//필드 1
	String textSockH = "";
	//필드 2
	String userName = "";
	//필드 3
	String roomNumber = "";
	//필드 4
	String compIndex = "";
	

	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CLS;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNumber);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(compIndex);
		outMsg.append(Packet.END_OF_HEADER_STR);
		return;
	}
}
