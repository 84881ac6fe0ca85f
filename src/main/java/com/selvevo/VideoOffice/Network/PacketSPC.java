/*
 * Parses sender and receiver pairs: fields 1 and 3 are socket handles kept as received, and fields
 * 2 and 4 are names passed through Utility.base64Decoding.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSPC extends Packet 
{
	public final static int PACKET_ITEM_COUNT = 7;

	String senderTSockH = "";
	String senderName = "";
	String rcverTSockH = "";
	String rcverName = "";

	@Override
	public boolean update(String strPacket) 
	{
		String[] items = strPacket.split("\b");
		commandID = items[0];
		senderTSockH = items[1];
		senderName = Utility.base64Decoding(items[2]);			
		rcverTSockH = items[3];
		rcverName = Utility.base64Decoding(items[4]);
		return true;
	}
}
