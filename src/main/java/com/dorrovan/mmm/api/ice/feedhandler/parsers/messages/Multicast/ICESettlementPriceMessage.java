/*
 * Decodes a 37-byte settlement price body: a market id, 16 reserved bytes skipped as two longs, a
 * one-byte official flag, then the valuation date-time and settlement price as longs. It then
 * calls the base deSerialize and formats the fields as name=value pairs. copy constructs a new
 * instance from the stored body length and copies the base fields and its own.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICESettlementPriceMessage extends ICEMulticastMessage {

    /*
     * Settlement Price Specific Fields
     */
    public char isOfficial;
    public long valuationDateTime;
    public long settlementPrice;
    
    public ICESettlementPriceMessage(short bodyLength) {
        this.messageType  = ICEMessageTypes.SettlementPrice.getId();
        this.msgBodyLength  = bodyLength; 
    }
    
    @Override
    public void deSerialize(ByteBuffer content) {
        
        // Every read advances the position, so the 16-byte skip must stay between the market id
        // and the flag, or each later field would shift by 16 bytes. The flag byte is cast
        // straight to char, with no check on which values are allowed.
        this.marketId = content.getInt();
        
        /* 
            Reserved position should be read from buffer but not required --> 16 bytes
        */
        content.getLong();
        content.getLong();
        /*
         * End of Reserved block
         */
        
        this.isOfficial = (char) content.get();
        this.valuationDateTime = content.getLong();
        this.settlementPrice = content.getLong();
        // By this point the buffer has advanced 37 bytes past where this method started reading.
        super.deSerialize(content);
    }


    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
        str.append(this.marketId);
        str.append("|");
        str.append("isOfficial=");
        str.append(this.isOfficial);
        str.append("|");
        str.append("valuationDateTime=");
        str.append(this.valuationDateTime);
        str.append("|");
        str.append("settlementPrice=");
        str.append(this.settlementPrice);
        str.append("|");
        return str.toString();
    }


	@Override
	public ICEMulticastMessage copy() {
		ICESettlementPriceMessage message = new ICESettlementPriceMessage(this.msgBodyLength);
		copy(this, message);
		message.isOfficial = this.isOfficial;
		message.valuationDateTime = this.valuationDateTime;
		message.settlementPrice = this.settlementPrice;
		return message;
	}
    
    
}
