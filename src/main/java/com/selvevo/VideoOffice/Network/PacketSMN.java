/*
 * Reads commandID and errorCode from a two-field, backspace-separated packet and returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSMN extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 2;

    String errorCode;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        errorCode = items[1];
        return true;
    }
}
