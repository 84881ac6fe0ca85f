/*
 * Parses a sender's text socket handle and its X and Y scroll coordinates, all kept as unparsed
 * strings.
 */
package com.selvevo.VideoOffice.Network;

class PacketSWSP extends Packet
{
	public static final int	PACKET_ITEM_COUNT 		= 4;

	String textSockH = null;				// 01: 송신자의 TextSockH (SWT)
	String scrollX = null;					// 02: 스크롤 좌표 X
	String scrollY = null;					// 03: 스크롤 좌표 Y

	public PacketSWSP()
	{
	}
	
	public boolean	update(String NetData)
	{
		// Needs four fields, with the command ID at index 0. Fewer throws
		// ArrayIndexOutOfBoundsException.
		String[] token = NetData.split("\b");
					
		commandID = token[0];
		textSockH = token[1];
		scrollX = token[2];
		scrollY = token[3];
		
		return true;
	}
}
