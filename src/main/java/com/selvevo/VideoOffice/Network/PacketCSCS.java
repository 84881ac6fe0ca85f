/*
 * Writes a CSCS record of compIndex, roomNum, textSockH and userName after the command ID,
 * separated by backspaces and closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSCS extends Packet {
    public static final int PACKET_ITEM_COUNT = 5;

    String compIndex;

    String roomNum;

    String textSockH;

    String userName;

    /**
     * The layout matches PacketCSCN and PacketCSCO; only the command ID tells a reader which one
     * arrived.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CSCS";
        packet.append(commandID);
        packet.append("\b");
        packet.append(compIndex);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(userName);
        packet.append("\t");
    }
}
