/*
 * Reads quality from field 1 as a string; a successful update replaces the constructor's empty
 * default, and a missing field throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSHGVQTY extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 2;

    String quality;

    public PacketSHGVQTY()
    {
        quality = "";
    }

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        quality = items[1];			
        return true;
    }
}
