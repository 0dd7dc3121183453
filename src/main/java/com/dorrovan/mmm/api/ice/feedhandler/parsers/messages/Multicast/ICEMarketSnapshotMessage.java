/*
 * Decodes a full market snapshot: market type, trading status, volume, the day's high and low,
 * book depth, last trade and settlement data. deSerialize walks a fixed 124-byte layout and keeps
 * 12 values. It reads and discards the others, because relative ByteBuffer gets must advance past
 * each field to reach later ones. toString prints the kept values, and copy duplicates them after
 * the base fields.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;

import java.nio.ByteBuffer;

public class ICEMarketSnapshotMessage extends ICEMulticastMessage {

    public short marketType;
    public char tradingStatus;
    public int volume;
    public long high;
    public long low;
    public int numOfBookEntries;
    public long lastTradePrice;
    public int lastTradeQuantity;
    public long settlePriceDateTime;
    public int lastMessageSequenceId;
    public char isSettlePriceOfficial;
    public long settlementPrice;

    public ICEMarketSnapshotMessage(short bodyLength) {
        this.messageType = ICEMessageTypes.MarketSnapshot.getId();
        this.msgBodyLength = bodyLength;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.marketId = content.getInt();
        this.marketType = content.getShort();
        this.tradingStatus = (char) content.get();
        this.volume = content.getInt();
        // fields not kept by this message are read and skipped
        content.getInt();
        content.getInt();
        content.getInt();
        content.getInt();
        content.getLong();
        content.getLong();
        // high starts at byte 43 of the body: 11 bytes of kept fields, then four skipped ints (16
        // bytes) and two skipped longs (16 bytes).
        this.high = content.getLong();
        this.low = content.getLong();
        content.getLong();
        this.numOfBookEntries = content.getInt();
        // lastTradePrice covers bytes 71 to 78, after low, a skipped long at 59 and
        // numOfBookEntries at 67.
        this.lastTradePrice = content.getLong();
        this.lastTradeQuantity = content.getInt();
        content.getLong();
        // A skipped long at byte 83 comes first, so settlePriceDateTime covers bytes 91 to 98.
        this.settlePriceDateTime = content.getLong();
        this.lastMessageSequenceId = content.getInt();
        content.getShort();
        // A short and then ten single bytes are discarded here; changing either count moves
        // isSettlePriceOfficial and settlementPrice onto the wrong bytes.
        for (int i = 0; i < 10; i++)
            content.get();
        this.isSettlePriceOfficial = (char) content.get();
        this.settlementPrice = content.getLong();
        // settlementPrice ends at byte 124, and the base read starts there.
        super.deSerialize(content);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append("marketId=").append(marketId).append("|");
        str.append("marketType=").append(marketType).append("|");
        str.append("tradingStatus=").append(tradingStatus).append("|").append("volume=").append(volume).append("|");
        str.append("high=").append(high).append("|");
        str.append("low=").append(low).append("|");
        str.append("numOfBookEntries=").append(numOfBookEntries).append("|");
        str.append("lastTradePrice=").append(lastTradePrice).append("|");
        str.append("lastTradeQuantity=").append(lastTradeQuantity).append("|");
        str.append("settlePriceDateTime=").append(settlePriceDateTime).append("|");
        str.append("lastMessageSequenceId=").append(lastMessageSequenceId).append("|");
        str.append("isSettlePriceOfficial=").append(isSettlePriceOfficial).append("|");
        str.append("settlementPrice=").append(settlementPrice).append("|");
        return str.toString();
    }

    @Override
    public ICEMulticastMessage copy() {
        // The skipped snapshot fields are never stored, so a copy cannot hold them either.
        ICEMarketSnapshotMessage message = new ICEMarketSnapshotMessage(this.msgBodyLength);
        ICEMulticastMessage.copy(this,message);
        message.marketId = this.marketId;
        message.marketType = this.marketType;
        message.tradingStatus = this.tradingStatus;
        message.volume = this.volume;
        message.high = this.high;
        message.low = this.low;
        message.numOfBookEntries = this.numOfBookEntries;
        message.lastTradePrice = this.lastTradePrice;
        message.lastTradeQuantity = this.lastTradeQuantity;
        message.settlePriceDateTime = this.settlePriceDateTime;
        message.lastMessageSequenceId = this.lastMessageSequenceId;
        message.isSettlePriceOfficial = this.isSettlePriceOfficial;
        message.settlementPrice = this.settlementPrice;
        return message;
    }
}
