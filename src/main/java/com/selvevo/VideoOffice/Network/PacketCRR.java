/*
 * Writes a CRR record of roomNum, textSockH and userName behind backspaces after the command ID,
 * ended by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRR extends Packet {
    /**
     * The command ID plus three fields.
     */
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;

    String textSockH;

    String userName;

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CRR";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(userName);
        packet.append("\t");
    }
}
