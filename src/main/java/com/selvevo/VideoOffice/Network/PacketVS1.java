/*
 * Serializes the command ID VS1 and a socket handle, separated by a backspace and ended by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketVS1 extends Packet
{
	public static final int PACKET_ITEM_COUNT = 2;

	String textSockH = null;					// 01: VideoSockH

	public PacketVS1()
	{
	}

	/**
	 * The first parameter is ignored. Set textSockH first, or StringBuffer appends the text
	 * "null".
	 */
	public void makePacket(Packet _pS, StringBuffer sb)
	{
		commandID = "VS1";

		sb.append(commandID);//00: 명령 ID
		sb.append("\b");
		sb.append(textSockH);//01: VideoSockH
		sb.append("\t");
	}
}
