/*
 * Parses a next-page message into RoomID, TSockH, DocID and PageID strings. There is no makePacket
 * here, and update leaves nDocID and nPageID untouched.
 */
package com.selvevo.VideoOffice.Whiteboard;

// 공유-다음 페이지 요청
class PacketMDNPD extends WBPacket {
    /**
     * Holds "MDNPD", but update never reads it; commandID always comes from the incoming message.
     */
    public String MDDIB;
    public String RoomID;
    public String TSockH;
    public String DocID;
    public String PageID;

    public PacketMDNPD() {
        MDDIB   = "MDNPD";
        RoomID  = "";
        TSockH  = "";
        DocID   = "";
        PageID  = "";
    }

    @Override
    public boolean update(String message) {
        try {
            String[] tokens = message.split("\b");
            commandID   = tokens[0];
            RoomID      = tokens[1];
            TSockH      = tokens[2];
            DocID       = tokens[3];
            PageID      = tokens[4];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
