/*
 * Reads textSockH from field 1 and roomNum from field 2, in that order, and returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSMCDISCONN extends Packet {
    public static final int PACKET_ITEM_COUNT = 3;

    String roomNum;
    String textSockH;

    @Override
    public boolean update(String strPacket) {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        textSockH = items[1];
        roomNum = items[2];

        return true;
    }
}
