/*
 * Parses an eight-field room record. The title at field 2 and roomCap at field 6 pass through
 * Utility.base64Decoding; the counts, password and compIndex stay as received strings.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRG extends Packet 
{
    public final static int PACKET_ITEM_COUNT = 8;

    String roomNumber;
    String roomTitle;
    String curPerson;
    String maxPerson;
    String password;
    String roomCap;
    String compIndex;
	
    /**
     * The empty defaults last until an update assigns all seven fields; a short packet throws
     * partway, replacing the earlier fields and leaving the later ones unchanged.
     */
    public PacketSRG() 
    {
        roomNumber = "";
        roomTitle = "";
        curPerson = "";
        maxPerson = "";
        password = "";
        roomCap = "";
        compIndex = "";
    }

    @Override
    public boolean update(String strPacket) 
    {
        String[] items = strPacket.split("\b");
        commandID = items[0];
        roomNumber = items[1];
        roomTitle = Utility.base64Decoding(items[2]);
        curPerson = items[3];
        maxPerson = items[4];
        password = items[5];
        roomCap = Utility.base64Decoding(items[6]);
        compIndex = items[7];

        return true;
    }
}
