/*
 * Writes a CWS record of roomNum, textSockH, wbState and videoMode after the command ID, separated
 * by backspaces and closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCWS extends Packet {
    /**
     * The command ID plus four fields.
     */
    public static final int PACKET_ITEM_COUNT = 5;

    String roomNum;

    String textSockH;

    String wbState;

    String videoMode;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CWS";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(wbState);
        packet.append("\b");
        packet.append(videoMode);
        packet.append("\t");
    }
}
