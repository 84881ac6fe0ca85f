/*
 * Holds one packet ring-buffer slot: a data array, its capacity nBuffSize, a size nSize, and its
 * own WBPacket header. Close drops the array and the header.
 */
package com.selvevo.VideoOffice.Whiteboard;

/**
 * 패킷버퍼 링버퍼에서 사용하는 아이템
 */
public class WBRingBufferItem {

    public byte[] data = null;
    public int    nBuffSize = 0;
    public int    nSize = 0;
    public WBPacket header = null;

    public WBRingBufferItem(int nSize)
    {
        data = new byte[nSize];
        nBuffSize = nSize;
        this.nSize = nSize;
        header = new WBPacket();
    }

    public void Close()
    {
        header = null;
        data = null;
    }

}
