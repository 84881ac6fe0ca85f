/*
 * Splits the packet on backspace into commandID and roomNum and returns true; a missing second
 * field throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSCL extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 2;
    String roomNum;

    @Override
    public boolean update(String strPacket) {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNum = items[1];
        return true;
    }
}
