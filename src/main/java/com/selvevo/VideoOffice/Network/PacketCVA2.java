/*
 * Writes a CVA2 record of roomNum, srcTSockH and destVideoIndex after the command ID, separated by
 * backspaces and closed by a tab. Unset fields go out as the text null.
 */
package com.selvevo.VideoOffice.Network;

class PacketCVA2 extends Packet {
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;

    String srcTSockH;

    String destVideoIndex;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CVA2";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(srcTSockH);
        packet.append("\b");
        packet.append(destVideoIndex);
        packet.append("\t");
    }
}
