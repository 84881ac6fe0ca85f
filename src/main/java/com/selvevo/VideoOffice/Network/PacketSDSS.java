/*
 * Parses a five-field, backspace-separated packet. Only field 3, the user name, passes through
 * Utility.base64Decoding; roomNum, textSockH and mode are stored as received, and update returns
 * true.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSDSS extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 5;

    String roomNum;
    String textSockH;
    String userName;
    String mode;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNum = items[1];
        textSockH = items[2];
        userName = Utility.base64Decoding(items[3]);
        mode = items[4];
        return true;
    }		
}
