/*
 * Parses a room number, a socket handle and an optional mute state. An index error is caught and
 * printed, and update still returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSWM extends Packet
{
	public String RoomNum = "";			// 방번호
	public String TSockH = "";			// TSockH	
	public String Mute = "";			// Mute 상태

	public PacketSWM()
	{
	}
	
	public boolean update(String sData)
	{
		try
		{
			String[] token = sData.split("\b");
			
			commandID = token[0];
			RoomNum = token[1];			// 방번호
			TSockH = token[2];			// TSockH	
			
			// Split drops trailing empty fields, so an absent or empty mute field leaves Mute
			// unchanged.
			if (token.length > 3)
			{
				Mute = token[3];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
}
