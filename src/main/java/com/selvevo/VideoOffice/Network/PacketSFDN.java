/*
 * Parses a three-field packet, passing the user name and the error message through
 * Utility.base64Decoding.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSFDN extends Packet 
{
	public String UserName;
	public String ErrorMsg;

	public PacketSFDN()
	{
		UserName = "";
		ErrorMsg = "";
	}

	@Override
	public boolean update(String strPacket) 
	{
		// Failures are printed and swallowed, so update still returns true and any unread field
		// keeps its earlier value.
		try
		{
			String[] items = strPacket.split("\b");
			commandID = items[0];
			
			UserName = Utility.base64Decoding(items[1]);
			ErrorMsg = Utility.base64Decoding(items[2]);
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
