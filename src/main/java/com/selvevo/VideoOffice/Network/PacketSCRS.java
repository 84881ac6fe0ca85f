/*
 * Copies fields 1 to 3 of a backspace-separated packet into roomNum, textSockH and right, kept as
 * strings; a short packet throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSCRS extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;
    String textSockH;
    String right;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNum = items[1];
        textSockH = items[2];
        right = items[3];
        return true;
    }
}
