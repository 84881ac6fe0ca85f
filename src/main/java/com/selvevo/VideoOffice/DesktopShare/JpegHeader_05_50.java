/*
 * Builds the fixed JPEG prefix when the class loads, one array per quality step; the receiver puts
 * this prefix back in front of headerless tiles, and JpegHeader_55_95 calls MakeHeader too.
 * MakeHeader writes the segments in stream order. First come the two quantisation tables, scaled
 * for the quality and written in zig-zag order, then the frame header, the Huffman tables expanded
 * from their counts and symbol lists, and the scan header. The bytes have to match what the
 * sender's encoder emits, since only scan data follows them.
 */
package com.selvevo.VideoOffice.DesktopShare;

import java.io.ByteArrayOutputStream;

/**
 * JPEG headers for qualities 5..50: the first 623 bytes (JPG_HEADER_SIZE) of a baseline JFIF
 * file as libjpeg writes it (Bitmap.compress): SOI, APP0, DQT luma + chroma (IJG tables
 * scaled for the quality), SOF0 (4:2:0, height/width at 163-166, left 0), the 4 standard DHT
 * tables and the SOS header. The sender strips them from its tiles, the receiver puts them back.
 */
public class JpegHeader_05_50 {
	// IJG (JPEG Annex K) quantisation tables in natural order
	private static final int[] QT_LUMA = {
		16, 11, 10, 16, 24, 40, 51, 61,
		12, 12, 14, 19, 26, 58, 60, 55,
		14, 13, 16, 24, 40, 57, 69, 56,
		14, 17, 22, 29, 51, 87, 80, 62,
		18, 22, 37, 56, 68, 109, 103, 77,
		24, 35, 55, 64, 81, 104, 113, 92,
		49, 64, 78, 87, 103, 121, 120, 101,
		72, 92, 95, 98, 112, 100, 103, 99 };
	private static final int[] QT_CHROMA = {
		17, 18, 24, 47, 99, 99, 99, 99,
		18, 21, 26, 66, 99, 99, 99, 99,
		24, 26, 56, 99, 99, 99, 99, 99,
		47, 66, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99,
		99, 99, 99, 99, 99, 99, 99, 99 };

	// Standard Huffman tables (JPEG Annex K.3): code counts per length 1..16, then symbols
	private static final int[] DC_LUMA_BITS = { 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
	private static final int[] DC_CHROMA_BITS = { 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0 };
	private static final int[] AC_LUMA_BITS = { 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
	private static final int[] AC_CHROMA_BITS = { 0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77 };
	// AC symbols with codes up to 15 bits; the 16-bit codes take all remaining symbols in ascending order
	private static final int[] AC_LUMA_HEAD = {
		0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
		0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
		0x24, 0x33, 0x62, 0x72, 0x82 };
	private static final int[] AC_CHROMA_HEAD = {
		0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61, 0x71,
		0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33, 0x52, 0xf0,
		0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1 };

	private static final int[] SOI_APP0 = { 0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x10,
		'J', 'F', 'I', 'F', 0x00, 0x01, 0x01, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00 };
	// 8 bit, height 0, width 0, 3 components: Y 2x2 table 0, Cb and Cr 1x1 table 1
	private static final int[] SOF0 = { 0xFF, 0xC0, 0x00, 0x11, 0x08, 0x00, 0x00, 0x00, 0x00,
		0x03, 0x01, 0x22, 0x00, 0x02, 0x11, 0x01, 0x03, 0x11, 0x01 };
	private static final int[] SOS = { 0xFF, 0xDA, 0x00, 0x0C, 0x03, 0x01, 0x00, 0x02, 0x11,
		0x03, 0x11, 0x00, 0x3F, 0x00 };

	public static byte[] Jpeg05Hdr = MakeHeader(5);
	public static byte[] Jpeg10Hdr = MakeHeader(10);
	public static byte[] Jpeg15Hdr = MakeHeader(15);
	public static byte[] Jpeg20Hdr = MakeHeader(20);
	public static byte[] Jpeg25Hdr = MakeHeader(25);
	public static byte[] Jpeg30Hdr = MakeHeader(30);
	public static byte[] Jpeg35Hdr = MakeHeader(35);
	public static byte[] Jpeg40Hdr = MakeHeader(40);
	public static byte[] Jpeg45Hdr = MakeHeader(45);
	public static byte[] Jpeg50Hdr = MakeHeader(50);

	/** Header for quality 1..100, scaled as libjpeg's jpeg_set_quality(q, TRUE) does. */
	static byte[] MakeHeader(int nQuality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(DSPacket.JPG_HEADER_SIZE);
		Write(out, SOI_APP0);

		// Quality 25 gives 5000/25 = 200 (tables doubled), 50 gives 100 (as printed), 75 gives 50
		// (halved).
		int nScale = nQuality < 50 ? 5000 / nQuality : 200 - nQuality * 2;
		// Zig-zag scan order: walk the anti-diagonals, alternating direction
		int[] zigzag = new int[64];
		// For s = 1 the loop yields 1 then 8, and for s = 2 it yields 16, 9, 2, giving the
		// standard order 0, 1, 8, 16, 9, 2; r < 8 skips cells off the grid on the later diagonals,
		// so exactly 64 are filled.
		for (int s = 0, n = 0; s < 15; s++) {
			for (int i = 0; i <= s; i++) {
				int r = (s % 2 == 1) ? i : s - i;
				if (r < 8 && s - r < 8)
					zigzag[n++] = r * 8 + (s - r);
			}
		}
		for (int t = 0; t < 2; t++) {
			int[] table = (t == 0) ? QT_LUMA : QT_CHROMA;
			// DQT length 0x43 = 67 = 2 + 1 + 64; t is the table id (0 luma, 1 chroma) with 8-bit
			// precision.
			Write(out, new int[] { 0xFF, 0xDB, 0x00, 0x43, t });
			// Each value is rounded and clamped to 1..255 to fit a byte; e.g. luma 16 at quality
			// 25 gives (16*200+50)/100 = 32, and at quality 95 gives (160+50)/100 = 2.
			for (int i = 0; i < 64; i++)
				out.write(Math.max(1, Math.min(255, (table[zigzag[i]] * nScale + 50) / 100)));
		}

		Write(out, SOF0);
		// The class/id byte has the class in the high nibble (0 DC, 1 AC) and the table id in the
		// low one, matching the selectors in SOS.
		WriteDHT(out, 0x00, DC_LUMA_BITS, null);
		WriteDHT(out, 0x10, AC_LUMA_BITS, AC_LUMA_HEAD);
		WriteDHT(out, 0x01, DC_CHROMA_BITS, null);
		WriteDHT(out, 0x11, AC_CHROMA_BITS, AC_CHROMA_HEAD);
		Write(out, SOS);
		return out.toByteArray();
	}

	private static void WriteDHT(ByteArrayOutputStream out, int nClassId, int[] bits, int[] head) {
		int nCount = 0;
		for (int b : bits)
			nCount += b;
		// The length's high byte is written as 0, which holds since every table here is under 256
		// bytes: AC luma 3 + 16 + 162 = 181, DC luma 3 + 16 + 12 = 31.
		Write(out, new int[] { 0xFF, 0xC4, 0x00, 3 + 16 + nCount, nClassId });
		Write(out, bits);
		if (head == null) {
			// DC symbols are the sizes 0..11
			for (int i = 0; i < nCount; i++)
				out.write(i);
			return;
		}
		Write(out, head);
		// The heads hold 37 luma and 43 chroma symbols; the filter below accepts 16 runs x 10
		// sizes plus EOB and ZRL, 162 in all, so it adds the other 125 and 119.
		boolean[] used = new boolean[256];
		for (int v : head)
			used[v] = true;
		// AC symbols: run/size with size 1..10, plus EOB (0x00) and ZRL (0xF0)
		for (int v = 0; v < 256; v++) {
			boolean bSymbol = v == 0x00 || v == 0xF0 || ((v & 0x0F) >= 1 && (v & 0x0F) <= 10);
			if (bSymbol && !used[v])
				out.write(v);
		}
	}

	/**
	 * ByteArrayOutputStream.write(int) keeps the low 8 bits, so tables are given as 0..255 ints.
	 */
	private static void Write(ByteArrayOutputStream out, int[] data) {
		for (int v : data)
			out.write(v);
	}
}
