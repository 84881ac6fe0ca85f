/*
 * Reads the user name first (field 1, through Utility.base64Decoding), then the socket handle at
 * field 2 and retCode at field 3, which is not the declaration order.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRET extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 4;

    String userTSockH;
    String userName;
    String retCode;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        userName = Utility.base64Decoding(items[1]);
        userTSockH = items[2];	
        retCode = items[3];
        return true;
    }
}
