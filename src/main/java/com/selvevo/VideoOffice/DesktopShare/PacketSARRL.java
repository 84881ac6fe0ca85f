/*
 * Parses an incoming SARRL command: update splits the string on backspace characters, passes the
 * second field through Utility.base64Decoding into ID and stores the third as TSockH.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSARRL extends DSPacket 
{
	public String SARRL   = "SARRL";

	public String ID     = "";
	public String TSockH = "";
	
	
	public PacketSARRL()
	{
		
	}
	
	public boolean update(String strPack)
	{
		try
		{
			String[] fields = strPack.split("\b");
			commandID = fields[0];			
			ID 		  = Utility.base64Decoding(fields[1]);			
			TSockH    = fields[2];
				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
		return true;
	}
	
}
