/*
 * Writes a CREQDTMF record of textSockH, roomNum and phoneNumber after the command ID,
 * backspace-separated and tab-terminated. The fields have no defaults, so unset ones go out as the
 * text null.
 */
package com.selvevo.VideoOffice.Network;

class PacketCREQDTMF extends Packet {
    public static final int PACKET_ITEM_COUNT = 4;

    String textSockH;

    String roomNum;

    String phoneNumber;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CREQDTMF";
        packet.append(commandID);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(phoneNumber);
        packet.append("\t");
    }
}
