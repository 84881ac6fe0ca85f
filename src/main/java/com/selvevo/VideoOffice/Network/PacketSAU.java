package com.selvevo.VideoOffice.Network;

class PacketSAU extends Packet {
	/** 패킷내 항목 개수 */
	public static final int PACKET_ITEM_COUNT = 4;
	String		roomNum = "";
	String		newCapID = "";
	String		newCapName = "";

	/**
	 * Expects four fields: ID, room, new ID and new name. The negative split limit keeps an
	 * empty name at the end.
	 */
	public boolean update(String strData) {
		String[] packetContent = strData.split("\b", -1);
		commandID = packetContent[0];
		roomNum = packetContent[1];
		newCapID = packetContent[2];
		newCapName = packetContent[3];
		
		return true;
	}
}
