/*
 * Serializes the command ID WS1 and a text socket handle, separated by a backspace and terminated
 * by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketWS1 extends Packet
{
	public static final int	PACKET_ITEM_COUNT 	= 2;
	
	String textSockH = null;							// 01: TextSockH

	public PacketWS1()
	{
	}
	
	/**
	 * The packet argument is unused. textSockH must be set first, or the literal "null" is
	 * written.
	 */
	public void makePacket(Packet _pS, StringBuffer sb)
	{
		commandID = "WS1";
		
		sb.append(commandID);									// 00:	명령 ID
		sb.append("\b");
		sb.append(textSockH);									// 01:	TextSockH
		sb.append("\t");
	}
}
