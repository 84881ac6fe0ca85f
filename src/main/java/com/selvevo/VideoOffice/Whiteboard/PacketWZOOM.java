/*
 * Parses a five-field WZOOM record, backspace-separated, into room, TSockH, user and zoom scale,
 * all kept as strings.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWZOOM extends WBPacket
{
	public String	RoomID		= "";
	public String	TSockH		= "";
	public String 	UserID		= "";
	public String 	ZoomScale	= "";
	
	public boolean update(String command)
	{
		try {
			
			String rows[] = command.split("\b");

			commandID = rows[0];
			RoomID   = rows[1];
			TSockH   = rows[2];
			UserID   = rows[3];
			ZoomScale= rows[4];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
