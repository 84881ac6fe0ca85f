package com.selvevo.VideoOffice.MediaEngine;

/**
 * nBuffSize is the allocated length; nSize is the valid byte count and may be smaller.
 */
class DataBufferItem{
	
	public byte[]	data	= null;					// 버퍼
	public int		nBuffSize = 0;					// 버퍼 길이
	public int		nSize	= 0;					// 데이터 길이
	
	public DataBufferItem(int nLength)				// 생성자
	{
		data = new byte[nLength];
		nBuffSize = nLength;
		nSize = nLength;
	}	
}
