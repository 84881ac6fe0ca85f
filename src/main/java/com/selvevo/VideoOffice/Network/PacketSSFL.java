/*
 * Reads RoomNum and, when present, Files from field 2 as one raw string; errors are printed and
 * swallowed, and update returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSSFL extends Packet 
{
	public String RoomNum;
	public String Files;

	public PacketSSFL()
	{
		RoomNum = "";
		Files = "";
	}

	@Override
	public boolean update(String strPacket) {
		try 
		{
			String[] items = strPacket.split("\b");		
			commandID = items[0];
			RoomNum = items[1];
			
			if (items.length > 2) {
				Files = items[2];
			}			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return true;
	}
}
