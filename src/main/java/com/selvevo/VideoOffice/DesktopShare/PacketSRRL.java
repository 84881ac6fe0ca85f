/*
 * Parses an incoming SRRL command by splitting on backspace characters; field two is run through
 * Utility.base64Decoding into ID and field three is stored as TSockH.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRRL extends DSPacket 
{
	public String SRRL   = "SRRL";
	public String ID     = "";
	public String TSockH = "";
	
	public PacketSRRL()
	{
		
	}
	
	public boolean update(String strPack)
	{
		try
		{
			String[] fields = strPack.split("\b");	
			commandID = fields[0];
			ID        = Utility.base64Decoding(fields[1]);
			TSockH    = fields[2];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
	
}
