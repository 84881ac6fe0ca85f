package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * User-join packet with nineteen fields, built on send and parsed on receive.
 */
class PacketSUA extends Packet
{
	public static final int PACKET_ITEM_COUNT = 19;

	String id = null;			// 01: 송신자의 아이디
	String textSockH = null;	// 02: 송신자의 TextSockH (SWT)
	String name = null;			// 03: [통합사업용]송신자의 이름(base64인코딩됨)
	String pos = null;			// 04: [통합사업용]송신자의 직위(base64인코딩됨)
	String compIndex = null;	// 05: [통합사업용]송신자의 회사 인덱스
	String level = null;		// 06: 송신자의 회의참석자 level (0: 참석자 , 1: 진행자)
	String intIP = null;		// 07: [통합사업용]송신자의 AppServer내부IP
	String subnetMask = null;	// 08: 송신자의 SubNet Mask정보
	String extIP = null;		// 09: [통합사업용]송신자의 AppServer외부IP
	String right = null;		// 10: 회의참석자의 Right (007F)
	String audioIndex = null;	// 11: 회의참석자의 Audio Mixer 수신 채널 번호
	String videoIndex = null;	// 12: 회의참석자의 Video Mixer 수신 채널 번호
	String enterRoom = null;	// 13: 입장하려 하는 방번호
	String micVolume = null;	// 14: 마이크 음량
	String spkVolume = null;	// 15: 스피커 음량
	String videoQty = null;		// 16: 동영상화질 (1~10)
	String	webID = "";			// 17: 웹아이디(base64인코딩) - String형
	String	userTypeCode = "0";	// 18: 사용자종류코드(0:일반, 8:VideoEye, 9:화상송출장비)-String형

	public PacketSUA()
	{
	}

	/**
	 * Writes fields in wire order, each followed by a backspace, with a tab ending the packet. A
	 * null field is written as the text "null". name, pos and webID are appended as stored, so the
	 * caller must supply them already encoded.
	 */
	public void makePacket(Packet _pS, StringBuffer sb)
	{
		commandID = "SUA";

		sb.append(commandID);//00: 명령 ID
		sb.append("\b");
		sb.append(id);//01: 송신자의 아이디
		sb.append("\b");
		sb.append(textSockH);//02: 송신자의 TextSockH (SWT)
		sb.append("\b");
		sb.append(name);//03: [통합사업용]송신자의 이름(base64인코딩됨)
		sb.append("\b");
		sb.append(pos);//04: [통합사업용]송신자의 직위(base64인코딩됨)
		sb.append("\b");
		sb.append(compIndex);//05: [통합사업용]송신자의 회사 인덱스
		sb.append("\b");
		sb.append(level);//06: 송신자의 회의참석자 level (0: 참석자 , 1: 진행자)
		sb.append("\b");
		sb.append(intIP);//07: [통합사업용]송신자의 AppServer내부IP
		sb.append("\b");
		sb.append(subnetMask);//08: 송신자의 SubNet Mask정보
		sb.append("\b");
		sb.append(extIP);//09: [통합사업용]송신자의 AppServer외부IP
		sb.append("\b");
		sb.append(right);//10: 회의참석자의 Right (007F)
		sb.append("\b");
		sb.append(audioIndex);//11: 회의참석자의 Audio Mixer 수신 채널 번호
		sb.append("\b");
		sb.append(videoIndex);//12: 회의참석자의 Video Mixer 수신 채널 번호
		sb.append("\b");
		sb.append(enterRoom);//13: 입장하려 하는 방번호
		sb.append("\b");
		sb.append(micVolume);//14: 마이크 음량
		sb.append("\b");
		sb.append(spkVolume);//15: 스피커 음량
		sb.append("\b");
		sb.append(videoQty);//16: 동영상화질 (1~10)
		sb.append("\b");
		sb.append(webID);//17: 웹아이디(base64인코딩)
		sb.append("\b");
		sb.append(userTypeCode);//18: 사용자종류코드(0:일반, 8:VideoEye, 9:화상송출장비)
		// The tab terminates the packet; the last field has no trailing backspace.
		sb.append("\t");
	}

	public boolean	update(String NetData)
	{
		try
		{
			// A short packet throws inside the try. Fields already assigned keep their new values
			// and later ones keep their old values, yet true is still returned.
			String[] token = NetData.split("\b");
						
			commandID = token[0];//00: 명령 ID
			id = token[1];//01: 송신자의 아이디
			textSockH = token[2];//02: 송신자의 TextSockH (SWT)
			// update decodes name, pos and webID, while makePacket sends them unchanged, so a
			// parsed packet re-sent without re-encoding goes out decoded.
			name = Utility.base64Decoding(token[3]);//03: [통합사업용]참석자 이름
			pos = Utility.base64Decoding(token[4]);//04: [통합사업용]참석자 직위
			compIndex = token[5];//05: [통합사업용]참석자의 회사 인덱스
			level = token[6];//06: 송신자의 회의참석자 level (0: 참석자 , 1: 진행자)
			intIP = token[7];//07: [통합사업용]참석자의 AppServer내부IP
			subnetMask = token[8];//08: 송신자의 SubNet Mask정보
			extIP = token[9];//09: [통합사업용]참석자의 AppServer외부IP
			right = token[10];//10: 회의참석자의 Right (007F)
			audioIndex = token[11];//11: 회의참석자의 Audio Mixer 수신 채널 번호
			videoIndex = token[12];//12: 회의참석자의 Video Mixer 수신 채널 번호
			enterRoom = token[13];//13: 입장하려 하는 방번호
			micVolume = token[14];//14: 마이크 음량
			spkVolume = token[15];//15: 스피커 음량
			videoQty = token[16];//16: 동영상화질 (1~10)
			webID = Utility.base64Decoding(token[17]);//17: 웹아이디(base64인코딩)
			userTypeCode = token[18];//18: 사용자종류코드(0:일반, 8:VideoEye, 9:화상송출장비)
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return	true;
	}
}
