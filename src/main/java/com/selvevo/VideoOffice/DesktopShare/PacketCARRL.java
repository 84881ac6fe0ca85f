/*
 * Writes the CARRL command, ID and TSockH into sbuf, separated by 0x08 and ended by 0x09; ID "7"
 * and TSockH "3" give "CARRL\b7\b3\t".
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCARRL extends DSPacket {
    public String CARRL = "CARRL";
    public String ID    = "";
    public String TSockH= "";

    @Override
    public void makePacket(StringBuffer sbuf) {
        this.commandID = CARRL;
        sbuf.append(this.commandID); sbuf.append((char) 0x08);
        sbuf.append(ID            ); sbuf.append((char) 0x08);
        sbuf.append(TSockH        ); sbuf.append((char) 0x09);
    }
}
