/*
 * Reusable byte holder: nBuffSize is the array's capacity and nSize the count of valid bytes.
 */
package com.selvevo.VideoOffice.Network;

class CmdRingBufferItem {
	public byte[] data = null;
	public int nBuffSize = 0;
	public int nSize = 0;

	public CmdRingBufferItem(int nBytes) {
		data = new byte[nBytes];
		nBuffSize = nBytes;
		nSize = nBytes;
	}
}
