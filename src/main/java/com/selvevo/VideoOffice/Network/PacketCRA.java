/*
 * Writes a CRA record of textSockH, userName, compIndex and userLevel after the command ID,
 * separated by backspaces and terminated by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCRA extends Packet {
    public static final int PACKET_ITEM_COUNT = 5;

    String textSockH;

    String userName;

    String compIndex;

    String userLevel;

    /**
     * Fields default to empty, so unset ones produce empty items rather than the text null.
     */
    public PacketCRA() {
        textSockH = "";
        userName = "";
        compIndex = "";
        userLevel = "";
    }

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CRA";
        packet.append(commandID);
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
