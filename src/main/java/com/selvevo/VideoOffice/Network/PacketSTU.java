package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Chat text message with style attributes; name and message arrive base64-encoded.
 */
class PacketSTU extends Packet
{
	public static final int	PACKET_ITEM_COUNT 		= 8;

	String roomNum = null; 		// 01: 방 번호
	String textSockH = null; 	// 02: 송신자의 TextSockH (SWT)
	String userName = null; 	// 03: [통합사업용] 송신자의 사용자 이름 (base64 인코딩)
	String textColor = null; 	// 04: 글자색 (예: 000000)
	String textBold = null; 	// 05: 글자굵게 (Y or N)
	String textItalic = null; 	// 06: 글자기울기 (Y or N)
	String msg = null; 			// 07: 메시지 (base64 인코딩)

	public PacketSTU()
	{
	}
	
	public boolean	update(String NetData)
	{
		// Needs eight fields; nothing here catches a short packet.
		String[] token = NetData.split("\b");
					
		commandID = token[0];			// 00: 명령 ID
		roomNum = token[1];				// 01: 방 번호
		textSockH = token[2];			// 02: 송신자의 TextSockH (SWT)
		// Stored decoded, so userName holds plain text, not the wire form.
		userName = Utility.base64Decoding(token[3]);	// 03: [통합사업용] 송신자의 사용자 이름 (base64 인코딩)
		textColor = token[4];			// 04: 글자색 (예: 000000)
		textBold = token[5];			// 05: 글자굵게 (Y or N)
		textItalic = token[6];			// 06: 글자기울기 (Y or N)
		msg = Utility.base64Decoding(token[7]);			// 07: 메시지 (base64 인코딩)

		return true;
	}
}
