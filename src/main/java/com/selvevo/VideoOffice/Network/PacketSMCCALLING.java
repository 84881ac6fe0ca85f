/*
 * Reads a three-field packet in which the socket handle comes first: field 1 goes to textSockH and
 * field 2 to roomNum.
 */
package com.selvevo.VideoOffice.Network;

class PacketSMCCALLING extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 3;

    String roomNum;
    String textSockH;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];			
        textSockH  = items[1];						
        roomNum  = items[2];	    
        return true;
    }
}
