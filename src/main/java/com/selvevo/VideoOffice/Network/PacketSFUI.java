/*
 * Parses a six-field packet: RoomNum and TSockH as received, the sender and file names through
 * Utility.base64Decoding, and FileSize as text only.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSFUI extends Packet 
{
	public String RoomNum;
	public String TSockH;
	public String SendUserName;
	public String FileName;
	public String FileSize;

	public PacketSFUI()
	{
		RoomNum = "";
		TSockH = "";
		SendUserName = "";
		FileName = "";
		FileSize = "";
	}

	@Override
	public boolean update(String strPacket) 
	{
		// Fields are assigned in order, so a short packet sets the earlier ones and leaves the
		// rest unchanged; the error is printed and true is returned.
		try
		{
			String[] items = strPacket.split("\b");
			commandID = items[0];
			
			RoomNum	= items[1];
			TSockH = items[2];				
			SendUserName = Utility.base64Decoding(items[3]);
			FileName = Utility.base64Decoding(items[4]);
			FileSize = items[5];	
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
