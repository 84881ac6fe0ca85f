/*
 * Writes a CREQHANG record with roomNum then textSockH, backspace-separated after the command ID
 * and ended by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCREQHANG extends Packet {
    /**
     * The command ID plus the two fields.
     */
    public static final int PACKET_ITEM_COUNT = 3;

    String roomNum;

    String textSockH;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CREQHANG";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\t");
    }
}
