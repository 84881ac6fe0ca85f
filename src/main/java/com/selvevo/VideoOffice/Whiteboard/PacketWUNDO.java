/*
 * Parses a five-field WUNDO record by position into room, TSockH, shape TSockH and shape number,
 * with the same layout as WREDO.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWUNDO extends WBPacket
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
