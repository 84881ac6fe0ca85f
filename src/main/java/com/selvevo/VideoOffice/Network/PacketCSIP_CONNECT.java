/*
 * Writes a CSIP_CONNECT record with textSockH, roomNum, sipAddr and rcverTSockH after the command
 * ID, separated by backspaces and ended by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSIP_CONNECT extends Packet {
    public static final int PACKET_ITEM_COUNT = 5;

    String textSockH;

    String roomNum;

    String rcverTSockH;

    String sipAddr;

    /**
     * sipAddr is appended before rcverTSockH, the reverse of their declaration order. Readers take
     * items by position.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CSIP_CONNECT";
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
