/*
 * Decodes a change in a market's trading status: a 5-byte body of market id and one status byte,
 * read before the base read. toString prints both after the base text, and copy duplicates the
 * base fields plus the status.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEMarketStateChangeMessage extends ICEMulticastMessage {

    public char tradingStatus;

    public ICEMarketStateChangeMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.MarketStateChange.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        // The byte is sign-extended when cast to char, so a byte above 127 becomes a char between
        // 0xFF80 and 0xFFFF, not its unsigned value.
        this.tradingStatus = (char) content.get();
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("tradingStatus=").append(tradingStatus).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        ICEMarketStateChangeMessage message = new ICEMarketStateChangeMessage(this.msgBodyLength);
        ICEMulticastMessage.copy(this,message);
        message.tradingStatus = this.tradingStatus;
        return message;
    }
}
