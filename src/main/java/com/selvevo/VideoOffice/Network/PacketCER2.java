package com.selvevo.VideoOffice.Network;

/**
 * Builds a variant of the CER message that carries one more field, right, after the eighteen
 * inherited from PacketCER. It writes the same command ID, CER, so the two variants differ only in
 * field count: nineteen backspaces here against eighteen.
 */
class PacketCER2 extends PacketCER{
	/**
	 * Twenty items: command ID plus nineteen fields; this static hides PacketCER's 19.
	 */
	public static final int PACKET_ITEM_COUNT = 20;
	
	//필드 19
	String right = "";
	
	
	/**
	 * Repeats PacketCER's append sequence in full rather than calling it, because that version
	 * appends the tab terminator, and right has to come before the tab.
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
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(right);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}

}
