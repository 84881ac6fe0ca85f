/*
 * Reads commandID and errorCode from a two-field, backspace-separated packet.
 */
package com.selvevo.VideoOffice.Network;

class PacketSCN extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 2;

    String errorCode;

    @Override
    public boolean update(String strPacket) 
    {
        // With no limit, split drops trailing empty fields, so "SCN" plus one backspace gives one
        // item and items[1] throws.
        String[] items = strPacket.split("\b");
        commandID = items[0];
        errorCode = items[1];
        return true;
    }
}
