/*
 * update ignores the incoming text and always returns true.
 */
package com.selvevo.VideoOffice.Network;

class PacketFSOK extends Packet {

    public PacketFSOK() {
    }

    @Override
    public boolean update(String packet) {
        return true;
    }
}
