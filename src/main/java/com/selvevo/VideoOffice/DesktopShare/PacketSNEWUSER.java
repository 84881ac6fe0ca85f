/*
 * Splits an incoming SNEWUSER string on backspace characters into commandID and TSockH; exceptions
 * are printed and update returns true regardless.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSNEWUSER extends DSPacket 
{
	public String SNEWUSER   = "SNEWUSER";
	public String TSockH = "";
	
	public PacketSNEWUSER()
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
