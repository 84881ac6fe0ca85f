/*
 * Field 1 is textSockH and field 2 is roomNum, the reverse of their declaration order; update
 * returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSMCCONN extends Packet 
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
        roomNum = items[2];			
        return true;
    }
}
