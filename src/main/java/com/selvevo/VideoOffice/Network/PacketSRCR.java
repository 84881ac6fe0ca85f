/*
 * Reads, from fields 1 to 3 in order, roomNum, a display user name passed through
 * Utility.base64Decoding, then that user's socket handle.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRCR extends Packet 
{
	public static final int PACKET_ITEM_COUNT = 4;

	String roomNum;
	String dispUserName;
	String	dispUserSockH;
	
	@Override
	public boolean update(String strPacket) {
		String[] items = strPacket.split("\b");
		commandID = items[0];
		roomNum = items[1];
		dispUserName = Utility.base64Decoding(items[2]);
		dispUserSockH  = items[3];	
		return true;
	}
}
