/*
 * Writes a CUA record of roomNum, textSockH, userName, compIndex and userLevel after the command
 * ID, separated by backspaces and closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCUA extends Packet {
    /**
     * Six items: the command ID and five fields.
     */
    public static final int PACKET_ITEM_COUNT = 6;

    String roomNum;

    String textSockH;

    String userName;

    String compIndex;

    String userLevel;

    /**
     * All fields start empty, so unset ones travel as empty items and positions stay fixed.
     */
    public PacketCUA() {
        roomNum = "";
        textSockH = "";
        userName = "";
        compIndex = "";
        userLevel = "";
    }

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CUA";
        packet.append(commandID);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(userName);
        packet.append("\b");
        packet.append(compIndex);
        packet.append("\b");
        packet.append(userLevel);
        packet.append("\t");
    }
}
