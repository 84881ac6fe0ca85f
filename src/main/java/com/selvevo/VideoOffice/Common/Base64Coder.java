/*
 * Wraps android.util.Base64: encode gives padded Base64 without line breaks as a char array,
 * decode reads it back with default flags.
 */
package com.selvevo.VideoOffice.Common;

import android.util.Base64;

/**
 * Base64 (RFC 4648, padded, no line breaks) encoding to chars and decoding from a String.
 */
public class Base64Coder
{
	public static char[] encode(byte[] in)
	{
		// Base64 output is ASCII, so each byte casts straight to its char.
		byte[] enc = Base64.encode(in, Base64.NO_WRAP);
		char[] out = new char[enc.length];
		for (int i = 0; i < enc.length; i++)
			out[i] = (char) enc[i];
		return out;
	}

	/** Throws IllegalArgumentException on bad input; white space is skipped. */
	public static byte[] decode(String s)
	{
		return Base64.decode(s, Base64.DEFAULT);
	}
}
