/*
 * Builds the outgoing CRRR command string by appending to the caller's buffer: command name, ID,
 * TSockH and Return separated by backspace characters, then a closing tab.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCRRR extends DSPacket 
{
	public String CRRR   = "CRRR";
	public String ID     = "";
	public String TSockH = "";
	public String Return = "";
	
	public void makePacket(StringBuffer strPack)
	{
		commandID = CRRR;
		
		strPack.append(commandID);
		strPack.append("\b");
		strPack.append(ID);
		strPack.append("\b");
		strPack.append(TSockH);
		strPack.append("\b");
		strPack.append(Return);
		strPack.append("\t");		
	}
}
