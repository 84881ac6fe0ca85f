/*
 * Parses a five-field, backspace-separated packet. Only the title at field 2 passes through
 * Utility.base64Decoding; roomNumber, roomID and currentPerson stay as received strings.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSER extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 5;

    String roomNumber;
    String roomTitle;
    String roomID;
    String currentPerson;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNumber = items[1];
        roomTitle = Utility.base64Decoding(items[2]);
        roomID = items[3];
        currentPerson = items[4];
        return true;
    }
}
