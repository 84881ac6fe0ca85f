/*
 * Parses a six-field WSM record, backspace-separated, into room, TSockH, user and one X/Y
 * position; a parse error is printed and update still returns true.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWSM extends WBPacket
{
	public String	RoomID = "";
	public String	TSockH = "";
	public String 	UserID = "";
	public String 	PosX = "";
	public String 	PosY = "";
	
	public boolean update(String command)
	{
		try {
			
			String rows[] = command.split("\b");

			commandID = rows[0];
			RoomID   = rows[1];
			TSockH   = rows[2];
			UserID   = rows[3];
			PosX     = rows[4];
			PosY     = rows[5];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
