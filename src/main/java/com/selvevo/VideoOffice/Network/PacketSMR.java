/*
 * Parses a four-field packet into roomNumber, a title passed through Utility.base64Decoding, and
 * roomID; update returns true and a short packet throws.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSMR extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 4;
		
    String roomNumber;
    String roomTitle;
    String roomID;
    
    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNumber = items[1];
        roomTitle = Utility.base64Decoding(items[2]);
        roomID = items[3];
        return true;
    }
}
