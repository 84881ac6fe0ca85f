package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.Utility;

/**
 * Microphone volume packet; the volume is kept both as text and as an int.
 */
class PacketSUCCMIC extends Packet
{
	public String RoomNum = "";			// 방번호(원격 스튜디오용 필드)
	public String CommanderID = "";		// 상황실 ID
	public String CFGUserID = "";		// 스튜디오용 사용자 ID
	public String Volume = "";			// 입력 볼륨
	/**
	 * Defaults to 100 when no volume field is parsed.
	 */
	public int nVolume = 100;			// 입력 볼륨 (정수)
	
	public PacketSUCCMIC()
	{
	}
	
	public boolean update(String sData)
	{
		try
		{
			String[] token = sData.split("\b");

			commandID = token[0];
			RoomNum = token[1];			// 방번호
			CommanderID = token[2];		// 상황실 ID
			CFGUserID = token[3];		// MediaGW 접속 ID
			Volume = token[4];			// 입력 볼륨
			
			// token[4] from split is never null, so this check always passes once the field
			// exists.
			if (Volume != null)
			{
				nVolume = Utility.parseInt(Volume);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
}
