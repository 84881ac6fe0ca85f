/*
 * Parses a six-field reply holding sender and receiver pairs and a result code. The names at
 * fields 2 and 4 pass through Utility.base64Decoding; the handles and resultCode stay as received.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSPCR extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 6;

    String senderTSockH;
    String senderName;
    String rcverTSockH;
    String rcverName;
    String resultCode;

    public PacketSPCR()
    {
        senderTSockH = "";
        senderName = "";
        rcverTSockH = "";
        rcverName = "";
        resultCode = "";
    }

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        senderTSockH = items[1];
        senderName = Utility.base64Decoding(items[2]);			
        rcverTSockH = items[3];
        rcverName = Utility.base64Decoding(items[4]);			
        // resultCode is kept as text; no numeric check happens here.
        resultCode = items[5];
        return true;
    }	
}
