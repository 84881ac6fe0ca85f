/*
 * Reads textSockH from field 1 and a user name from field 2, the name passed through
 * Utility.base64Decoding; update returns true.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSOU extends Packet 
{ 
	public static final int PACKET_ITEM_COUNT = 3;

	String textSockH;
	String userName;

	@Override
	public boolean update(String strPacket) {
		String[] items = strPacket.split("\b");
		commandID = items[0];
		textSockH  = items[1];			
		
		userName  = Utility.base64Decoding(items[2]);		
		return true;
	}
}
