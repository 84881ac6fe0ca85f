/*
 * Reads commandID and roomNum from a two-field, backspace-separated packet and returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSENDTIME extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 2;

    String roomNum;

	@Override
	public boolean update(String strPacket) {
		String[] items = strPacket.split("\b");
		commandID = items[0];
		roomNum = items[1];
		return true;
	}
}
