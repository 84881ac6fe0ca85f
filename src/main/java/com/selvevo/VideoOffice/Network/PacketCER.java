/*
 * Builds the CER message: the command ID and eighteen fields, textSockH through audioCount, each
 * preceded by a backspace, the last followed by a tab. PacketCER2 extends this class and reads
 * these same fields in its own makePacket, so a field rename here has to be made there too.
 */
package com.selvevo.VideoOffice.Network;

class PacketCER extends Packet{

	/**
	 * Nineteen items: command ID plus eighteen fields.
	 */
	public static final int PACKET_ITEM_COUNT = 19;
	
	//필드 1
	String textSockH = "";
	//필드 2
	String roomNumber = "";
	//필드 3
	String roomTitle = "";
	//필드 4
	String userName = "";
	//필드 5
	String userPos = "";
	//필드 6
	String roomPass = "";
	//필드 7
	String compIndex = "";
	//필드 8
	String userLevel = "";
	//필드 9
	String maxPerson = "";
	//필드 10
	String videoMode = "";
	//필드 11
	String roomID = "";
	//필드 12
	String endTime = "";
	//필드 13
	String alertEndTime = "";
	//필드 14
	String autoRight = "";
	//필드 15
	String requirePW = "";
	//필드 16
	String videoQuality = "";
	//필드 17
	String videoFPS = "";
	//필드 18
	String audioCount = "";
	

	
	/**
	 * With every field left at its empty-string default the output is CER, eighteen backspaces and
	 * a tab; the output carries no field names, so only position tells one field from another.
	 */
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CER;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNumber);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomTitle);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userPos);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomPass);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(compIndex);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userLevel);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(maxPerson);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoMode);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(endTime);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(alertEndTime);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(autoRight);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(requirePW);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoQuality);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoFPS);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(audioCount);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
