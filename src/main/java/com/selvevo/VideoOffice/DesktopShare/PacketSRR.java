/*
 * Parses an incoming SRR command: the string is split on backspace characters, the second field
 * goes through Utility.base64Decoding into ID, and the third becomes TSockH.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRR extends DSPacket 
{
	public String SRR    = "SRR";
	public String ID     = "";
	public String TSockH = "";
	
	public PacketSRR()
	{
		
	}
	
	public boolean update(String strPack)
	{
		try
		{
			String[] fields = strPack.split("\b");
			commandID = fields[0];
			ID  = Utility.base64Decoding(fields[1]);
			TSockH     = fields[2];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
		
		return true;
	}
	
}
