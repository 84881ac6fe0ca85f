/*
 * Builds a DELFLE request of RoomNum, FileIndex and FileName after the command ID, each behind a
 * backspace and ending with a tab. The fields are public and start empty.
 */
package com.selvevo.VideoOffice.Network;

/**
 * Document file delete request
 */
class PacketDELFLE extends Packet {

    public String RoomNum;

    public String FileIndex;

    /**
     * Appended as given; makePacket applies no encoding to it.
     */
    public String FileName;

    public PacketDELFLE() {
        RoomNum = "";
        FileIndex = "";
        FileName = "";
    }

    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "DELFLE";
        packet.append(commandID);
        packet.append("\b");
        packet.append(RoomNum);
        packet.append("\b");
        packet.append(FileIndex);
        packet.append("\b");
        packet.append(FileName);
        packet.append("\t");
    }

}
