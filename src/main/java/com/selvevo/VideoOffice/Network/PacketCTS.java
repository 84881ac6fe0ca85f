/*
 * Writes a CTS text message record: compIndex, roomNum, textSockH and myName, then textColor,
 * textBold and textItalic, then msg. Each is behind a backspace and the record is closed by a tab.
 */
package com.selvevo.VideoOffice.Network;

class PacketCTS extends Packet {
    public static final int PACKET_ITEM_COUNT = 9;

    String compIndex;

    String roomNum;

    String textSockH;

    String myName;

    String textColor;

    String textBold;

    String textItalic;

    String msg;

    /**
     * The style fields start at "000000", "0" and "0" rather than empty, so a message with no
     * style set still sends these values.
     */
    public PacketCTS() {
        compIndex = "";
        roomNum = "";
        textSockH = "";
        myName = "";
        textColor = "000000";
        textBold = "0";
        textItalic = "0";
        msg = "";
    }

    /**
     * msg goes last. A backspace inside it would add an item for a reader that splits on
     * backspaces, and a tab inside it would end the record early.
     */
    @Override
    public void makePacket(Packet pkg, StringBuffer packet) {
        commandID = "CTS";
        packet.append(commandID);
        packet.append("\b");
        packet.append(compIndex);
        packet.append("\b");
        packet.append(roomNum);
        packet.append("\b");
        packet.append(textSockH);
        packet.append("\b");
        packet.append(myName);
        packet.append("\b");
        packet.append(textColor);
        packet.append("\b");
        packet.append(textBold);
        packet.append("\b");
        packet.append(textItalic);
        packet.append("\b");
        packet.append(msg);
        packet.append("\t");
    }
}
