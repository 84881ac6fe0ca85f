/*
 * Splits a received packet on backspace characters and stores the command ID, TSockH and ZoomScale
 * by position.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDWRDE extends WBPacket{	// MDWRDE으로 시작하는 패킷
	public String TSockH		= "";
	public String ZoomScale		= "";
	
	public PacketMDWRDE() {}
	
	@Override
	public boolean update(String recvData)
	{
		try
		{
			// Without a limit, split drops a trailing empty ZoomScale, so reading it throws and is
			// caught below.
			String strPacketData[] = recvData.split("\b");
			int i = 0;
			commandID	= strPacketData[i];		i++;
			TSockH 		= strPacketData[i];		i++;
			ZoomScale	= strPacketData[i];		i++;

		}
		catch(Exception e)
		{ e.printStackTrace();}	
		return true;				
	}
}
