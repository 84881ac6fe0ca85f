/*
 * Pairs a fixed-size byte block with its own AVHeader; nBuffSize and nSize both start at the block
 * size, and Close drops both references.
 */
package com.selvevo.VideoOffice.Network;

public class AVRingBufferItem {
	public byte data[] = null;
	public int nBuffSize = 0;
	public int nSize = 0;
	public AVHeader header = null;
	
	public AVRingBufferItem(int nBlockSize)
	{
		data = new byte[nBlockSize];
		nBuffSize = nBlockSize;
		nSize = nBlockSize;
		header = new AVHeader();
	}
	
	public void Close()
	{
		header = null;
		data = null;
		nBuffSize = 0;
		nSize = 0;
	}
}
