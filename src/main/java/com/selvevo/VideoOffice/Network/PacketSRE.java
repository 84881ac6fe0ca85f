/*
 * Reads only the command ID; any later fields are ignored, and update returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSRE extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 1;

    @Override
    public boolean update(String strPacket) {
        String[] items = strPacket.split("\b");
        commandID = items[0];				
        return true;
    }
}
