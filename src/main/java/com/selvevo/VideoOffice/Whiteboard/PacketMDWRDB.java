/*
 * Reads a received packet, split on backspace characters, into the command ID, TSockH and
 * ZoomScale, in that order.
 */
package com.selvevo.VideoOffice.Whiteboard;

class PacketMDWRDB extends WBPacket{	// MDWRDB으로 시작하는 패킷
		public String TSockH		= "";
		public String ZoomScale		= "";
		
		public PacketMDWRDB() {}
		
		@Override
		public boolean update(String recvData)
		{
			try
			{
				String strPacketData[] = recvData.split("\b");
				int i = 0;
				commandID	= strPacketData[i];		i++;
				TSockH 		= strPacketData[i];		i++;
				ZoomScale	= strPacketData[i];		i++;

			}
			catch(Exception e)
			{ e.printStackTrace();}	
			// True is returned whether or not every field was read.
			return true;				
		}
}
