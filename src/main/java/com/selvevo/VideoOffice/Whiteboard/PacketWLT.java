/*
 * Encodes and decodes an eleven-field WLT record in which pen color and width come before the
 * start and end coordinates and the shape number, the order makePacket writes and update reads
 * back.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWLT extends WBPacket
{
	/**
	 * Number of backspace-separated parts update requires: the command plus ten fields.
	 */
	public static final int PACKET_ITEM_COUNT = (11);

	public String	RoomID		= "";
	public String	TSockH		= "";
	public String 	UserID		= "";
	public String	PenColor	= "";
	public String	PenWidth	= "";
	public String 	StartPosX	= "";
	public String 	StartPosY	= "";
	public String 	PosX		= "";
	public String 	PosY		= "";
	public String	ShapeNum	= "";

	public void makePacket(StringBuffer sb)
	{
		this.commandID = "WLT";


		sb.append(commandID);				sb.append("\b");
		sb.append(RoomID);					sb.append("\b");
		sb.append(TSockH);					sb.append("\b");
		sb.append(UserID);					sb.append("\b");
		sb.append(PenColor);				sb.append("\b");
		sb.append(PenWidth);				sb.append("\b");
		sb.append(StartPosX);				sb.append("\b");
		sb.append(StartPosY);				sb.append("\b");
		sb.append(PosX);					sb.append("\b");
		sb.append(PosY);					sb.append("\b");
		sb.append(ShapeNum);				sb.append("\t");
	}
		
	public boolean update(String command)
	{
		try {
			
			// Without a limit, split drops trailing empty parts, so an empty ShapeNum yields ten
			// parts and the length check rejects the record with false.
			String rows[] = command.split("\b");

			if (rows == null || rows.length < PACKET_ITEM_COUNT)
				return false;
			
			commandID	= rows[0];
			RoomID		= rows[1];
			TSockH		= rows[2];
			UserID		= rows[3];
			PenColor	= rows[4];
			PenWidth	= rows[5];
			StartPosX	= rows[6];
			StartPosY	= rows[7];
			PosX		= rows[8];
			PosY		= rows[9];
			ShapeNum	= rows[10];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
