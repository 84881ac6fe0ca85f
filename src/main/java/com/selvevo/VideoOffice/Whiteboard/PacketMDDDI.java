/*
 * Builds and parses a message with four fields: command id, RoomID, TSockH and DocID. makePacket
 * joins them with backspace characters and ends them with a tab, and update splits on backspace
 * and also turns DocID into the numeric nDocID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

// [공용] 문서삭제
class PacketMDDDI extends WBPacket {
    public String MDDDI;
    public String RoomID;
    public String TSockH;
    public String DocID;

    public PacketMDDDI() {
        MDDDI = "MDDDI";
        RoomID = "";
        TSockH = "";
        DocID = "";
    }

    @Override
    public void makePacket(StringBuffer sb) {
        // commandID is set from the fixed MDDDI value before writing, so an outgoing packet always
        // starts with that command.
        commandID = MDDDI;

        sb.append(commandID);
        sb.append("\b");
        sb.append(RoomID);
        sb.append("\b");
        sb.append(TSockH);
        sb.append("\b");
        sb.append(DocID);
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
            // Parsed last, so a message with missing tokens leaves nDocID at its previous value.
            nDocID = Utility.parseLong( DocID );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
