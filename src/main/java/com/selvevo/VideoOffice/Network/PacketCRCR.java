/*
 * Writes a CRCR record with roomNum, then the sel name and TSockH, then the req user name and
 * TSockH, each behind a backspace and closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRCR extends Packet {
    /**
     * The command ID plus five fields. No constructor assigns them, so unset fields are null.
     */
    public static final int PACKET_ITEM_COUNT = 6;

    String roomNum;

    String selName;

    String selTSockH;

    String reqUserName;

    String reqTSockH;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CRCR";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(selName);
        packet.append("\b");
        packet.append(selTSockH);
        packet.append("\b");
        packet.append(reqUserName);
        packet.append("\b");
        packet.append(reqTSockH);
        packet.append("\t");
    }
}
