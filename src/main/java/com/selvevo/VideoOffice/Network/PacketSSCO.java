/*
 * Parses six fields in the order compIndex, roomNum, textSockH, userName, audioIndex, all kept as
 * received strings; update returns true, and a short packet throws.
 */
package com.selvevo.VideoOffice.Network;

class PacketSSCO extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 6;

    String compIndex;
    String roomNum;
    String textSockH;
    String userName;
    String audioIndex;

    @Override
    public boolean update(String strPacket)
    {            
        String[] items = strPacket.split("\b");

        commandID = items[0];
        compIndex = items[1];
        roomNum = items[2];
        textSockH = items[3];
        userName = items[4];
        audioIndex = items[5];
        
        return true;
    }
}
