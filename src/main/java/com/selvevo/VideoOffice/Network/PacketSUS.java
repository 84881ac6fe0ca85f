/*
 * Parses a packet that holds only a command ID, read from its first backspace-separated field.
 */
package com.selvevo.VideoOffice.Network;

class PacketSUS extends Packet
{
	public static final int	PACKET_ITEM_COUNT 	= 1;

	public PacketSUS()
	{
	}

	public boolean	update(String NetData)
	{
		String[] token = NetData.split("\b");
					
		commandID = token[0];
		
		return true;
	}
}
