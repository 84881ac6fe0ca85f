/*
 * Holds one audio or video packet header and converts it to and from a fixed byte layout: 18 bytes
 * for video, 16 for audio. makeHeader writes an AVHeader into a buffer and splitHeader parses one
 * back, with the bVideo flag choosing the layout on both sides. splitHeader overwrites only the
 * fields of the chosen layout, so one instance can be reused across packets.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;

public class AVHeader {
	/**
	 * Video layout is code, data size(4), nTextSockH(4), frame type, width(2), height(2),
	 * timestamp(4) = 18; audio layout is code, codec, data size(2), peak(2), nTextSockH(4), index,
	 * count, timestamp(4) = 16.
	 */
	public static final int	AUDIO_HEADER_SIZE = 16;
	public static final int	VIDEO_HEADER_SIZE = 18;
	
	/**
	 * Packet codes sent as the first byte; the receiver treats only these three values as the
	 * start of a header.
	 */
	public static final byte	MEDIA_HEADER_CODE      = (byte)0xF4;
	public static final byte	VIDEO_HEADER_CODE      = (byte)0xF2;
	public static final byte	AUDIO_HEADER_CODE      = (byte)0xF1;
	
	public static final byte	VIDEO_FRAMETYPE_AUTO   = 0;
	public static final byte	VIDEO_FRAMETYPE_IVOP   = 1;
	public static final byte	VIDEO_FRAMETYPE_PVOP   = 2;
	
	public short cPackDef1;
	public int nDataSize;
	public int nTextSockH;
	public long  lTimeStamp;
	
	//비디오데이터 전용
	public short cFrameType;
	public int nWidth;
	public int nHeight;
	
	//오디오전용
	public short nCodecSubType;
	public int nPeakValue; 
	public short cIndex;
	public short cPacketCount;
	
	public int nImageFormat;
	
	public AVHeader()
	{
		cPackDef1 = 0;
		nDataSize = 0;
		nTextSockH = 0;
		lTimeStamp = 0;
		
		//비디오데이터 전용
		cFrameType = 0;
		nWidth = 0;
		nHeight = 0;
		
		//오디오전용
		nCodecSubType = 0;
		nPeakValue = 0; 
		cIndex = 0;
		cPacketCount = 0;
		
		nImageFormat = 6;
	}
	
	/**
	 * Video defaults to the video code, the P frame type and 320x240; audio defaults to the audio
	 * code and the global codec.
	 */
	public AVHeader(boolean bVideo)
	{
		this();
		if (bVideo)
		{
			cPackDef1 = VIDEO_HEADER_CODE;
			cFrameType = VIDEO_FRAMETYPE_PVOP;
			nWidth = 320;
			nHeight = 240;
		}
		else
		{
			cPackDef1 = AUDIO_HEADER_CODE;
			nCodecSubType = Global.g_nAudioCodec;
		}
	}
	
	static public void makeHeader(AVHeader header, byte[] buff, byte[] btEndianBuff, boolean bVideo)
	{
		int nPos = 1;
		
		if (bVideo)
		{
			buff[nPos - 1] = (byte)(header.cPackDef1 & 0xFF);
			
			Utility.getLittleEndian(header.nDataSize, buff, nPos);
			nPos += 4;
			Utility.getLittleEndian(header.nTextSockH, buff, nPos);
			nPos += 4;
			
			buff[nPos] = (byte)header.cFrameType;
			nPos += 1;
			
			// Width and height are written low byte first and cut to 16 bits, so 320 becomes 0x40,
			// 0x01.
			buff[nPos] = (byte)(header.nWidth & 0xFF);
			buff[nPos + 1] = (byte)((header.nWidth >>> 8) & 0xFF);
			nPos += 2;
			buff[nPos] = (byte)(header.nHeight & 0xFF);
			buff[nPos + 1] = (byte)((header.nHeight >>> 8) & 0xFF);
			nPos += 2;
		}
		else
		{
			// The audio branch always writes AUDIO_HEADER_CODE and ignores cPackDef1.
			buff[nPos - 1] = AVHeader.AUDIO_HEADER_CODE;
			
			buff[nPos] = (byte)header.nCodecSubType;
			nPos += 1;
			
			buff[nPos] = (byte)(header.nDataSize & 0xFF);
			buff[nPos + 1] = (byte)((header.nDataSize >>> 8) & 0xFF);
			nPos += 2;
			
			buff[nPos] = (byte)(header.nPeakValue & 0xFF);
			buff[nPos + 1] = (byte)((header.nPeakValue >>> 8) & 0xFF);
			nPos += 2;
			
			Utility.getLittleEndian(header.nTextSockH, buff, nPos);
			nPos += 4;
			
			buff[nPos] = (byte)header.cIndex;
			nPos += 1;
			buff[nPos] = (byte)header.cPacketCount;
			nPos += 1;
		}
		
		// The timestamp is cut to 32 bits and starts at offset 14 for video and 12 for audio.
		Utility.getLittleEndian((int)header.lTimeStamp, buff, nPos);
	}
	
	static public void splitHeader(AVHeader header, byte[] buff, byte[] btEndianBuff, boolean bVideo)
	{
		int	nOffset=0;

		if( bVideo )
		{
			header.cPackDef1 = buff[nOffset++];
			header.nDataSize = Utility.getBigEndian(buff, nOffset);
			nOffset += 4;
			header.nTextSockH = Utility.getBigEndian(buff, nOffset);
			nOffset += 4;
			
			// Bytes are sign-extended here, so a frame type of 0x80 or more reads as negative,
			// which AVRecvSocketThread.run discards.
			header.cFrameType = buff[nOffset++];
			
			// Masking keeps each byte unsigned, so 0x40, 0x01 combine to 320.
			header.nWidth = (0x00FF & buff[nOffset++]);
			header.nWidth += ((0x00FF & buff[nOffset++]) << 8);
			header.nHeight = (0x00FF & buff[nOffset++]);
			header.nHeight += ((0x00FF & buff[nOffset++]) << 8);
		}
		else
		{
			header.cPackDef1 = buff[nOffset++];
			header.nCodecSubType = buff[nOffset++];
			
			header.nDataSize = (0x00FF & buff[nOffset++]);
			header.nDataSize += ((0x00FF & buff[nOffset++]) << 8);
			header.nPeakValue = (0x00FF & buff[nOffset++]);
			header.nPeakValue += ((0x00FF & buff[nOffset++]) << 8);
			
			header.nTextSockH = Utility.getBigEndian(buff, nOffset);
			nOffset += 4;
			
			header.cIndex = (short)(0x00FF & buff[nOffset++]);
			header.cPacketCount = (short)(0x00FF & buff[nOffset++]);
		}
		
		header.lTimeStamp = Utility.getBigEndianDWORD(buff, nOffset);
	}
}
