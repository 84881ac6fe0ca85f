/*
 * Parses a message holding a command id and a single TotalPage field, which is kept as an unparsed
 * string.
 */
package com.selvevo.VideoOffice.Whiteboard;

// 공유-화이트보드 활성화
class PacketMDADPS extends WBPacket {
    public String TotalPage;

    public PacketMDADPS() {
        TotalPage = "";
    }

    @Override
    public boolean update(String message) {
        try {
            String[] tokens = message.split("\b");
            commandID = tokens[0];
            // A missing second token is only logged; TotalPage keeps its previous value, and
            // update still returns true.
            TotalPage = tokens[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
