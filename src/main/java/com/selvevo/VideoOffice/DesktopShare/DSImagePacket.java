/*
 * Writes and reads the 11-byte sub-header of an image tile to and from a byte array. Both methods
 * use a caller-supplied scratch buffer for the multi-byte fields, so it must hold at least 4
 * bytes, and the header array at least HEADER_SIZE.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * 11-byte sub-header in front of each JPEG/GIF tile of an image packet (little-endian):
 * [0] X and [1] Y in 64-pixel units, [2-3] width, [4-5] height, [6] JPEG quality,
 * [7-10] size of the tile data that follows.
 */
public class DSImagePacket
{
	public static final int HEADER_SIZE = 11;

	/**
	 * Fields use wider Java types so the unsigned byte, 16-bit and 32-bit wire values fit without
	 * a sign.
	 */
	public short	btXPos				= 0;
	public short	btYPos				= 0;
	public int		usWidth				= 0;
	public int		usHeight			= 0;
	public short	btCompressionQty	= 0;
	public long		nSize				= 0;

	public DSImagePacket()
	{
	}

	public static void makeHeader(DSImagePacket pHeader, byte[] header, byte[] buf)
	{
		// Positions above 255 do not fit in one byte and lose their upper bits.
		header[0] = (byte)pHeader.btXPos;
		header[1] = (byte)pHeader.btYPos;

		Utility.getLittleEndian(pHeader.usWidth, buf);
		System.arraycopy(buf, 0, header, 2, 2);

		Utility.getLittleEndian(pHeader.usHeight, buf);
		System.arraycopy(buf, 0, header, 4, 2);

		header[6] = (byte)pHeader.btCompressionQty;

		// nSize is narrowed to int, so only its low 32 bits are written.
		Utility.getLittleEndian((int)pHeader.nSize, buf);
		System.arraycopy(buf, 0, header, 7, 4);
	}

	public static void splitHeader(DSImagePacket pHeader, byte[] header, byte[] buf)
	{
		// Masking with 0xFF reads the byte as unsigned, so 0xC8 gives 200, not -56.
		pHeader.btXPos = (short)(header[0] & 0xFF);
		pHeader.btYPos = (short)(header[1] & 0xFF);

		System.arraycopy(header, 2, buf, 0, 2);
		pHeader.usWidth = Utility.getBigEndianWORD(buf);

		System.arraycopy(header, 4, buf, 0, 2);
		pHeader.usHeight = Utility.getBigEndianWORD(buf);

		pHeader.btCompressionQty = (short)(header[6] & 0xFF);

		System.arraycopy(header, 7, buf, 0, 4);
		pHeader.nSize = Utility.getBigEndianDWORD(buf);
	}
}
