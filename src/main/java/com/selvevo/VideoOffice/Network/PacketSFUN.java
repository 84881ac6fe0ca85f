/*
 * Reads ErrorCode from field 1; a failure is printed and swallowed, ErrorCode keeps its previous
 * value, and update returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSFUN extends Packet 
{
	public String ErrorCode;

	public PacketSFUN()
	{
		ErrorCode = "";
	}

	@Override
	public boolean update(String strPacket) 
	{
		try
		{
			String[] items = strPacket.split("\b");
			commandID = items[0];
			ErrorCode = items[1];
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
