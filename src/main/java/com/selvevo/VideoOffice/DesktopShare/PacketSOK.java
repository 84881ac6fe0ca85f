/*
 * Splits an incoming SOK string on backspace characters into commandID and TSockH; any exception
 * is printed and update returns true.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketSOK extends DSPacket 
{
	public String SOK   = "SOK";
	public String TSockH = "";
	
	public PacketSOK()
	{
		
	}
	
	public boolean update(String strPack)
	{
		try
		{
			String[] fields = strPack.split("\b");
			commandID = fields[0];	
			TSockH   = fields[1];
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
	
}
