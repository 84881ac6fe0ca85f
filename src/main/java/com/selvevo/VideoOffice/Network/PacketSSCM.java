/*
 * Parses an eight-field packet into a room number, two socket handles and a rectangle given as x,
 * y, width and height strings, with no numeric parsing or range check.
 */
package com.selvevo.VideoOffice.Network;

class PacketSSCM extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 8;

    String roomNum;
    String textSockH;
    String camUserTSockH;
    String x;
    String y;
    String width;
    String height;
	
    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        // Index 1 holds the room number, index 2 the socket handle.
        roomNum = items[1];
        textSockH = items[2];
        camUserTSockH = items[3];
        x = items[4];
        y = items[5];
        width = items[6];
        height = items[7];
        return true;
    }
}
