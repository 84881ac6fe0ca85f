/*
 * Writes a CREQCALL record carrying textSockH, roomNum, hookNum, prefix, internationalCode and
 * phoneNumber, backspace-separated after the command ID and ended by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCREQCALL extends Packet {
    public static final int PACKET_ITEM_COUNT = 7;

    String textSockH;

    String roomNum;

    String hookNum;

    String prefix;

    String internationalCode;

    String phoneNumber;

    /**
     * prefix, internationalCode and phoneNumber each take their own position, so an empty part
     * still leaves its slot between two backspaces.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CREQCALL";
        packet.append(commandID);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(hookNum);
        packet.append("\b");
        packet.append(prefix);
        packet.append("\b");
        packet.append(internationalCode);
        packet.append("\b");
        packet.append(phoneNumber);
        packet.append("\t");
    }
}
