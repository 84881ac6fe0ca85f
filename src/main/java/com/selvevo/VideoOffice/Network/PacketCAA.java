package com.selvevo.VideoOffice.Network;

/**
 * Builds the CAA message: command ID, then roomNum, newCapID, newCapName and compIndex, e.g.
 * CAA\b1\bu2\bName\b0\t.
 */
class PacketCAA extends Packet{

	/**
	 * Five items: the command ID plus the four fields below, giving four backspaces in the output.
	 */
	public static final int PACKET_ITEM_COUNT = 5;
	
	
	//필드 1
	String roomNum = "";
	//필드 2
	String newCapID = "";
	//필드 3
	String newCapName = "";
	//필드 4
	String compIndex = "";
	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CAA;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(roomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(newCapID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(newCapName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(compIndex);
		outMsg.append(Packet.END_OF_HEADER_STR);
		return;
	}
}
