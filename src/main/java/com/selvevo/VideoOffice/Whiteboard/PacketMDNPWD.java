/*
 * Parses a previous-page message into RoomID, TSockH, DocID and PageID, separated by backspace
 * characters, and also converts the two ids into nDocID and nPageID. The class only reads messages
 * and has no makePacket.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

// 공유-뒤로 페이지 요청
class PacketMDNPWD extends WBPacket
{
    public String	MDDIB;
    public String	RoomID;
    public String	TSockH;
    public String	DocID;
    public String	PageID;

    public PacketMDNPWD()
    {
        MDDIB	= "MDNPWD";
        RoomID	= "";
        TSockH	= "";
        DocID	= "";
        PageID 	= "";
    }

    /**
     * Has the same signature as the base update, so it overrides it even without the annotation.
     */
    public boolean update( String message)
    {
        try {
            String[] tokens = message.split("\b");
            commandID	= tokens[0];
            RoomID		= tokens[1];
            TSockH		= tokens[2];
            DocID		= tokens[3];
            PageID		= tokens[4];
            // Reached only when all five tokens exist; otherwise both numeric ids keep their
            // previous values and true is still returned.
            nDocID   	= Utility.parseLong( DocID );
            nPageID		= Utility.parseLong( PageID );
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
