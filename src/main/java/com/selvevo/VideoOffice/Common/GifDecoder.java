/*
 * Decodes a whole GIF stream into a list of full-screen frames. read resets state, readHeader sets
 * the screen size and global palette, and readContents walks the blocks. A graphic control
 * extension sets disposal and transparency for the next image only. readImage LZW-decodes indexes
 * through decodeImageData into m_Pixels, undoes the previous frame as its disposal asks, paints
 * into the shared m_Screen and snapshots it as a bitmap. Any failure yields STATUS_FORMAT_ERROR,
 * but frames decoded before it stay available.
 */
package com.selvevo.VideoOffice.Common;

import android.graphics.Bitmap;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * GIF87a/89a decoder: LZW image data, global and local colour tables, transparency, interlace
 * and frame disposal. Each frame is the composed logical screen as an ARGB bitmap; pixels no
 * frame has painted stay transparent.
 */
public class GifDecoder
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;
	/**
	 * LZW codes are at most 12 bits wide, so the dictionary has 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private InputStream m_In = null;
	private int m_nWidth = 0, m_nHeight = 0;
	private int[] m_GlobalTable = null;
	/**
	 * Composed screen, row-major ARGB, carried from frame to frame; m_Saved is its copy taken
	 * before a disposal-3 frame is drawn.
	 */
	private int[] m_Screen = null;
	private int[] m_Saved = null;
	/**
	 * m_nDispose comes from the pending control extension and applies to the next image;
	 * m_nLastDispose is what the previous image asked for.
	 */
	private int m_nDispose = 0, m_nLastDispose = 0;
	private boolean m_bTransparency = false;
	private int m_nTransIndex = 0;
	private int m_nLastX, m_nLastY, m_nLastW, m_nLastH;
	/**
	 * Set when decodeImageData already consumed the zero-length terminator, so readImage does not
	 * skip past the next block.
	 */
	private boolean m_bBlockEnd = false;
	private final byte[] m_Block = new byte[256];
	/**
	 * Each code above the roots is its prefix code plus one suffix byte; m_PixelStack collects a
	 * string in reverse while the chain is walked.
	 */
	private final short[] m_Prefix = new short[MAX_CODES];
	private final byte[] m_Suffix = new byte[MAX_CODES];
	private final byte[] m_PixelStack = new byte[MAX_CODES + 1];
	private byte[] m_Pixels = null;
	private final ArrayList<Bitmap> m_Frames = new ArrayList<Bitmap>();

	/** Decodes the whole stream; returns STATUS_OK (0) or an error status. */
	public int read(InputStream is)
	{
		// Only state a previous read can leave is reset; size and screen buffer are replaced by
		// readHeader.
		m_Frames.clear();
		m_GlobalTable = null;
		m_Saved = null;
		m_nDispose = m_nLastDispose = 0;
		m_bTransparency = false;
		if (is == null)
			return STATUS_OPEN_ERROR;
		m_In = is;
		int nStatus = STATUS_OK;
		try {
			if (!readHeader() || !readContents())
				nStatus = STATUS_FORMAT_ERROR;
		} catch (IOException | RuntimeException e) {
			// Truncation (EOFException) and runtime errors both end in STATUS_FORMAT_ERROR, with
			// the cause logged.
			VOALogger.error("GifDecoder", "read", e.toString());
			nStatus = STATUS_FORMAT_ERROR;
		}
		// Only the reference is dropped; the caller still owns and closes the stream.
		m_In = null;
		return nStatus;
	}

	public int getFrameCount() { return m_Frames.size(); }

	public Bitmap getFrame(int n) { return (n >= 0 && n < m_Frames.size()) ? m_Frames.get(n) : null; }

	private int readByte() throws IOException
	{
		int b = m_In.read();
		if (b < 0)
			throw new EOFException("GIF truncated");
		return b;
	}

	private int readShort() throws IOException
	{
		// Little-endian, low byte first; e.g. bytes 0x40 0x01 give 320.
		return readByte() | (readByte() << 8);
	}

	private int readBlock() throws IOException
	{
		int nSize = readByte();
		for (int n = 0; n < nSize; ) {
			// read may return fewer bytes than asked, so it loops until nSize bytes sit in
			// m_Block.
			int r = m_In.read(m_Block, n, nSize - n);
			if (r < 0)
				throw new EOFException("GIF block truncated");
			n += r;
		}
		return nSize;
	}

	private void skipBlocks() throws IOException
	{
		while (readBlock() > 0) { }
	}

	private int[] readColorTable(int nColors) throws IOException
	{
		int[] table = new int[nColors];
		for (int i = 0; i < nColors; i++)
			table[i] = 0xFF000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		return table;
	}

	private boolean readHeader() throws IOException
	{
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++)
			id.append((char) readByte());
		if (!id.toString().startsWith("GIF"))
			return false;
		m_nWidth = readShort();
		m_nHeight = readShort();
		int packed = readByte();
		readByte();	// background colour index: disposed areas become transparent instead
		readByte();	// pixel aspect ratio
		if ((packed & 0x80) != 0)
			m_GlobalTable = readColorTable(2 << (packed & 7));
		if (m_nWidth <= 0 || m_nHeight <= 0)
			return false;
		m_Screen = new int[m_nWidth * m_nHeight];
		return true;
	}

	private boolean readContents() throws IOException
	{
		while (true) {
			// 0x2C starts an image, 0x21 an extension and 0x3B ends the stream; stray zero bytes
			// are skipped, anything else fails.
			int code = readByte();
			if (code == 0x2C) {
				if (!readImage())
					return false;
			} else if (code == 0x21) {
				if (readByte() == 0xF9) {
					readByte();	// block size (4)
					int packed = readByte();
					// Disposal is bits 2 to 4 and the transparency flag bit 0; e.g. 0x09 gives
					// disposal 2 with transparency.
					m_nDispose = (packed & 0x1C) >> 2;
					m_bTransparency = (packed & 1) != 0;
					readShort();	// delay
					m_nTransIndex = readByte();
					readByte();	// terminator
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) {
				return true;
			} else if (code != 0x00) {
				return false;
			}
		}
	}

	private boolean readImage() throws IOException
	{
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = readByte();
		boolean bInterlace = (packed & 0x40) != 0;
		// A local table replaces the global one for this image only; with neither, the image
		// fails.
		int[] table = ((packed & 0x80) != 0) ? readColorTable(2 << (packed & 7)) : m_GlobalTable;
		if (table == null)
			return false;
		decodeImageData(iw * ih);
		// If decoding stopped before the terminator (all pixels filled or an end code), the
		// leftover sub-blocks are skipped to reach the next introducer.
		if (!m_bBlockEnd)
			skipBlocks();

		// Undo the previous frame as its disposal method asks, then draw this one.
		if (m_nLastDispose == 2) {
			for (int y = m_nLastY; y < Math.min(m_nLastY + m_nLastH, m_nHeight); y++)
				for (int x = m_nLastX; x < Math.min(m_nLastX + m_nLastW, m_nWidth); x++)
					m_Screen[y * m_nWidth + x] = 0;
		} else if (m_nLastDispose == 3 && m_Saved != null) {
			System.arraycopy(m_Saved, 0, m_Screen, 0, m_Screen.length);
		}
		if (m_nDispose == 3)
			m_Saved = m_Screen.clone();

		// Interlaced rows arrive in four passes; e.g. ih=10 gives rows 0, 8, 4, 2, 6, 1, 3, 5, 7,
		// 9.
		int pass = 1, inc = 8, iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (bInterlace) {
				// A loop, not an if, so passes with no rows are passed over; e.g. with ih=3 pass
				// 2, starting at row 4, has none.
				while (iline >= ih && pass < 4) {
					pass++;
					iline = (pass == 2) ? 4 : (pass == 3) ? 2 : 1;
					inc = (pass == 2) ? 8 : (pass == 3) ? 4 : 2;
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line >= m_nHeight)
				continue;
			// sx follows the decoded row order i, while dx is the target row; dlim clips the row
			// at the screen's right edge.
			int dx = line * m_nWidth + ix;
			int dlim = Math.min(dx + iw, (line + 1) * m_nWidth);
			for (int sx = i * iw; dx < dlim; dx++, sx++) {
				int index = m_Pixels[sx] & 0xFF;
				// Transparent indexes and indexes past the table leave the screen pixel from
				// earlier frames.
				if ((!m_bTransparency || index != m_nTransIndex) && index < table.length)
					m_Screen[dx] = table[index];
			}
		}
		m_Frames.add(Bitmap.createBitmap(m_Screen, m_nWidth, m_nHeight, Bitmap.Config.ARGB_8888));

		// Control-extension values hold for one image, so they reset; this image's disposal and
		// rectangle are kept for the next.
		m_nLastDispose = m_nDispose;
		m_nLastX = ix; m_nLastY = iy; m_nLastW = iw; m_nLastH = ih;
		m_nDispose = 0;
		m_bTransparency = false;
		return true;
	}

	/** LZW-decodes npix colour indexes into m_Pixels; missing pixels are left 0. */
	private void decodeImageData(int npix) throws IOException
	{
		if (m_Pixels == null || m_Pixels.length < npix)
			m_Pixels = new byte[npix];
		m_bBlockEnd = false;
		int dataSize = readByte();
		// A root size above 11 would start codes wider than the 12-bit limit.
		if (dataSize > 11)
			throw new IOException("bad LZW code size " + dataSize);
		// Clear and end codes follow the roots; e.g. dataSize 8 gives clear 256, eoi 257, first
		// new entry 258, read with 9-bit codes.
		int clear = 1 << dataSize, eoi = clear + 1, available = clear + 2, oldCode = -1;
		int codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			m_Prefix[code] = 0;
			m_Suffix[code] = (byte) code;
		}
		// datum collects bits LSB first and bits counts them; count is the bytes left in m_Block,
		// top the stack depth, first the first byte of the last string.
		int datum = 0, bits = 0, count = 0, bi = 0, top = 0, first = 0, pi = 0;
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						if (count == 0) {
							m_bBlockEnd = true;
							break;
						}
						bi = 0;
					}
					datum += (m_Block[bi++] & 0xFF) << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code past the next free entry cannot be valid and the end code stops decoding;
				// either way the rest is zero-filled.
				if (code > available || code == eoi)
					break;
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a root; it is output without adding an entry.
				if (oldCode == -1) {
					m_PixelStack[top++] = m_Suffix[code];
					oldCode = first = code;
					continue;
				}
				int inCode = code;
				// A code not yet defined is the previous string plus that string's first byte.
				if (code == available) {
					m_PixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					m_PixelStack[top++] = m_Suffix[code];
					code = m_Prefix[code];
				}
				first = m_Suffix[code] & 0xFF;
				m_PixelStack[top++] = (byte) first;
				// Once 4096 entries exist no more are added and the code width stays 12 bits.
				if (available < MAX_CODES) {
					m_Prefix[available] = (short) oldCode;
					m_Suffix[available] = (byte) first;
					available++;
					// Width grows when available reaches a power of two; e.g. at 512 with 9-bit
					// codes codeMask becomes 1023, i.e. 10 bits.
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// One byte leaves the stack per loop turn; a new code is read only when the stack is
			// empty.
			m_Pixels[pi++] = m_PixelStack[--top];
		}
		for (int i = pi; i < npix; i++)
			m_Pixels[i] = 0;
	}
}
