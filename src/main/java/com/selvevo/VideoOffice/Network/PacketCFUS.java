/*
 * Builds the CFUS message from RoomNum, MyName, SendFileName and FileSize, the same layout as
 * CFDTS under its own command ID.
 */
package com.selvevo.VideoOffice.Network;

class PacketCFUS extends Packet{

	//필드 1 룸넘버
	public String RoomNum = "";
	//필드 2 	보낸이
	public String MyName= "";
	//필드 3 	파일 이름
	public String SendFileName = "";
	//필드 4	파일 사이즈
	public String FileSize = "";
	
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CFUS;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(RoomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(MyName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		// Unset fields stay empty strings and give empty slots, e.g. with only RoomNum "5":
		// CFUS\b5\b\b\b\t.
		outMsg.append(SendFileName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(FileSize);
		outMsg.append(Packet.END_OF_HEADER_STR);
		return;
	}
}
