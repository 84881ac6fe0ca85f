/*
 * Writes only the Garbage command ID followed by a tab, with no separator or fields, so the item
 * count is one.
 */
package com.selvevo.VideoOffice.Network;

class PacketGARBAGE extends Packet {
    public static final int PACKET_ITEM_COUNT = 1;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "Garbage";
        packet.append(commandID);
        packet.append("\t");
    }
}
