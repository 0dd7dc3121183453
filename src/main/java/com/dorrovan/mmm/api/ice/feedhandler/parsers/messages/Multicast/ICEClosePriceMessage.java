/*
 * Carries a market's closing price and its timestamp, both kept as raw longs. deSerialize reads 20
 * bytes, market id, close price and date-time, before the base read. toString and copy add these
 * fields on top of the base ones.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEClosePriceMessage extends ICEMulticastMessage {

    public long closePrice;
    public long dateTime;

    public ICEClosePriceMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.ClosePrice.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        marketId = content.getInt();
        // The price stays in raw feed units; nothing here scales it, unlike the bounds in the
        // interval price limit message's getMessage.
        closePrice = content.getLong();
        dateTime = content.getLong();
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("closePrice=").append(closePrice).append("|");
        str.append("dateTime=").append(dateTime).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEClosePriceMessage message = new ICEClosePriceMessage(this.msgBodyLength);
        ICEMulticastMessage.copy(this,message);
        message.closePrice = this.closePrice;
        message.dateTime = this.dateTime;
        return message;
    }
}
