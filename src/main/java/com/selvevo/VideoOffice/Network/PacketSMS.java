/*
 * Parses a packet whose first five items are required and whose sixth, command3, is optional;
 * errors are printed and swallowed, and update returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketSMS extends Packet
{
    public final static int PACKET_ITEM_COUNT = 6;
	
	String roomNum;
	String textSockH;
	String command1;
	String command2;
	String command3;
	
	public PacketSMS()
	{
		roomNum = "";
		textSockH = "";
		command1 = "";
		command2 = "";
		command3 = "";
	}

	@Override
	public boolean update(String strPacket) 
	{
		try
		{
			String[] items = strPacket.split("\b");
			commandID = items[0];
			
			roomNum = items[1];
			textSockH = items[2];
			command1 = items[3];
			command2 = items[4];

			// A five-item packet leaves command3 at its prior value, which is "" on a fresh
			// object.
			if (items.length > 5)
			{
				command3 = items[5];			
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
}
