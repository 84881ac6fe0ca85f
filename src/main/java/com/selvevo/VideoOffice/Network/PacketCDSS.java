/*
 * Builds the CDSS message from roomNum, textSockH, userName, mode and remoteCtrl, in that order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCDSS extends Packet{

	/**
	 * Six items: the command ID plus five fields. The fields start null, and StringBuffer.append
	 * writes a null as the four letters null.
	 */
	public static final int PACKET_ITEM_COUNT = 6;
	//필드 1
	String roomNum;
	//필드 2
	String textSockH;
	//필드 3
	String userName;
	//필드 4
	String mode;
	//필드 5
	String remoteCtrl;
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CDSS;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(mode);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(remoteCtrl);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
