/*
 * Holds the per-message header of an EOBI packet, filled in place from a ByteBuffer by deSerialize
 * or built whole through the constructor. The decoder reuses one instance for every message, so
 * copy is the way to keep a header past the next read.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet;

import com.dorrovan.mmm.api.binaryfix.schema.MessageHeader;

import java.nio.ByteBuffer;

public class EOBIMessageHeader extends MessageHeader {

    public static final int LENGTH = 8;
    public short msgSize ;
    public short msgSeqNum ;
    

    public EOBIMessageHeader() {
    }

    public EOBIMessageHeader(int length, int id, short msgSize, short msgSeqNum) {
        super(length, id);
        this.msgSize = msgSize;
        this.msgSeqNum = msgSeqNum;
    }

    /**
     * Reads three shorts in the buffer's byte order, 6 bytes in total, and leaves the inherited
     * length untouched; callers skip to the full LENGTH themselves.
     */
    public void deSerialize(ByteBuffer aBuffer) {
    	  msgSize = aBuffer.getShort();
          id = aBuffer.getShort();
          msgSeqNum = aBuffer.getShort();
    }

    /*
     * Create shallow copy of object
     */
    public EOBIMessageHeader copy() {
        return new EOBIMessageHeader(this.length,this.id, 
        		this.msgSize, this.msgSeqNum);
    	
        }

    @Override
    public String toString() {
        
    	return ("EOBIMessageHeader{" +
      		    ", msgSize=" + msgSize +
      		    ", blockLength=" + length + 
      		    ", templateID=" + id +
      		    ", version=" + msgSeqNum + '}');
        
    }

}
