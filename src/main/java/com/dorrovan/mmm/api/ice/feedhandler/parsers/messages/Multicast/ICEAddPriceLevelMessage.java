/*
 * Decodes a new price level for a market's book into ICEPriceLevelMessage fields. deSerialize
 * reads 26 bytes, in order market id, side, level position, price, quantity, order count, implied
 * quantity and implied count, before the base read. copy rebuilds the message through the shared
 * ICEPriceLevelMessage.copy helper.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEAddPriceLevelMessage extends ICEPriceLevelMessage {

    public ICEAddPriceLevelMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.AddPriceLevel.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.side = (char) content.get();
        // The position is read as a signed byte, so it falls between -128 and 127.
        this.priceLevelPosition = content.get();
        this.price = content.getLong();
        this.quantity = content.getInt();
        this.orderCount = content.getShort();
        this.impliedQuantity = content.getInt();
        this.impliedOrderCount = content.getShort();
        super.deSerialize(content);
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEAddPriceLevelMessage message = new ICEAddPriceLevelMessage(this.msgBodyLength);
        ICEPriceLevelMessage.copy(this,message);
        return message;
    }
}
