/*
 * Reads errorCode from field 1 of a backspace-separated packet; a successful update replaces the
 * constructor's empty default, and a missing field throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSNN extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 2;

    String errorCode;

    public PacketSNN()
    {
        errorCode = "";
    }

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        errorCode = items[1];
        return true;
    }
}
