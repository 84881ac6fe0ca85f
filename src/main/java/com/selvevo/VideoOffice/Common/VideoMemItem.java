/*
 * Holds one video frame as a padded raw byte buffer plus an ARGB_8888 bitmap of the exact size.
 */
package com.selvevo.VideoOffice.Common;

import android.graphics.Bitmap;

public class VideoMemItem 
{
	public byte[] data = null;
	
	public int nWidth = 0;
	public int nHeight = 0;
	public int nSize = 0;
	
	public boolean bUsed = false;

	public Bitmap bitmap = null;

	public VideoMemItem(int nVideoWidth, int nVideoHeight, boolean bInit)
	{
		nWidth = nVideoWidth;
		nHeight = nVideoHeight;

		bUsed = bInit;

		// padded frame size, 4 bytes per pixel
		nSize = (nWidth + 16) * (nHeight + 16) * 4;
		
		data = new byte[nSize];
		bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);  
	}
}
