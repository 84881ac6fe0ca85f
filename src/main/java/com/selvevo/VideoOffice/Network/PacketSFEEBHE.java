/*
 * Reads roomNum and userLevel from fields 1 and 2 of a backspace-separated packet and returns
 * true; fewer than three items throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSFEEBHE extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 3;
    String roomNum;
    String userLevel;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNum = items[1];
        userLevel = items[2];
        return true;
    }
}
