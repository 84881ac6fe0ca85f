/*
 * An acknowledgement packet whose update ignores its input and always returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketVSOK extends Packet
{
	public PacketVSOK()
	{
	}
	
	public boolean update(String NetData)
	{
		return true;
	}
}
