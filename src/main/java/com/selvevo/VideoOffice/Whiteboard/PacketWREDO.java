/*
 * Parses a five-field WREDO record by position into room, TSockH, shape TSockH and shape number;
 * it defines no makePacket of its own.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWREDO extends WBPacket
{
	public String	RoomID = "";
	public String	TSockH = "";
	public String 	ShapeTSockH = "";
	public String 	UserShapeNum = "";
	
	public boolean update(String command)
	{
		try {
			
			String rows[] = command.split("\b");

			commandID = rows[0];
			RoomID   = rows[1];
			TSockH   = rows[2];
			ShapeTSockH = rows[3];
			UserShapeNum = rows[4];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
