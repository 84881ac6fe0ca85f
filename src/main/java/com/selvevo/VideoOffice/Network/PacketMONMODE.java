/*
 * Parses an incoming MONMODE record, split on backspaces, into the command ID, roomNum, textSockH
 * and monitorMode by position.
 */
package com.selvevo.VideoOffice.Network;

class PacketMONMODE extends Packet {
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;

    String textSockH;

    String monitorMode;

    public PacketMONMODE() {
        roomNum = "";
        textSockH = "";
        monitorMode = "";
    }

    /**
     * With fewer than four items the array access throws out of update; extra items are ignored.
     */
    @Override
    public boolean update(String packet) {
        String[] item;
        item = packet.split("\b");
        commandID = item[0];
        roomNum = item[1];
        textSockH = item[2];
        monitorMode = item[3];
        return true;
    }
}
