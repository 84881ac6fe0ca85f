/*
 * Builds the CCA message: the command ID followed by thirteen fields, userID through userTypeCode,
 * in declaration order. Every field starts as an empty string, so a field never set still yields
 * its separator and keeps the later fields in their positions.
 */
package com.selvevo.VideoOffice.Network;

class PacketCCA extends Packet{

	
	/**
	 * Fourteen items: command ID plus the thirteen fields, matching the append sequence in
	 * makePacket.
	 */
	public static final int PACKET_ITEM_COUNT = 14;
	
	//필드 1
	String userID = "";
	//필드 2
	String userName = "";
	//필드 3
	String userPos = "";
	//필드 4
	String compIndex = "";
	//필드 5
	String userLevel = "";
	//필드 6
	String userIP = "";
	//필드 7
	String userSubnetMask = "";
	//필드 8
	String version = "";
	//필드 9
	String micVol = "";
	//필드 10
	String spkVol = "";
	//필드 11
	String videoQty = "";
	//필드 12
	String webID = "";
	//필드 13
	String userTypeCode = "";
	

	
	/**
	 * Appends thirteen separator-value pairs after the ID and then the tab, so the output holds
	 * exactly thirteen backspaces whatever the field values, unless a value itself contains one.
	 */
	public void makePacket(Packet inPacket, StringBuffer outMsg){
		
		commandID = Packet.voCmdID_CCA;
		
		//조립파트..
		outMsg.append(commandID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userName);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userPos);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(compIndex);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userLevel);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userIP);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userSubnetMask);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(version);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(micVol);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(spkVol);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(videoQty);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(webID);
		outMsg.append(Packet.END_OF_FIELD_STR);
		outMsg.append(userTypeCode);
		outMsg.append(Packet.END_OF_HEADER_STR);
		return;
	}

}
