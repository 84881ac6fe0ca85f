/*
 * Splits an incoming SDIS string on backspace characters into commandID and TSockH; parse errors
 * are printed and update still returns true.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSDIS extends DSPacket 
{
	public String SDIS   = "SDIS";
	public String TSockH = "";
	
	public PacketSDIS()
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
