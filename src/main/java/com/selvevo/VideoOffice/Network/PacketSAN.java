/*
 * Parses a two-field message, storing the second backspace-separated field as errorCode; a string
 * with a single field throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSAN extends Packet
{
	/** 패킷내 항목 개수 */
	public static final int PACKET_ITEM_COUNT = 2;

	String		errorCode = "";

	public boolean update(String strData)
	{
		String[] packetContent = strData.split("\b");
		commandID = packetContent[0];
		errorCode = packetContent[1];

		return true;
	}
}
