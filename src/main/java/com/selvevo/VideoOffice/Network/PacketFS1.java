/*
 * Writes an FS1 record: the command ID, a backspace, textSockH and a closing tab, two items in
 * all.
 */
package com.selvevo.VideoOffice.Network;

class PacketFS1 extends Packet {
    public static final int PACKET_ITEM_COUNT = 2;

    String textSockH;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "FS1";
        packet.append(commandID);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\t");
    }
}
