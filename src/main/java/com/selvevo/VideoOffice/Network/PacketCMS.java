/*
 * Builds a CMS message from roomNum, textSockH and three fields, command1 to command3, in that
 * order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMS extends Packet{

	/**
	 * Six items: command ID plus five fields.
	 */
	public static final int PACKET_ITEM_COUNT = 6;
	//필드 1
	String roomNum = "";
	//필드 2
	String textSockH = "";
	//필드 3
	String command1 = "";
	//필드 4
	String command2 = "";
	//필드 5
	String command3 = "";
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		// Packet has no CMS constant, so the ID is written as a literal.
		commandID = "CMS";
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(command1);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(command2);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(command3);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
