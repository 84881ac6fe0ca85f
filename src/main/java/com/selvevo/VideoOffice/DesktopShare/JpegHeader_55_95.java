/*
 * Holds the upper quality steps, built by JpegHeader_05_50.MakeHeader when this class loads; here
 * the scale is 200 - 2q, so quality 55 gives 90 and 95 gives 10, shrinking the tables toward finer
 * steps.
 */
package com.selvevo.VideoOffice.DesktopShare;

/**
 * JPEG headers for qualities 55..95 (see JpegHeader_05_50).
 */
public class JpegHeader_55_95 {
	public static byte[] Jpeg55Hdr = JpegHeader_05_50.MakeHeader(55);
	public static byte[] Jpeg60Hdr = JpegHeader_05_50.MakeHeader(60);
	public static byte[] Jpeg65Hdr = JpegHeader_05_50.MakeHeader(65);
	public static byte[] Jpeg70Hdr = JpegHeader_05_50.MakeHeader(70);
	public static byte[] Jpeg75Hdr = JpegHeader_05_50.MakeHeader(75);
	public static byte[] Jpeg80Hdr = JpegHeader_05_50.MakeHeader(80);
	public static byte[] Jpeg85Hdr = JpegHeader_05_50.MakeHeader(85);
	public static byte[] Jpeg90Hdr = JpegHeader_05_50.MakeHeader(90);
	public static byte[] Jpeg95Hdr = JpegHeader_05_50.MakeHeader(95);
}
