/*
 * Writes a CUCCMIC record of RoomNum, CommanderID, CFGUserID and Volume after the command ID,
 * backspace-separated and tab-terminated.
 */
package com.selvevo.VideoOffice.Network;

/**
 * The fields are public and the class has no item-count constant. Five items are written in all.
 */
class PacketCUCCMIC extends Packet {

    public String RoomNum;

    public String CommanderID;

    public String CFGUserID;

    /**
     * Sent as given, with no range check.
     */
    public String Volume;

    public PacketCUCCMIC() {
        RoomNum = "";
        CommanderID = "";
        CFGUserID = "";
        Volume = "";
    }

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CUCCMIC";
        packet.append(commandID);
        packet.append("\b");
        packet.append(RoomNum);
        packet.append("\b");
        packet.append(CommanderID);
        packet.append("\b");
        packet.append(CFGUserID);
        packet.append("\b");
        packet.append(Volume);
        packet.append("\t");
    }
}
