/*
 * Parses five fields in the order compIndex, roomNum, textSockH, userName; the user name at field
 * 4 passes through Utility.base64Decoding, and update returns true.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSSCS extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 5;

    String compIndex;
    String roomNum;
    String textSockH;
    String userName;

    @Override
    public boolean update(String strPacket) 
    {            
        String[] items = strPacket.split("\b");
        commandID = items[0];

        compIndex  = items[1];
        roomNum  = items[2];
        textSockH  = items[3];
        userName  = Utility.base64Decoding(items[4]);
        return true;
    }
}
