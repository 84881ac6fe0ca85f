/*
 * Builds and parses the fourteen-field WRTG record holding start and end points, pen settings,
 * mask flag, shape number and fill settings; makePacket and update share one fixed field order, so
 * a new field must go at the same position in both.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWRTG extends WBPacket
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
	public String	TransMaskPen= "";
	public String	UserShapeNum= "";
	public String	FillColor	= "";
	public String	FillMode	= "";
		
	public void makePacket(StringBuffer sb)
	{
		this.commandID = "WRTG";

		// Each value is followed by a backspace except FillMode, which gets a tab, so a record
		// with every field empty is WRTG, then thirteen backspaces, then a tab.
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
		sb.append(UserShapeNum);			sb.append("\b");
		sb.append(FillColor);				sb.append("\b");
		sb.append(FillMode);				sb.append("\t");
	}
		
	public boolean update(String command)
	{
		try {
			
			String rows[] = command.split("\b");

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
			FillColor	= rows[12];
			FillMode	= rows[13];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
