/*
 * Splits a four-field packet on backspace and copies fields 1 to 3 into textSockH, externalIP and
 * p2pUsed as raw strings, with no parsing; update returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSCO extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 4;

    String textSockH;
    String externalIP;
    String p2pUsed;

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        textSockH = items[1];
        externalIP = items[2];
        p2pUsed = items[3];
        return true;
    }
}
