/*
 * Builds and parses a six-field message between two users. makePacket writes outgoing text from
 * the fields, and update fills the fields from incoming text in the same order. Of all the fields,
 * only update passes privateMsg through Utility.base64Decoding.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSNS extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 6;

    String fromUserTSockH;
    String fromUserName;
    String toUserTSockH;
    String toUserName;
    String privateMsg;
    
    public PacketSNS()
    {
        fromUserTSockH = "";
        fromUserName = "";
        toUserTSockH = "";
        toUserName = "";
        privateMsg = "";
    }

    @Override
    public void makePacket(Packet packet, StringBuffer sendBuf) 
    {
        // Sets commandID before appending it, then joins the five fields with backspaces and ends
        // with a tab; fields A, B, C, D, hi give SNS, A, B, C, D, hi separated by backspaces,
        // followed by a tab. A field containing a backspace shifts the later positions when
        // parsed.
        commandID = "SNS";
        sendBuf.append(commandID);
        sendBuf.append("\b");

        sendBuf.append(fromUserTSockH);
        sendBuf.append("\b");
        sendBuf.append(fromUserName);
        sendBuf.append("\b");
        sendBuf.append(toUserTSockH);
        sendBuf.append("\b");
        sendBuf.append(toUserName);
        sendBuf.append("\b");
        sendBuf.append(privateMsg);
        sendBuf.append("\t");
    }

    @Override
    public boolean update(String strPacket) 
    {
        // Reads indexes 1 to 5 in the order makePacket writes them.
        String[] items = strPacket.split("\b");
        commandID = items[0];
        fromUserTSockH = items[1];
        fromUserName = items[2];
        toUserTSockH = items[3];
        toUserName = items[4];
        privateMsg = Utility.base64Decoding(items[5]);	
        return true;
    }
}
