/*
 * Writes a CRET record naming the requesting and target users by name and SockH, followed by
 * retCode, as backspace-separated items ending in a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRET extends Packet {
    public static final int PACKET_ITEM_COUNT = 6;

    String reqUserName;

    String reqUserSockH;

    String targetUserName;

    String targetUserSockH;

    /**
     * Sent last, as the sixth item after the command ID.
     */
    String retCode;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CRET";
        packet.append(commandID);
        packet.append("\b");
        packet.append(reqUserName);
        packet.append("\b");
        packet.append(reqUserSockH);
        packet.append("\b");
        packet.append(targetUserName);
        packet.append("\b");
        packet.append(targetUserSockH);
        packet.append("\b");
        packet.append(retCode);
        packet.append("\t");
    }
}
