/*
 * Decodes a pre-open price indicator body with the same 20-byte layout as the open price message:
 * an int market id, then a long price and a long date-time. The values stay raw longs. toString
 * appends them after the base fields, and copy puts them into a new instance built from the stored
 * body length.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEPreOpenPriceIndicatorMessage extends ICEMulticastMessage {

    /*
     * Pre-Open Price Specific Fields
     */
    public long preOpenPrice;
    public long dateTime;

    public ICEPreOpenPriceIndicatorMessage(short bodyLength) {
        this.messageType  = ICEMessageTypes.PreOpenPriceIndicator.getId();
        this.msgBodyLength  = bodyLength; 
    }
    
    @Override
    public void deSerialize(ByteBuffer content) {
        
        // Each get advances the buffer, so these three reads take bytes 0–3, 4–11 and 12–19 of the
        // body in turn.
        this.marketId = content.getInt();
        this.preOpenPrice = content.getLong();
        this.dateTime = content.getLong();
        // super.deSerialize runs last, so the buffer it receives already sits past this body.
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
        str.append(this.marketId);
        str.append("|");
        str.append("preOpenPrice=");
        str.append(this.preOpenPrice);
        str.append("|");
        str.append("dateTime=");
        str.append(this.dateTime);
        str.append("|");
        return str.toString();
    }

	@Override
	public ICEMulticastMessage copy() {
		ICEPreOpenPriceIndicatorMessage message = new ICEPreOpenPriceIndicatorMessage(this.msgBodyLength);
		copy(this, message);
		message.preOpenPrice = this.preOpenPrice;
		message.dateTime = this.dateTime;
		return message;
	}
    
    
}
