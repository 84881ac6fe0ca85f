/*
 * Builds the CALIVE2 message from TSockH, RandomNum, SendTime and DelayTime in that order. All
 * four start as empty strings, so unset ones give empty slots, e.g. with only TSockH "3":
 * CALIVE2\b3\b\b\b\t.
 */
package com.selvevo.VideoOffice.Network;

class PacketCALIVE2 extends Packet{
	
	//필드 1
	public String TSockH = "";
	//필드 2
	public String RandomNum = "";
	//필드 3
	public String SendTime = "";
	//필드 4
	public String DelayTime= "";


	
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CALIVE2;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(TSockH);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(RandomNum);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(SendTime);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(DelayTime);
		outMsg.append(Packet.END_OF_HEADER_STR);
		
		return;
	}
}
