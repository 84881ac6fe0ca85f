/*
 * Parses a four-field backspace-separated packet into a room number, a text socket handle and a
 * video mixer input channel, all kept as strings.
 */
package com.selvevo.VideoOffice.Network;

class PacketSVA2 extends Packet
{
	public static final int	PACKET_ITEM_COUNT 	= 4;

	String roomNum = null;							// 01: ROOMNUM
	String textSockH = null;						// 02: TextSockH
	String videoIndex = null;						// 03: Video Mixer 입력 채널

	public PacketSVA2()
	{
	}
	
	public boolean	update(String NetData)
	{
		// Fewer than four fields throws ArrayIndexOutOfBoundsException, since split drops trailing
		// empty fields.
		String[] token = NetData.split("\b");
					
		commandID = token[0];
		roomNum = token[1];
		textSockH = token[2];
		videoIndex = token[3];
		
		return true;
	}
}
