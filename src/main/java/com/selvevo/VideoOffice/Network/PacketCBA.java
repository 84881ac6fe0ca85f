/*
 * Builds the CBA message from roomNum, kickOutSocketID and kickOutUserName, in that order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCBA extends Packet{

	/**
	 * Four items: command ID plus three fields. The fields start null, and a null is written as
	 * the text null.
	 */
	public static final int PACKET_ITEM_COUNT = 4;
	//필드 1
	String roomNum;
	//필드 2
	String kickOutSocketID;
	//필드 3
	String kickOutUserName;
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CBA;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(kickOutSocketID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(kickOutUserName);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
