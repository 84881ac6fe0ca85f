/*
 * Parses a four-field packet into RoomNum plus user and file names passed through
 * Utility.base64Decoding; exceptions are printed and swallowed.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSFUO extends Packet 
{
	public String RoomNum;
	public String UserName;
	public String FileName;

	/**
	 * These empty defaults are what a caller sees if the first update fails before reaching a
	 * field.
	 */
	public PacketSFUO()
	{
		RoomNum = "";
		UserName = "";
		FileName = "";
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
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
