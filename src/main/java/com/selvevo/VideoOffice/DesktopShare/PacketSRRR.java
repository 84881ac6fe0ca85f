/*
 * Parses an incoming SRRR command split on backspace characters into commandID, a
 * Utility.base64Decoding result for ID, TSockH and Return.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSRRR extends DSPacket 
{
	public String SRRR   = "SRRR";
	public String ID     = "";
	public String TSockH = "";
	public String Return = "";
	
	public PacketSRRR()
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
			// If the fourth field is missing, ID and TSockH are already set but Return keeps its
			// previous value.
			Return    = fields[3];			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
	
}
