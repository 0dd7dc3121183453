/*
 * Decodes a changed price level into ICEPriceLevelMessage fields. deSerialize reads a 26-byte
 * body, in order market id, side, level position, price, quantity, order count, implied quantity
 * and implied count, and then calls the base read. copy goes through ICEPriceLevelMessage.copy.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEChangePriceLevelMessage extends ICEPriceLevelMessage {

    public ICEChangePriceLevelMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.ChangePriceLevel.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.side = (char) content.get();
        this.priceLevelPosition = content.get();
        this.price = content.getLong();
        this.quantity = content.getInt();
        this.orderCount = content.getShort();
        this.impliedQuantity = content.getInt();
        this.impliedOrderCount = content.getShort();
        // The layout matches the add and snapshot price level messages; the type id set in the
        // constructor is what distinguishes this one.
        super.deSerialize(content);
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEChangePriceLevelMessage message = new ICEChangePriceLevelMessage(this.msgBodyLength);
        ICEPriceLevelMessage.copy(this,message);
        return message;
    }
}
