/*
 * Parses an incoming document-state message whose fields are separated by backspace characters:
 * command id, TSockH, PageNum and PageMax, all kept as raw strings.
 */
package com.selvevo.VideoOffice.Whiteboard;

// [공용] 문서상태 설정
class PacketDOCST extends WBPacket {
    public String TSockH;
    public String PageNum;
    public String PageMax;

    public PacketDOCST() {
        TSockH = "";
        PageNum = "";
        PageMax = "";
    }

    @Override
    public boolean update(String message) {
        try {
            String[] tokens = message.split("\b");
            commandID = tokens[0];
            TSockH = tokens[1];
            PageNum = tokens[2];
            // PageMax is read from the token after PageNum.
            PageMax = tokens[3];
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when tokens are missing. For "DOCST\bA\b3", tokens[3] throws, so
        // PageMax keeps its previous value.
        return true;
    }
}
