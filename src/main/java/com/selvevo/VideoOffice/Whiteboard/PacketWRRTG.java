/*
 * Parses a fourteen-field WRRTG record, backspace-separated, into start and end points, pen width
 * and color, mask flag, shape number, fill color and fill mode, in the same order as the WRTG
 * record.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWRRTG extends WBPacket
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
	
	public boolean update(String command)
	{
		try {
			
			// Missing trailing fields make an index throw, which is caught and printed; update
			// still reports true.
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
