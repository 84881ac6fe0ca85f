package com.selvevo.VideoOffice.Whiteboard;

/**
 * Receive-only packet. The field named MDRCCDP holds "MDUPYET" and is never read here.
 */
class PacketMDUPYET extends WBPacket		// MDUPYET으로 시작하는 패킷
{
	public String	MDRCCDP			= "MDUPYET";
	public String	RoomID			="";		// 업로드가 시작될 ...
	public String	TSockH			="";		// 업로드를 요청... (함 상대방의 대응방법 적용... )
	
	public PacketMDUPYET() 
	{
	}

	/**
	 * Reads the command, room and socket handle. A short packet is caught.
	 */
	@Override
	public boolean update(String recvData)
	{
		try
		{
			String strPacketData[]	= recvData.split("\b");		// 패킷을 기호로 나눔
			int i = 0;
			
			commandID	= strPacketData[i];		i++;
			RoomID		= strPacketData[i];		i++;
			TSockH		= strPacketData[i];		i++;
		}
		catch(Exception e)
		{e.printStackTrace();}
		
		return true;
	}
}
