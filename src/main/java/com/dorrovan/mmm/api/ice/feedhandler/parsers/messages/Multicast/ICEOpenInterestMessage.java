/*
 * Decodes an 8-byte open interest body, a market id followed by the open interest, both ints. It
 * renders the message either as a readable sentence or as name=value pairs, and clones it by
 * copying the base fields through the shared helper.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEOpenInterestMessage extends ICEMulticastMessage {

    public int openInterest;
    
    public ICEOpenInterestMessage(short bodyLength) {
        this.messageType  = ICEMessageTypes.OpenInterest.getId();
        this.msgBodyLength = bodyLength;
    }
    
    @Override
    public void deSerialize(ByteBuffer content) {
        
        this.marketId = content.getInt();
        this.openInterest = content.getInt();
        // The base deSerialize is called only after the body, with the buffer already sitting just
        // past the eight bytes read above.
        super.deSerialize(content);
    }
    
    /**
     * Gives a plain sentence for display and leaves out the base fields that toString includes;
     * e.g. market 42 with interest 1500 gives "Open interest received for Market Id: 42, Open
     * interest: 1500".
     */
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append("Open interest received for Market Id: ");
        builder.append(this.marketId);
        builder.append(", Open interest: ");
        builder.append(this.openInterest);
        return builder.toString();
        
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
        str.append(this.marketId);
        str.append("|");
        str.append("openInterest=");
        str.append(this.openInterest);
        str.append("|");
        return str.toString();
    }

	@Override
	public ICEMulticastMessage copy() {
		ICEOpenInterestMessage message = new ICEOpenInterestMessage(this.msgBodyLength);
		copy(this, message);
		message.openInterest = this.openInterest;
		return message;
	}

}
