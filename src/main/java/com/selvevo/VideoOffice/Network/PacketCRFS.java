/*
 * Writes a CRFS record of roomNum then textSockH after the command ID, separated by backspaces and
 * closed by a tab. The constant counts all three items.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRFS extends Packet {
    public static final int PACKET_ITEM_COUNT = 3;

    String roomNum;

    String textSockH;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CRFS";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\t");
    }
}
