/*
 * Holds one quote update as flat public fields for latency CSV output. It copies the platform
 * timestamp, the exchange timestamp and sequence, the caller's current clock readings and the
 * first entry of a market delta, replacing missing values with 0 or an empty string.
 */
package com.dorrovan.mmm.api.external.feed.server;

import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class QuoteInfoForLatencyTestings {
    public long barakMilli;
    public long barakNano;

    public long exchangeMillis;
    public int exchangeSequenceNumber;

    public int ourSequenceNumber;
    public String marketId;

    public String side;
    public float price;
    public int amount;

    public long currentMilli;
    public long currentNano;

    public String changeType;

    /**
     * Only updates.get(0) is read, so the delta must carry at least one update.
     * barakTimestamp.exchangeTimestamp must also be non-null, because it is dereferenced
     * unconditionally.
     */
    public QuoteInfoForLatencyTestings(BarakTimestamp barakTimestamp, MarketAPIMarketDelta delta, long currentNano, long currentMilli) {
        this.barakMilli = barakTimestamp.millis;
        this.barakNano = barakTimestamp.nanos;

        // The exchange sequence is taken only when a sending time exists; without a sending time
        // both exchange fields are 0, even if a sequence was present.
        if(barakTimestamp.exchangeTimestamp.getSendingTime() != null) {
            exchangeMillis = barakTimestamp.exchangeTimestamp.getSendingTime();
            exchangeSequenceNumber = barakTimestamp.exchangeTimestamp.getSequence();
        }
        else {
            exchangeMillis = 0;
            exchangeSequenceNumber = 0;
        }

        if(delta.seqNum != null) {
            this.ourSequenceNumber = delta.seqNum;
        }
        else {
            this.ourSequenceNumber = 0;
        }

        if(delta.tradableId != null) {
            this.marketId = delta.tradableId;
        }
        else {
            this.marketId = "";
        }

        if(delta.updates.get(0).type != null) {
            this.side = delta.updates.get(0).type.toString();
        }
        else {
            this.side = "";
        }

        if( delta.updates.get(0).price != null) {
            this.price = delta.updates.get(0).price;
        }
        else {
            this.price = 0;
        }

        if(delta.updates.get(0).amount != null) {
            this.amount = delta.updates.get(0).amount;
        }
        else {
            this.amount = 0;
        }

        this.currentMilli = currentMilli;
        this.currentNano = currentNano;

        if(delta.updates.get(0).updateAction != null) {
            this.changeType = delta.updates.get(0).updateAction.toString();
        }
        else {
            this.changeType = "";
        }
    }
}
