/*
 * Reads roomNum, textSockH and a user name from fields 1 to 3; only the user name passes through
 * Utility.base64Decoding, and update returns true.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRR extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;
    String textSockH;
    String userName;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNum = items[1];
        textSockH  = items[2];	
        userName = Utility.base64Decoding(items[3]);
        return true;
    }
}
