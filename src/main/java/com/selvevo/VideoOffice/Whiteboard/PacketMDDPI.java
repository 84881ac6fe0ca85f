/*
 * Builds and parses a page-information request with five fields: command id, RoomID, TSockH, DocID
 * and PageID, separated by backspace characters. makePacket ends them with a tab, and update also
 * parses DocID and PageID into nDocID and nPageID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

// [공용] 페이지 정보 요청
class PacketMDDPI extends WBPacket {
    /**
     * Despite its name, this field holds "MDDPI", the command makePacket writes first.
     */
    public String MDDDI;
    public String RoomID;
    public String TSockH;
    public String DocID;
    public String PageID;

    public PacketMDDPI() {
        MDDDI = "MDDPI";
        RoomID = "";
        TSockH = "";
        DocID = "";
        PageID = "";
    }

    @Override
    public void makePacket(StringBuffer sb) {
        commandID = MDDDI;

        sb.append(commandID);
        sb.append("\b");
        sb.append(RoomID);
        sb.append("\b");
        sb.append(TSockH);
        sb.append("\b");
        sb.append(DocID);
        sb.append("\b");
        sb.append(PageID);
        sb.append("\t");
    }

    @Override
    public boolean update(String message) {
        try {
            String[] tokens = message.split("\b");
            commandID = tokens[0];
            RoomID = tokens[1];
            TSockH = tokens[2];
            DocID = tokens[3];
            PageID = tokens[4];
            nDocID = Utility.parseLong( DocID );
            // Both numeric ids are set only after every token was read; a missing token leaves
            // them unchanged.
            nPageID = Utility.parseLong( PageID );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
