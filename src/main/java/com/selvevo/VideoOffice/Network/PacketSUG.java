package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * User resend packet; the last two fields are optional so shorter packets still parse.
 */
class PacketSUG extends Packet
{
	public static final int	PACKET_ITEM_COUNT 		= 7;

	String textSockH = "";		// 01: 재전송할 유저의 TextSockH (SWT)
	String userName = "";		// 02: [통합사업용] 재전송할 유저의 이름
	String userPos = "";		// 03: [통합사업용] 재전송할 유저의 직위
	String roomNum = "";		// 04: 재전송할 유저의 방 번호
	String userLevel = "";		// 05: 재전송할 유저의 레벨
	String userID = "";			// 06: [통합사업용] 재전송할 유저의 ID
	String	userTypeCode = "0";	// 07: 사용자종류코드(0:일반, 8:VideoEye, 9:화상송출장비)-String형

	public PacketSUG()
	{
	}

	public boolean	update(String NetData)
	{
		try
		{
			String[] token = NetData.split("\b");
						
			commandID = token[0];			// 00: 명령 ID
			textSockH = token[1];			// 01: 재전송할 유저의 TextSockH (SWT)
			userName = Utility.base64Decoding(token[2]);	// 02: [통합사업용] 재전송할 유저의 이름
			userPos = Utility.base64Decoding(token[3]);		// 03: [통합사업용] 재전송할 유저의 직위
			roomNum = token[4];				// 04: 재전송할 유저의 방 번호
			userLevel = token[5];			// 05: 재전송할 유저의 레벨
			
			// Only six fields are required; userID keeps "" when field 06 is absent.
			if (token.length > 6)
			{
				userID = Utility.base64Decoding(token[6]);		// 06: [통합사업용] 재전송할 유저의 ID
			}
			
			// userTypeCode keeps its default "0" when field 07 is absent.
			if (token.length > 7)
			{
				userTypeCode = token[7];	// 07: 사용자종류코드(0:일반, 8:VideoEye, 9:화상송출장비)-String형
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return	true;
	}
}
