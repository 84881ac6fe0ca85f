/*
 * An acknowledgement packet whose update ignores its input and always returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketWSOK extends Packet
{

	public PacketWSOK()
	{
	}
	
	public boolean update(String NetData)
	{
		return true;
	}
}
