/*
 * Reads FPS from field 1 as a string, with no numeric parsing; a missing field throws instead of
 * keeping the empty default.
 */
package com.selvevo.VideoOffice.Network;

class PacketSHGFPS extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 2;

    String FPS;

    public PacketSHGFPS()
    {
            FPS = "";
    }

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        FPS = items[1];			
        return true;
    }
}
