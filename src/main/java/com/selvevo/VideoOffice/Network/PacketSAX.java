/*
 * Keeps only the command ID from the string; any extra fields are ignored, and update returns
 * true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSAX extends Packet {
	/** 패킷내 항목 개수 */
	public static final int PACKET_ITEM_COUNT = 1;
	
	
	public boolean update(String strData) {
		String[] packetContent = strData.split("\b");
		commandID = packetContent[0];

		return true;
	}
}
