/*
 * Decodes a 42-byte trade body into public fields, skipping three single reserved bytes, formats
 * it as name=value pairs and makes deep copies. deSerialize reads fields strictly in wire order,
 * since each ByteBuffer get advances the position and there is no offset lookup. The base
 * deSerialize runs only after the last field. copy builds a new instance from the stored body
 * length, lets the shared helper copy the base fields, then copies each trade field and duplicates
 * the char array.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ICETradeMessage extends ICEMulticastMessage {

    /*
     * Trade Specific Fields
     */
    public long tradeId;
    public char isSystemPricedLeg;
    public long price;
    public int quantity;
    public long transactDateTime;
    public char isImpliedSpreadMarketOpen;
    public char isAdjustedTrade;
    public char aggressorSide;
    /**
     * Its length of 3 fixes how many bytes deSerialize reads for this field.
     */
    public char[] offMarketTradeType = new char[3];

    public ICETradeMessage(short bodyLength) {
        this.messageType  = ICEMessageTypes.Trade.getId();
        this.msgBodyLength  = bodyLength; 
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        // Body offsets: market id 0, trade id 4, system priced flag 12, price 13, quantity 21,
        // reserved 25, transact time 26, reserved 34, the three flags 35–37, reserved 38,
        // off-market type 39–41.
        this.marketId = content.getInt();
        this.tradeId = content.getLong();
        this.isSystemPricedLeg = (char) content.get();

        this.price = content.getLong();
        this.quantity = content.getInt();
        
        //Reserved position should be read from buffer but not required --> 1 Byte
        content.get();
        //*****************************************************************************
        
        this.transactDateTime = content.getLong();

        //Reserved position should be read from buffer but not required --> 1 Byte
        content.get();
        //*****************************************************************************
        this.isImpliedSpreadMarketOpen = (char) content.get();
        this.isAdjustedTrade = (char) content.get();
        this.aggressorSide = (char) content.get();
        
        //Reserved position should be read from buffer but not required --> 1 Byte
        content.get();
        //*****************************************************************************
        
        for (int i = 0; i < this.offMarketTradeType.length; i++) {
            char currentVal = (char) content.get();
            // A zero byte becomes a space, so padding shows as blanks; e.g. bytes 0x41, 0x00, 0x00
            // give the chars 'A', ' ', ' '.
            this.offMarketTradeType[i] = currentVal == 0x00 ? ' ' : currentVal;  
        }

        // The buffer handed to the base class is now 42 bytes past where this body began.
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=");
        str.append(this.marketId);
        str.append("|");
        str.append("tradeId=");
        str.append(this.tradeId);
        str.append("|");
        str.append("isSystemPricedLeg=");
        str.append(this.isSystemPricedLeg);
        str.append("|");
        str.append("price=");
        str.append(this.price);
        str.append("|");
        str.append("quantity=");
        str.append(this.quantity);
        str.append("|");
        str.append("transactDateTime=");
        str.append(this.transactDateTime);
        str.append("|");
        str.append("isImpliedSpreadMarketOpen=");
        str.append(this.isImpliedSpreadMarketOpen);
        str.append("|");
        str.append("isAdjustedTrade=");
        str.append(this.isAdjustedTrade);
        str.append("|");
        str.append("aggressorSide=");
        str.append(this.aggressorSide);
        str.append("|");
        str.append("offMarketTradeType=");
        // append(char[]) writes all three chars, including any spaces put in for zero bytes.
        str.append(this.offMarketTradeType);
        str.append("|");
        return str.toString();
    }

	@Override
	public ICEMulticastMessage copy() {
		ICETradeMessage message = new ICETradeMessage(this.msgBodyLength);
		copy(this, message);
		message.tradeId = this.tradeId;
		message.isSystemPricedLeg = this.isSystemPricedLeg;
		message.price = this.price;
		message.quantity = this.quantity;
		message.transactDateTime = this.transactDateTime;
		message.isImpliedSpreadMarketOpen = this.isImpliedSpreadMarketOpen;
		message.isAdjustedTrade = this.isAdjustedTrade;
		message.aggressorSide = this.aggressorSide;
		// Copied rather than shared, because deSerialize fills this array in place when the
		// instance is reused.
		message.offMarketTradeType = Arrays.copyOf(this.offMarketTradeType, this.offMarketTradeType.length);
		
		return message;
	}

    
    
}
