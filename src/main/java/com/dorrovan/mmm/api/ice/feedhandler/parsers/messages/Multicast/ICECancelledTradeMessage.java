/*
 * Holds a trade cancellation for a market: the trade id with its price and quantity. deSerialize
 * reads 24 bytes in the order market id, trade id, price, quantity, and then hands the buffer to
 * the base class. toString appends these values as name=value| pairs after the base text. copy
 * duplicates the base fields through ICEMulticastMessage.copy and then its own three.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICECancelledTradeMessage extends ICEMulticastMessage {

    public long tradeId;
    public long price;
    public int quantity;

    public ICECancelledTradeMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.CancelledTrade.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        marketId = content.getInt();
        tradeId = content.getLong();
        price = content.getLong();
        quantity = content.getInt();
        // This runs after the 24-byte body, so any base read starts where the body ends; a buffer
        // with fewer bytes throws BufferUnderflowException before reaching it.
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("tradeId=").append(tradeId).append("|");
        str.append("price=").append(price).append("|");
        str.append("quantity=").append(quantity).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICECancelledTradeMessage message = new ICECancelledTradeMessage(this.msgBodyLength);
        ICEMulticastMessage.copy(this,message);
        message.tradeId = this.tradeId;
        message.price = this.price;
        message.quantity = this.quantity;
        return message;
    }
}
