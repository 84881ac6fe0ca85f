/*
 * Writes a CPC record of the sender's and receiver's TSockH and name, backspace-separated after
 * the command ID and closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCPC extends Packet {
    public static final int PACKET_ITEM_COUNT = 5;

    String senderTSockH;

    String senderName;

    String rcverTSockH;

    String rcverName;

    /**
     * Empty defaults mean an unset field goes out as an empty item, so all five positions are
     * kept.
     */
    public PacketCPC() {
        senderTSockH = "";
        senderName = "";
        rcverTSockH = "";
        rcverName = "";
    }

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CPC";
        packet.append(commandID);
        packet.append("\b");
        packet.append(senderTSockH);
        packet.append("\b");
        packet.append(senderName);
        packet.append("\b");
        packet.append(rcverTSockH);
        packet.append("\b");
        packet.append(rcverName);
        packet.append("\t");
    }
}
