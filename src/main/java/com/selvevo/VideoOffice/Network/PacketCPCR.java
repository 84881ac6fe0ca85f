/*
 * Writes a CPCR reply carrying the same four sender and receiver fields as PacketCPC, plus
 * resultCode, compIndex, audioCount, right and videoMode. These are sent as ten
 * backspace-separated items ending in a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCPCR extends Packet {
    /**
     * Ten items: the command ID and nine fields, in the order makePacket appends them.
     */
    public static final int PACKET_ITEM_COUNT = 10;

    String senderTSockH;

    String senderName;

    String rcverTSockH;

    String rcverName;

    String resultCode;

    String compIndex;

    String audioCount;

    String right;

    String videoMode;

    /**
     * Every field starts empty, so a reply with only some fields set still keeps each value at its
     * fixed position. An empty item shows up as two adjacent backspaces.
     */
    public PacketCPCR() {
        senderTSockH = "";
        senderName = "";
        rcverTSockH = "";
        rcverName = "";
        resultCode = "";
        compIndex = "";
        audioCount = "";
        right = "";
        videoMode = "";
    }

    /**
     * A field value containing a backspace would add an item for a reader that splits on
     * backspaces, and one containing a tab would end the record early.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CPCR";
        packet.append(commandID);
        packet.append("\b");
        packet.append(senderTSockH);
        packet.append("\b");
        packet.append(senderName);
        packet.append("\b");
        packet.append(rcverTSockH);
        packet.append("\b");
        packet.append(rcverName);
        packet.append("\b");
        packet.append(resultCode);
        packet.append("\b");
        packet.append(compIndex);
        packet.append("\b");
        packet.append(audioCount);
        packet.append("\b");
        packet.append(right);
        packet.append("\b");
        packet.append(videoMode);
        packet.append("\t");
    }
}
