/*
 * Parses a two-field message into commandID and roomNum. split drops a trailing empty field, so a
 * missing or empty second field throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSAFS extends Packet {
	/** 패킷내 항목 개수 */
	public static final int PACKET_ITEM_COUNT = 2;
	String		roomNum;

	public boolean update(String strData) {
		String[] packetContent = strData.split("\b");
		commandID = packetContent[0];
		roomNum = packetContent[1];
		return true;
	}
}
