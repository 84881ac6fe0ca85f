/*
 * Parses a four-field, backspace-separated packet into roomNum, kickOutSocketID and
 * kickOutUserName, then returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSBU extends Packet 
{
    public static final int PACKET_ITEM_COUNT = 4;

    String roomNum;
    String kickOutSocketID;
    String kickOutUserName;
    
    @Override
    public boolean update(String strPacket) 
    {
        // A packet with fewer than four items throws ArrayIndexOutOfBoundsException at the reads
        // below.
        String[] items = strPacket.split("\b", -1);
        commandID = items[0];        
        roomNum = items[1];
        kickOutSocketID = items[2];
        // The negative split limit keeps an empty last field.
        kickOutUserName = items[3];        
        return true;
    }
}
