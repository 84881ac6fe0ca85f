/*
 * Holds one preallocated slot: a data array of the given size, its capacity and used length, and
 * fresh header objects that Close releases.
 */
package com.selvevo.VideoOffice.DesktopShare;

public class DSRingBufferItem
{
	public byte[]				data					= null;
	public int						nBuffSize			= 0;
	public int 				nSize					= 0;
	public DSPacket			header				= null;
	public DSImagePacket imgheader			= null;
	
	public DSRingBufferItem(int size)
	{
		data 					= new byte[size];
		nBuffSize			= size;
		nSize					= size;
		header				= new DSPacket();
		imgheader			= new DSImagePacket();
	}
	
	
	public void Close()
	{
		header	= null;
		data		= null;
	}
}
