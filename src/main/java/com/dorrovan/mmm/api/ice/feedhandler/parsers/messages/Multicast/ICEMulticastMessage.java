/*
 * Abstract base for decoded multicast messages. It holds the sequence number and market id, and
 * the static copy helper that each subclass copy calls before setting its own fields.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessage;

import java.nio.ByteBuffer;

public abstract class ICEMulticastMessage extends ICEMessage {

	/*
     * Market Sequencing Field
     */
    public int sequenceNum;
    public int marketId;
    
    
    
    @Override
    public ByteBuffer serialize() {
        return null;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("sequenceNum=");
        str.append(this.sequenceNum);
        str.append("|");
        return str.toString();
    }
    
    public abstract ICEMulticastMessage copy();
    
    protected static void copy(ICEMulticastMessage from, ICEMulticastMessage to){
    	// The cast steers overload resolution to the base class copy; without it the call would
    	// bind to this method and recurse forever.
    	copy((ICEMessage)from, to);
    	to.sequenceNum = from.sequenceNum;
    	to.marketId = from.marketId;
    }
}
