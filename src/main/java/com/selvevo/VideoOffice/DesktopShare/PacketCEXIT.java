/*
 * Writes the CEXIT command, ID and TSockH into sbuf, separated by 0x08 and ended by 0x09; empty
 * fields give "CEXIT\b\b\t".
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCEXIT extends DSPacket {
    public String CEXIT = "CEXIT";
    public String ID    = "";
    public String TSockH= "";

    @Override
    public void makePacket(StringBuffer sbuf) {
        this.commandID = CEXIT;
        sbuf.append(this.commandID); sbuf.append((char) 0x08);
        sbuf.append(ID            ); sbuf.append((char) 0x08);
        sbuf.append(TSockH        ); sbuf.append((char) 0x09);
    }
}
