/*
 * Parses a four-field message into raw strings and their numeric forms through Utility. Any
 * exception, such as too few fields, is printed and update still returns true. Fields not yet
 * reached keep their empty or zero defaults.
 */
package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

class PacketSALIVE2 extends Packet {
	
	public String TSockH = "";
	public String AnswerNum = "";
	public String SendTime = "";
	public int nAnswerNum = 0; // 서버에서 보낸 패킷 번호
	public long nSendTime = 0; // LiveSignal 보낸 시간 
 
	public boolean update(String strData) {
		try {
			String[] packetContent = strData.split("\b");
			
			commandID = packetContent[0];
			
			TSockH = packetContent[1];
			AnswerNum = packetContent[2];
			SendTime = packetContent[3];
			
			nAnswerNum = Utility.parseInt(AnswerNum);
			nSendTime = Utility.parseLong(SendTime); 
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
}
