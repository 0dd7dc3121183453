/*
 * Decodes one resting order from a market snapshot into the ICEFullOrderMessage fields.
 * deSerialize reads 41 bytes in wire order and then calls the base read. toString lists the values
 * after the base text. copy relies wholly on ICEFullOrderMessage.copy, because this class adds no
 * fields.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEMarketSnapshotOrderMessage extends ICEFullOrderMessage {

    public ICEMarketSnapshotOrderMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.SnapshotOrderMessage.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.orderId = content.getLong();
        // Here the short is kept as orderSequenceId; the add-or-modify message reads and drops it
        // and also has an extra flags byte, which makes its body 42 bytes.
        this.orderSequenceId = content.getShort();
        this.side = (char) content.get();
        this.price = content.getLong();
        this.quantity = content.getInt();
        this.isImplied = (char) content.get();
        this.isRFQ = (char) content.get();
        this.orderEntryDateTime = content.getLong();
        this.sequenceWithinMillis = content.getInt();
        // The order fields end at byte 41, and the base read starts there.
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
        str.append("sequenceWithinMillis=").append(sequenceWithinMillis).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEMarketSnapshotOrderMessage message = new ICEMarketSnapshotOrderMessage(this.msgBodyLength);
        ICEFullOrderMessage.copy(this,message);
        return message;
    }
}
