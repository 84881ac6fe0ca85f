/*
 * Writes the CRR command, ID and TSockH into sbuf, separated by 0x08 and ended by 0x09; commandID
 * is set before the command is appended.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCRR extends DSPacket {
    public String CRR   = "CRR";
    public String ID    = "";
    public String TSockH= "";

    @Override
    public void makePacket(StringBuffer sbuf) {
        this.commandID = CRR;
        sbuf.append(this.commandID); sbuf.append((char) 0x08);
        sbuf.append(ID            ); sbuf.append((char) 0x08);
        sbuf.append(TSockH        ); sbuf.append((char) 0x09);
    }
}
