/*
 * Parses a message that carries only a command id: the text before the first backspace is stored
 * in commandID, and any later fields are ignored.
 */
package com.selvevo.VideoOffice.Whiteboard;

// 공유-화이트보드 활성화 해제
class PacketMDADPE extends WBPacket {
    public PacketMDADPE() {
    }

    @Override
    public boolean update(String message) {
        try {
            String[] tokens = message.split("\b");
            commandID = tokens[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
