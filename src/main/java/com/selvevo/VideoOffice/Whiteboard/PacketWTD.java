/*
 * Parses a seventeen-field WTD text record by position: point, pen color, font size, text, shape
 * number, font name, fill color, four style flags and the mask-pen flag, in that order.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketWTD extends WBPacket
{
	public String	RoomID = "";
	public String	TSockH = "";
	public String 	UserID = "";
	public String 	PosX = "";
	public String 	PosY = "";
	public String 	PenColor = "";
	public String	FontSize = "";
	public String 	Text = "";
	public String 	ShapeNum = "";
	public String	FontName = "";
	public String	FillColor = "";
	public String 	Bold = "";
	public String 	Italic = "";
	public String 	Underline = "";
	public String 	StrikeOut = "";
	public String	TransMaskPen = "";

	public boolean update(String command)
	{
		try {
			
			// Text is a single field, so a backspace inside it would shift every later field by
			// one position.
			String rows[] = command.split("\b");

			commandID = rows[0];
			RoomID   = rows[1];
			TSockH   = rows[2];
			UserID   = rows[3];
			PosX     = rows[4];
			PosY     = rows[5];
			PenColor = rows[6];
			FontSize = rows[7];
			Text     = rows[8];
			ShapeNum = rows[9];
			FontName = rows[10];
			FillColor = rows[11];
			Bold     = rows[12];
			Italic   = rows[13];
			Underline= rows[14];
			StrikeOut= rows[15];
			TransMaskPen = rows[16];
			
		}
		catch (Exception e) {	e.printStackTrace();	}
		return true;
	}
}
