/*
 * Builds the CMP message from textSockH, myName and msgPerm, each starting as an empty string.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMP extends Packet{

	/**
	 * Four items: command ID plus three fields, giving three backspaces in the output.
	 */
	public static final int PACKET_ITEM_COUNT = 4;
	
	
	//필드 1
	String textSockH = "";
	//필드 2
	String myName = "";
	//필드 3
	String msgPerm = "";
	
	
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CMP;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(myName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(msgPerm);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
