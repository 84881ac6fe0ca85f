/*
 * Builds the CMR message: the command ID and seventeen fields, textSockH through alertEndTime. It
 * shares many fields with PacketCER but not its layout: the order differs, with maxPerson third
 * here, and it adds audioCodec, audioVBR, maxAudioCount and rightState while having no roomNumber,
 * userPos, userLevel, requirePW or audioCount.
 */
package com.selvevo.VideoOffice.Network;

class PacketCMR extends Packet{

	/**
	 * Eighteen items: command ID plus seventeen fields.
	 */
	public static final int PACKET_ITEM_COUNT = 18;

	
	//필드 1
	String textSockH = "";
	//필드 2
	String userName = "";
	//필드 3
	String maxPerson = "";
	//필드 4
	String passward = "";
	//필드 5
	String roomTitle = "";
	//필드 6
	String compIndex = "";
	//필드 7
	String autoRight = "";
	//필드 8
	String videoMode = "";
	//필드 9
	String videoQuality = "";
	//필드 10
	String videoFPS = "";
	//필드 11
	String audioCodec = "";
	//필드 12
	String audioVBR = "";
	//필드 13
	String maxAudioCount = "";
	//필드 14
	String rightState = "";
	//필드 15
	String roomID = "";
	//필드 16
	String endTime = "";
	//필드 17
	String alertEndTime = "";
	
	
	
	/**
	 * Appends seventeen separator-value pairs and then the tab; an instance with all fields at
	 * their empty defaults yields CMR, seventeen backspaces and a tab.
	 */
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CMR;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(textSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(maxPerson);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(passward);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomTitle);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(compIndex);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(autoRight);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoMode);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoQuality);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoFPS);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(audioCodec);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(audioVBR);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(maxAudioCount);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(rightState);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(endTime);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(alertEndTime);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
