/*
 * Carries a document-conversion event as seven fields: command id, RoomID, TSockH, DocID, DocName,
 * Cancel and TransMode, separated by backspace characters. makePacket ends the fields with a tab.
 * update base64-decodes DocName and parses DocID into nDocID.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

// [공용] 문서변환 이벤트
class PacketMDDIE extends WBPacket {
    public String MDDIE;
    public String RoomID;
    public String TSockH;
    public String DocID;
    public String DocName;
    public String Cancel;
    public String TransMode;

    public PacketMDDIE() {
        MDDIE        = "MDDIE";
        RoomID      = "";
        TSockH      = "";
        DocID       = "";
        DocName     = "";
        Cancel      = "";
        TransMode   = "";

    }

    @Override
    public void makePacket(StringBuffer sb) {
        // The fixed command value is copied into commandID before writing, so the first field is
        // always MDDIE's value.
        commandID   = MDDIE;

        sb.append(commandID);
        sb.append("\b");
        sb.append(RoomID);
        sb.append("\b");
        sb.append(TSockH);
        sb.append("\b");
        sb.append(DocID);
        sb.append("\b");
        // DocName is written as held, whereas update base64-decodes token 4.
        sb.append(DocName);
        sb.append("\b");
        sb.append(Cancel);
        sb.append("\b");
        sb.append(TransMode);
        sb.append("\t");
    }

    @Override
    public boolean update(String message) {
        try {
            String[] tokens = message.split("\b");
            commandID   = tokens[0];
            RoomID      = tokens[1];
            TSockH      = tokens[2];
            DocID       = tokens[3];
            DocName     = Utility.base64Decoding( tokens[4] );
            Cancel      = tokens[5];
            TransMode   = tokens[6];
            // Reached only when all seven tokens exist; otherwise nDocID keeps its previous value.
            nDocID      = Utility.parseLong( DocID );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
