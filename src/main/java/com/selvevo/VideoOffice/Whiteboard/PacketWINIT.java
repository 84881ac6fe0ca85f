/*
 * Serializes and parses the four-field WINIT record: makePacket joins the command, room, TSockH
 * and user with backspace separators and a closing tab, and update splits a received string back
 * into the same fields by position.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWINIT extends WBPacket
{
	public String	RoomID = "";
	public String	TSockH = "";
	public String 	UserID = "";

	public void makePacket(StringBuffer sb)
	{
		this.commandID = "WINIT";


		sb.append(commandID);		sb.append("\b");
		sb.append(RoomID);			sb.append("\b");
		sb.append(TSockH);			sb.append("\b");
		sb.append(UserID);			sb.append("\t");

	}
		
	public boolean update(String command)
	{
		try {
			
			String rows[] = command.split("\b");

			commandID = rows[0];
			RoomID   = rows[1];
			TSockH   = rows[2];
			UserID   = rows[3];

		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
