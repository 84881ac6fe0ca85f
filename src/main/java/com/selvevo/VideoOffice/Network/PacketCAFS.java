/*
 * Builds the CAFS message from roomNum and textSockH, in that order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCAFS extends Packet{

	/**
	 * Neither field has an initializer, so an unset one is appended as the text null by
	 * StringBuffer.append.
	 */
	public static final int PACKET_ITEM_COUNT = 3;
	//필드 1
	String roomNum;
	//필드 2
	String textSockH;
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CAFS;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
