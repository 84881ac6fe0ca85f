/*
 * Holds one fixed-size byte block; Close drops the array for collection but leaves nBuffSize as it
 * was.
 */
package com.selvevo.VideoOffice.Common;

/**
 * One pooled byte block of AudioRingBuffer, nBuffSize bytes long.
 */
public class RingBufferItem
{
	public byte[] data = null;
	public int nBuffSize = 0;

	public RingBufferItem(int nBuffSize)
	{
		data = new byte[nBuffSize];
		this.nBuffSize = nBuffSize;
	}

	public void Close()
	{
		data = null;
	}
}
