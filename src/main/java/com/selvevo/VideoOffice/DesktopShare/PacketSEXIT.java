/*
 * Splits an incoming SEXIT string on backspace characters into commandID and TSockH; update
 * returns true even when parsing fails.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSEXIT extends DSPacket 
{
	public String SEXIT   = "SEXIT";
	public String TSockH = "";
	
	public PacketSEXIT()
	{
		
	}
	
	public boolean update(String strPack)
	{
		try
		{
			String[] fields = strPack.split("\b");
			commandID = fields[0];
			TSockH    = fields[1];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
