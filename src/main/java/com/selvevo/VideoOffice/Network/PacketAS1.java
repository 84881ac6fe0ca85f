/*
 * Builds the AS1 message from one textSockH field, e.g. AS1\b7\t when textSockH is "7"; an unset
 * field appends as null.
 */
package com.selvevo.VideoOffice.Network;

class PacketAS1 extends Packet{

	public static final int PACKET_ITEM_COUNT = 2;
	//필드 1
	String textSockH;

	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_AS1;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
