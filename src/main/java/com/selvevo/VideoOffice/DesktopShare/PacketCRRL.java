/*
 * Builds the outgoing CRRL command string: command name, ID and TSockH separated by backspace
 * characters, ending with a tab.
 */
package com.selvevo.VideoOffice.DesktopShare;

class PacketCRRL extends DSPacket 
{
	public String CRRL   = "CRRL";
	public String ID     = "";
	public String TSockH = "";
	
	public void makePacket(StringBuffer strPack)
	{
		commandID = CRRL;
		strPack.append(commandID);
		strPack.append("\b");
		strPack.append(ID);
		strPack.append("\b");
		strPack.append(TSockH);
		strPack.append("\t");		
	}
}
