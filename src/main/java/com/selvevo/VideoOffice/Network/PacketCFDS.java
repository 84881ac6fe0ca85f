/*
 * Builds a CFDS message from RoomNum, MyName and FileName, in that order.
 */
package com.selvevo.VideoOffice.Network;

class PacketCFDS extends Packet{

	
	//필드 1 룸넘버
	public String RoomNum = "";
	//필드 2 	보낸이
	public String MyName= "";
	//필드 3 	파일 이름
	public String FileName = "";
	
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		// Packet declares no CFDS constant, so the ID is written as a literal here.
		commandID = "CFDS";
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(RoomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(MyName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(FileName);
		outMsg.append(Packet.END_OF_HEADER_STR);
		return;
	}
}
