/*
 * Writes a CSCM record addressed from textSockH to destTSockH within roomNum, followed by x, y,
 * width and height, as backspace-separated items closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCSCM extends Packet {
    public static final int PACKET_ITEM_COUNT = 8;

    String roomNum;

    String textSockH;

    String destTSockH;

    /**
     * The four geometry values are held and sent as strings. makePacket does no formatting, so the
     * caller decides their text form.
     */
    String x;

    String y;

    String width;

    String height;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CSCM";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(destTSockH);
        packet.append("\b");
        packet.append(x);
        packet.append("\b");
        packet.append(y);
        packet.append("\b");
        packet.append(width);
        packet.append("\b");
        packet.append(height);
        packet.append("\t");
    }
}
