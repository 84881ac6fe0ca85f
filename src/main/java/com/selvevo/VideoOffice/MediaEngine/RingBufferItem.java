/*
 * Holds one pooled block of 16-bit samples; data is allocated at nBuffSize, and nSize starts equal
 * to it.
 */
package com.selvevo.VideoOffice.MediaEngine;

class RingBufferItem {
	public short[] data = null;
	public int nBuffSize = 0;
	public int nSize = 0;
	
	public RingBufferItem(int nBuffSize)
	{
		data = new short[nBuffSize];  
		this.nBuffSize = nBuffSize;
		this.nSize = nBuffSize;
	}
	
	public void Close()
	{
		data = null;  
	}
}
