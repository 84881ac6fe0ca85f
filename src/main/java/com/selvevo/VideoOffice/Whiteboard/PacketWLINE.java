/*
 * Carries a twelve-field line record; makePacket writes the fields in a fixed order with backspace
 * separators and a closing tab, and update reads them back by position, so both methods must keep
 * the same field order.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWLINE extends WBPacket
{
	public String	RoomID		= "";
	public String	TSockH		= "";
	public String 	UserID		= "";
	public String 	StartPosX	= "";
	public String 	StartPosY	= "";
	public String 	PosX		= "";
	public String 	PosY		= "";
	public String	PenWidth	= "";
	public String	PenColor	= "";
	public String	TransMaskPen = "";
	public String	UserShapeNum = "";

	public void makePacket(StringBuffer sb)
	{
		// Set here so the outgoing record always starts with WLINE, whatever update last stored.
		this.commandID = "WLINE";


		sb.append(commandID);				sb.append("\b");
		sb.append(RoomID);					sb.append("\b");
		sb.append(TSockH);					sb.append("\b");
		sb.append(UserID);					sb.append("\b");
		sb.append(StartPosX);				sb.append("\b");
		sb.append(StartPosY);				sb.append("\b");
		sb.append(PosX);					sb.append("\b");
		sb.append(PosY);					sb.append("\b");
		sb.append(PenWidth);				sb.append("\b");
		sb.append(PenColor);				sb.append("\b");
		sb.append(TransMaskPen);			sb.append("\b");
		sb.append(UserShapeNum);			sb.append("\t");
	}
		
	public boolean update(String command)
	{
		try {
			
			// A negative limit keeps trailing empty strings, so empty trailing fields are read too.
			String rows[] = command.split("\b", -1);

			// Fields are taken by index; a string with fewer than twelve parts throws, the
			// exception is caught below, the fields before the missing index stay updated, and
			// update still returns true.
			commandID	= rows[0];
			RoomID		= rows[1];
			TSockH		= rows[2];
			UserID		= rows[3];
			StartPosX	= rows[4];
			StartPosY	= rows[5];
			PosX		= rows[6];
			PosY		= rows[7];
			PenWidth	= rows[8];
			PenColor	= rows[9];
			TransMaskPen= rows[10];
			UserShapeNum= rows[11];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
