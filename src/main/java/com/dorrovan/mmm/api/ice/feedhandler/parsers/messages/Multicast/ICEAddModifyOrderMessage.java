/*
 * Decodes an add-or-modify order event into the order fields inherited from ICEFullOrderMessage,
 * plus a flags byte whose lowest bit marks the order as a modification. deSerialize reads a fixed
 * 42 bytes in wire order and then passes the buffer to the base class. toString appends the
 * decoded values as name=value| pairs after the base text. copy builds a separate duplicate.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEAddModifyOrderMessage extends ICEFullOrderMessage {
    public char extraFlags;
    public boolean isModifyOrder;

    public ICEAddModifyOrderMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.AddModifyOrder.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.orderId = content.getLong();
        // These two bytes are read only to move the buffer past them, so orderSequenceId is not
        // set here, whereas the snapshot order message keeps the same short.
        content.getShort();
        this.side = (char) content.get();
        this.price = content.getLong();
        this.quantity = content.getInt();
        this.isImplied = (char) content.get();
        this.isRFQ = (char) content.get();
        this.orderEntryDateTime = content.getLong();
        this.extraFlags = (char) content.get();
        // Only the lowest bit counts: flags 3 gives true, and flags 2 gives false.
        this.isModifyOrder = (extraFlags & (char) 1) == (char) 1;
        this.sequenceWithinMillis = content.getInt();
        // The base read runs last, so it starts just past these 42 bytes.
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("orderId=").append(orderId).append("|");
        str.append("side=").append(side).append("|");
        str.append("price=").append(price).append("|");
        str.append("quantity=").append(quantity).append("|");
        str.append("isImplied=").append(isImplied).append("|");
        str.append("isRFQ=").append(isRFQ).append("|");
        str.append("orderEntryDateTime=").append(orderEntryDateTime).append("|");
        str.append("isModifyOrder=").append(isModifyOrder).append("|");
        str.append("sequenceWithinMillis=").append(sequenceWithinMillis).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEAddModifyOrderMessage message = new ICEAddModifyOrderMessage(this.msgBodyLength);
        ICEFullOrderMessage.copy(this,message);
        message.extraFlags = this.extraFlags;
        message.isModifyOrder = this.isModifyOrder;
        return message;
    }
}
