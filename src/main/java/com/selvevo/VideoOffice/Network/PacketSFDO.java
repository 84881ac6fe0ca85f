/*
 * Parses a five-field packet into RoomNum, a user name and a file name passed through
 * Utility.base64Decoding, and a file size kept as text and as nFileSize.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSFDO extends Packet 
{
	public String RoomNum;
	public String UserName;
	public String FileName;
	public String FileSize;
	public int nFileSize;

	public PacketSFDO()
	{
		RoomNum = "";
		UserName = "";
		FileName = "";
		FileSize = "";
		nFileSize = 0;
	}

	@Override
	public boolean update(String strPacket) 
	{
		try
		{
			String[] items = strPacket.split("\b");
			commandID = items[0];
			
			RoomNum = items[1];
			UserName = Utility.base64Decoding(items[2]);
			FileName = Utility.base64Decoding(items[3]);
			FileSize = items[4];
			

			// Runs last, so if it throws, the four string fields are already set; the catch prints
			// the error and update returns true.
			nFileSize = Utility.parseInt(FileSize);			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
