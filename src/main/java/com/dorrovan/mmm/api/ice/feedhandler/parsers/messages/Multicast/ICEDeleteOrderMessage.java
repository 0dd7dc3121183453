/*
 * Decodes an order removal, which identifies the order only by market id and order id. deSerialize
 * reads these 12 bytes before the base read. toString prints both after the base text, and copy
 * duplicates the base fields and then the order id.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEDeleteOrderMessage extends ICEMulticastMessage {

    public long orderId;

    public ICEDeleteOrderMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.DeleteOrder.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.orderId = content.getLong();
        // As in the other messages here, the base read comes after this message's own body.
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("orderId=").append(orderId).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEDeleteOrderMessage message = new ICEDeleteOrderMessage(this.msgBodyLength);
        ICEMulticastMessage.copy(this,message);
        message.orderId = this.orderId;
        return message;
    }
}
