/*
 * Appends a fixed command word followed by a tab to the given command buffer.
 */
package com.selvevo.VideoOffice.Network;

class PacketPING {
	private String commandID = "";
	
	public void makePacket(Packet pkt, StringBuffer pktCommand) {
		commandID = "Garbage" ;
		pktCommand.append(commandID);
		pktCommand.append("\t");
	}
}
