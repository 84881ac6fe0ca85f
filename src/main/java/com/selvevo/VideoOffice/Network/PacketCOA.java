/*
 * Writes a COA request into a caller-owned buffer as the command ID and six backspace-separated
 * fields, closed by a tab. No constructor assigns the fields, so an unset one is null and
 * StringBuffer appends it as the text null.
 */
package com.selvevo.VideoOffice.Network;

class PacketCOA extends Packet {
    public static final int PACKET_ITEM_COUNT = 7;

    String roomNum;

    String textSockH;

    String compIndex;

    String userName;

    String transferHostAuthorityMethod;

    String transferHostAuthorityDestUserTSocH;

    /**
     * The order sent is textSockH, compIndex, roomNum, not the order the fields are declared in.
     * Readers split items by position, so swapping these appends changes their meaning.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "COA";
        packet.append(commandID);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(compIndex);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(userName);
        packet.append("\b");
        packet.append(transferHostAuthorityMethod);
        packet.append("\b");
        packet.append(transferHostAuthorityDestUserTSocH);
        packet.append("\t");
    }
}
