/*
 * Parses a packet of six to eleven items. The first six are required, and only the user name
 * passes through Utility.base64Decoding; fields 6 to 10 are optional.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSIA extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 11;

    String roomNum;
    String textSockH;
    String userName;
    String n1orN2;
    String url;
    String flag;
    String targetFrameName;
    String postData;
    String headers;
    String rcvUrlBool;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");;
        commandID = items[0];
        roomNum = items[1];
        textSockH = items[2];
        userName = Utility.base64Decoding(items[3]);	
        n1orN2 = items[4];
        url = items[5];
        // Each optional field falls back to "" when absent; for example, a seven-item packet sets
        // flag and leaves the other four empty. Trailing empty fields are dropped by split, so
        // they get the same fallback.
        flag = (items.length > 6) ? items[6] : "";
        targetFrameName = (items.length > 7) ? items[7] : "";
        postData = (items.length > 8) ? items[8] : "";
        headers  = (items.length > 9) ? items[9] : "";	
        rcvUrlBool = (items.length > 10) ? items[10] : "";
       
        return true;
    }
}
