/*
 * Carries document-creation data as twelve fields in a fixed order: command id, RoomID, TSockH,
 * DocID, DocName, TotalPage, DocType, OwnerID, OwnerName, DocFilename, DocExt and TransMode.
 * makePacket writes the fields with backspace separators and ends them with a tab. update reads
 * the same positions, base64-decodes DocName and DocFilename, and parses DocID into nDocID.
 * tblPageInfo is a table of page-info packets keyed by long, created empty.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.util.LongSparseArray;

import com.selvevo.VideoOffice.Common.Utility;

// [공용] 최초 문서 생성
class PacketMDDIB extends WBPacket {
    public String MDDIB;
    public String RoomID;
    public String TSockH;
    public String DocID;
    public String DocName;
    public String TotalPage;
    public String DocType;
    public String OwnerID;
    public String OwnerName;
    public String DocFilename;
    public String DocExt;
    public String TransMode;

    /**
     * Starts empty; nothing in this class adds entries.
     */
    public LongSparseArray<PacketMDPI> tblPageInfo;

    public PacketMDDIB() {
        MDDIB = "MDDIB";
        RoomID      = "";
        TSockH      = "";
        DocID       = "";
        DocName     = "";
        TotalPage   = "";
        DocType     = "";
        OwnerID     = "";
        OwnerName   = "";
        DocFilename = "";
        DocExt      = "";
        TransMode   = "";

        tblPageInfo = new LongSparseArray<PacketMDPI>();
    }

    @Override
    public void makePacket(StringBuffer sb) {
        // The fixed command value is copied into commandID so the outgoing first field is always
        // MDDIB's value.
        commandID   = MDDIB;

        sb.append(commandID);
        sb.append("\b");
        sb.append(RoomID);
        sb.append("\b");
        sb.append(TSockH);
        sb.append("\b");
        sb.append(DocID);
        sb.append("\b");
        // DocName and DocFilename are appended exactly as held, while update base64-decodes the
        // same positions on the way in.
        sb.append(DocName);
        sb.append("\b");
        sb.append(TotalPage);
        sb.append("\b");
        sb.append(DocType);
        sb.append("\b");
        sb.append(OwnerID);
        sb.append("\b");
        sb.append(OwnerName);
        sb.append("\b");
        sb.append(DocFilename);
        sb.append("\b");
        sb.append(DocExt);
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
            // Tokens 4 and 9 are base64-decoded; all the other fields are stored as raw strings.
            DocName     = Utility.base64Decoding( tokens[4] );
            TotalPage   = tokens[5];
            DocType     = tokens[6];
            OwnerID     = tokens[7];
            OwnerName   = tokens[8];
            DocFilename = Utility.base64Decoding( tokens[9] );
            DocExt      = tokens[10];
            TransMode   = tokens[11];
            // Parsed last, so if any earlier token is missing the exception skips this line and
            // nDocID keeps its previous value.
            nDocID      = Utility.parseLong( DocID );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
