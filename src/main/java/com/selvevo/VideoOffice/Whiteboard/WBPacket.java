/*
 * Models the fixed 36-byte whiteboard packet header as nine 4-byte fields, plus separator strings
 * for text bodies. splitHeader decodes a received header into an existing instance, taking each
 * field from its 4-byte slot in turn. makeHeader encodes the fields into consecutive slots of an
 * output buffer. Both reuse a caller-supplied scratch array of at least 4 bytes rather than
 * allocating per field, and the header buffer must hold at least 36 bytes. In this class update
 * always returns false and makePacket writes nothing.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * 패킷 구조를 정의한다.
 */
public class WBPacket {

    public static final String END_OF_HEADER_STR = "\t";
    public static final String END_OF_FIELD_STR = "\b";

    /**
     * 36 = nine fields x 4 bytes, matching the offsets 0 through 32 used by splitHeader and
     * makeHeader.
     */
    public static final int WHITEBOARD_HEADER_SIZE = 36;

    public static final int PACKET_ITEM_COUNT = 1;

    public String commandID = null;

    public int                  nPacketDef1;         // Network Format Version
    public int                  nPacketDef2;
    public int                  nDataType;			// 데이터 형식
    public int                  nSenderID;			// 패킷 송신자 ID
    public long                 nDataSize;			// Raw image data 크기
    public int                  nImgFmt;           // 0: YUV, 1: JPEG, ...
    public int                  nRoomID;
    public long                 nDocID;
    public long                 nPageID;

    /**
     * Defaults: the two marker values the receiver checks, data type 3, image format 3, and all
     * IDs and sizes zero.
     */
    public WBPacket()
    {
        nPacketDef1 = 0x5989;
        nPacketDef2 = 0xFF03;
        nDataType = 0x0003;	//packet_type
        nSenderID = 0;
        nDataSize = 0;
        nImgFmt = 3;
        nRoomID = 0;
        nDocID = 0;
        nPageID = 0;
    }

    /**
     * Header data를 byte 단위로 분리한다.
     *
     * @param headerPacket Separated byte data를 저장할 객체
     * @param headerData Header data 버퍼의 포인터
     * @param tempByteArray Byte array buffer
     *
     * @return void
     */
    public static void splitHeader(WBPacket headerPacket, byte[] headerData, byte[] tempByteArray)
    {
        // Only the two marker fields are masked to 16 bits, so any high bits are dropped before
        // the receiver compares them; for example, 0x12345989 becomes 0x5989.
        System.arraycopy(headerData, 0, tempByteArray, 0, 4);
        headerPacket.nPacketDef1 = Utility.getBigEndian(tempByteArray) & 0xFFFF;

        System.arraycopy(headerData, 4, tempByteArray, 0, 4);
        headerPacket.nPacketDef2 = Utility.getBigEndian(tempByteArray) & 0xFFFF;

        System.arraycopy(headerData, 8, tempByteArray, 0, 4);
        headerPacket.nDataType = Utility.getBigEndian(tempByteArray);

        System.arraycopy(headerData, 12, tempByteArray, 0, 4);
        headerPacket.nSenderID = Utility.getBigEndian(tempByteArray);

        System.arraycopy(headerData, 16, tempByteArray, 0, 4);
        // Size, document ID and page ID are read with getBigEndianDWORD into long fields; the
        // other fields use getBigEndian into ints.
        headerPacket.nDataSize = Utility.getBigEndianDWORD(tempByteArray);

        System.arraycopy(headerData, 20, tempByteArray, 0, 4);
        headerPacket.nImgFmt = Utility.getBigEndian(tempByteArray);

        System.arraycopy(headerData, 24, tempByteArray, 0, 4);
        headerPacket.nRoomID = Utility.getBigEndian(tempByteArray);

        System.arraycopy(headerData, 28, tempByteArray, 0, 4);
        headerPacket.nDocID = Utility.getBigEndianDWORD(tempByteArray);

        System.arraycopy(headerData, 32, tempByteArray, 0, 4);
        headerPacket.nPageID = Utility.getBigEndianDWORD(tempByteArray);
    }

    /**
     * Byte 단위의 header data를 합친다.
     *
     * @param headerPacket 합칠 내용이 저장된 객체
     * @param headerData 합쳐진 결과를 저장할 버퍼의 포인터
     * @param tempByteArray Byte array buffer
     *
     * @return void
     */
    public static void makeHeader(WBPacket headerPacket, byte[] headerData, byte[] tempByteArray)
    {
        // i advances by 4 after each field, so the last field starts at offset 32.
        int i = 0;

        // 0 ~ 3
        Utility.getLittleEndian(headerPacket.nPacketDef1, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 4 ~ 7
        Utility.getLittleEndian(headerPacket.nPacketDef2, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 8 ~ 11
        Utility.getLittleEndian(headerPacket.nDataType, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 12 ~ 15
        Utility.getLittleEndian(headerPacket.nSenderID, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 16 ~ 19
        Utility.getLittleEndian((int)headerPacket.nDataSize, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 20 ~ 23
        Utility.getLittleEndian(headerPacket.nImgFmt, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 24 ~ 27
        Utility.getLittleEndian(headerPacket.nRoomID, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 28 ~ 31
        Utility.getLittleEndian((int)headerPacket.nDocID, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
        i += 4;

        // 32 ~ 35
        Utility.getLittleEndian((int)headerPacket.nPageID, tempByteArray);
        System.arraycopy(tempByteArray, 0, headerData, i, 4);
    }

    public boolean update(String commandID){
        return false;
    }
    public void makePacket(StringBuffer data){

    }
}
