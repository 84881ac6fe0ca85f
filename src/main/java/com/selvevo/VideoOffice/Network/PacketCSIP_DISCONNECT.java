/*
 * Writes a CSIP_DISCONNECT record with the same layout as PacketCSIP_CONNECT: textSockH, roomNum,
 * sipAddr, rcverTSockH, separated by backspaces and ended by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSIP_DISCONNECT extends Packet {
    public static final int PACKET_ITEM_COUNT = 5;

    String textSockH;

    String roomNum;

    String rcverTSockH;

    String sipAddr;

    /**
     * sipAddr goes before rcverTSockH, matching the connect record's positions rather than the
     * field declarations.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CSIP_DISCONNECT";
        packet.append(commandID);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(sipAddr);
        packet.append("\b");
        packet.append(rcverTSockH);
        packet.append("\t");
    }
}
