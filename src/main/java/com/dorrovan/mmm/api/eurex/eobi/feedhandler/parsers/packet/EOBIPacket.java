/*
 * Wraps the header that precedes the messages of one received EOBI packet; copy duplicates that
 * header so the copy does not share it with the original.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet;

public class EOBIPacket {

    
    public EOBIPacketHeader header;


    public EOBIPacket(EOBIPacketHeader header) {
        this.header = header ;
    }

    /*
     * Create shallow copy of object
     */
    public EOBIPacket copy() {
        return new EOBIPacket(this.header.copy()) ;
    }

    @Override
    public String toString() {
        return "EOBIPacket{" +
                "header=" + header +
                '}';
    }
}
