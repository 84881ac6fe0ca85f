package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Image-security availability per user; the user name is base64-decoded on parse.
 */
class PacketSWAR extends Packet
{
	public static final int	PACKET_ITEM_COUNT 		= 4;

	String textSockH = null;				// 01: 송신자의 TextSockH (SWT)
	String userName = null; 				// 02: [통합사업용] 유저명 (base64인코딩됨)
	String enable = null; 					// 03: InfoAddr 별 영상보안 가능 여부 (Y or N)

	public PacketSWAR()
	{
	}
	
	public boolean	update(String NetData)
	{
		// Needs four fields; an empty trailing enable flag is dropped by split and throws.
		String[]	token = NetData.split("\b");
					
		commandID = token[0];			// 00: 명령 ID
		textSockH = token[1];			// 01: 송신자의 TextSockH (SWT)
		userName = Utility.base64Decoding(token[2]); 	// 02: [통합사업용] 유저명 (base64인코딩됨)
		enable = token[3]; 				// 03: InfoAddr 별 영상보안 가능 여부 (Y or N)

		return true;
	}
}
