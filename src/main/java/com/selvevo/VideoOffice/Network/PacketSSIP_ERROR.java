/*
 * Parses six fields, with textSockH before roomNum, then sipAddr, rcverTSockH and errorCode, all
 * stored as received strings; a short packet throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSSIP_ERROR extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 6;

    String textSockH;
    String roomNum;
    String sipAddr;
    String rcverTSockH;
    String errorCode;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        textSockH = items[1];
        roomNum = items[2];
        sipAddr = items[3];
        rcverTSockH = items[4];
        errorCode = items[5];	
        return true;
    }
}
