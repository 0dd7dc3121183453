/*
 * Decodes the removal of a price level, which carries only market id, side and level position, 6
 * bytes in all. The constructor sets price, quantity and both counts to zero, so a deleted level
 * reports zeros for them and copy passes those zeros on.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEDeletePriceLevelMessage extends ICEPriceLevelMessage {

    public ICEDeletePriceLevelMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.DeletePriceLevel.getId();
        this.msgBodyLength = bodyLength;
        this.price = 0;
        this.quantity = 0;
        this.orderCount = 0;
        this.impliedQuantity = 0;
        this.impliedOrderCount = 0;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.side = (char) content.get();
        // Nothing after the position byte is read, so the 26-byte layout of the add and change
        // messages does not apply.
        this.priceLevelPosition = content.get();
        super.deSerialize(content);
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEDeletePriceLevelMessage message = new ICEDeletePriceLevelMessage(this.msgBodyLength);
        ICEPriceLevelMessage.copy(this,message);
        return message;
    }
}
