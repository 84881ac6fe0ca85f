package com.selvevo.VideoOffice.Network;

/**
 * Camera area packet: socket handles plus the x, y, width and height of the area as text.
 */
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
        // Index 1 holds the socket handle.
        textSockH = items[1];
        camUserTSockH = items[2];
        x = items[3];
        y = items[4];
        width = items[5];
        height = items[6];
        return true;
    }
}
