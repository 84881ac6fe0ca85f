/*
 * Builds the CNS message: the sender's textSockH and myName, then recvUserTSockH and recvUserName,
 * then privateMsg and compIndex.
 */
package com.selvevo.VideoOffice.Network;

class PacketCNS extends Packet{

	/**
	 * Seven items: command ID plus six fields.
	 */
	public static final int PACKET_ITEM_COUNT = 7;
	//필드 1
	String textSockH = "";
	//필드 2
	String myName = "";
	//필드 3
	String recvUserTSockH = "";
	//필드 4
	String recvUserName = "";
	//필드 5
	String privateMsg = "";
	//필드 6
	String compIndex = "";
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CNS;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(myName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(recvUserTSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(recvUserName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		// privateMsg is appended unescaped, so a backspace or tab inside it would split the
		// message into extra fields or end it early.
		outMsg.append(privateMsg);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(compIndex);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
