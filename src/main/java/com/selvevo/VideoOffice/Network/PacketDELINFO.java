/*
 * Parses an incoming DELINFO record by splitting on backspaces. Item 0 is the command ID, item 1
 * the file index, and item 2 a name passed through Utility.base64Decoding.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Document file delete inform
 */
class PacketDELINFO extends Packet {

    public String FileIndex;

    public String FileName;

    public PacketDELINFO() {
        FileIndex = "";
        FileName = "";
    }

    @Override
    public boolean update(String packet) {
        // Any failure, such as fewer than three items, is printed and swallowed. Fields assigned
        // before it keep their new values, and true is still returned.
        try {
            String[] item = packet.split("\b");
            this.commandID = item[0];
            this.FileIndex = item[1];
            this.FileName = Utility.base64Decoding(item[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
