/*
 * Decodes a 20-byte open price body: a 4-byte market id, an 8-byte price and an 8-byte date-time.
 * It then formats the fields as name=value pairs and clones them. The longs are kept exactly as
 * read, with no scaling or time conversion.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEOpenPriceMessage extends ICEMulticastMessage {

    /*
     * Open Price Specific Fields
     */
    public long openPrice;
    public long dateTime;

    public ICEOpenPriceMessage(short bodyLength) {
        this.messageType  = ICEMessageTypes.OpenPrice.getId();
        this.msgBodyLength  = bodyLength; 
    }
    
    @Override
    public void deSerialize(ByteBuffer content) {
        
        // Read order matches the wire layout. Both longs are 8 bytes, so swapping their reads
        // would silently exchange price and date-time without any error.
        this.marketId = content.getInt();
        this.openPrice = content.getLong();
        this.dateTime = content.getLong();
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
        str.append(this.marketId);
        str.append("|");
        str.append("openPrice=");
        str.append(this.openPrice);
        str.append("|");
        str.append("dateTime=");
        str.append(this.dateTime);
        str.append("|");
        return str.toString();
    }

	@Override
	public ICEMulticastMessage copy() {
		ICEOpenPriceMessage message = new ICEOpenPriceMessage(this.msgBodyLength);
		copy(this, message);
		message.openPrice = this.openPrice;
		message.dateTime = this.dateTime;
		return message;
	}
    
    
}
