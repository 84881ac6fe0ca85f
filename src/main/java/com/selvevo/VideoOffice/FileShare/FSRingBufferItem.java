/*
 * Holds one reusable block for the file-share ring buffer: a byte array, its capacity, and its
 * count of valid bytes, which starts equal to the capacity.
 */
package com.selvevo.VideoOffice.FileShare;

////////////////////////////////////////////////////////////////////////////////
// 소켓 링버퍼 아이템
public class FSRingBufferItem {
	public byte[] data = null;
	public int nBuffSize = 0;
	public int nSize = 0;

	public FSRingBufferItem(int nBufferSize) {
		data = new byte[nBufferSize];
		nBuffSize = nBufferSize;
		nSize = nBufferSize;
	}

	// 자원 반환
	public void Close() {
		data = null;
	}
}
//##############################################################################
