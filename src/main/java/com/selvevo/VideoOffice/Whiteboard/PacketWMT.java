/*
 * Encodes and decodes the ten-field WMT record: one point with pen color, width, a mask-pen flag
 * and a shape number, written by makePacket with backspace separators and a closing tab and read
 * back by position in update.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWMT extends WBPacket
{
	public static final int PACKET_ITEM_COUNT = (10);

	public String	RoomID		= "";
	public String	TSockH		= "";
	public String 	UserID		= "";
	public String	PenColor	= "";
	public String	PenWidth	= "";
	public String 	PosX		= "";
	public String 	PosY		= "";
	public String	TransMaskPen= "";
	public String	UserShapeNum= "";

	public void makePacket(StringBuffer sb)
	{
		this.commandID = "WMT";


		sb.append(commandID);				sb.append("\b");
		sb.append(RoomID);					sb.append("\b");
		sb.append(TSockH);					sb.append("\b");
		sb.append(UserID);					sb.append("\b");
		sb.append(PenColor);				sb.append("\b");
		sb.append(PenWidth);				sb.append("\b");
		sb.append(PosX);					sb.append("\b");
		sb.append(PosY);					sb.append("\b");
		sb.append(TransMaskPen);			sb.append("\b");
		sb.append(UserShapeNum);			sb.append("\t");
	}
		
	public boolean update(String command)
	{
		try {
			
			String rows[] = command.split("\b");

			// Returns false before touching any field when fewer than ten parts arrive; for
			// example, a record whose last field is empty splits into only nine parts.
			if (rows == null || rows.length < PACKET_ITEM_COUNT)
				return false;
			
			commandID	= rows[0];
			RoomID		= rows[1];
			TSockH		= rows[2];
			UserID		= rows[3];
			PenColor	= rows[4];
			PenWidth	= rows[5];
			PosX		= rows[6];
			PosY		= rows[7];
			TransMaskPen= rows[8];
			UserShapeNum= rows[9];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
