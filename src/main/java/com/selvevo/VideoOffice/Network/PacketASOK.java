/*
 * Receive-side type whose update returns true for any string without reading it.
 */
package com.selvevo.VideoOffice.Network;

class PacketASOK extends Packet{

	@Override
	public boolean update(String receivedString) {
		return true;
	}
}
