/*
 * Holds per-instrument ICE feed state: price denominators and market id, exposed through
 * TradableExt and ICETradableExtIfc, plus snapshot-tracking fields and buffers of delta messages
 * and trades. All fields are public and are changed directly by callers rather than through
 * methods. Delta messages are kept in a TreeMap, so iteration follows ascending integer keys
 * whatever order they were put in.
 */
package com.dorrovan.mmm.api.ice.feedhandler.util;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class ICETradableExt implements TradableExt, ICETradableExtIfc {
    /**
     * The denominators all start at 1 until a caller sets them.
     */
    public int orderPriceDenominator = 1;
    public int dealPriceDenominator = 1;
    public int settlementPriceDenominator = 1;
    public int marketId = 0;

    public String securityDesc = null;

    public int strategyType = 0;

    public boolean snapshotProcessed = false;

    /**
     * -1 marks that nothing has been received yet; reset restores this value.
     */
    public long lastMsgReceived = -1;

    /**
     * -1 marks that the snapshot count is not yet known.
     */
    public int snapshotMessagesToProcess = -1;

    public final SortedMap<Integer, ICEMulticastMessage> deltaMessages = new TreeMap<Integer, ICEMulticastMessage>();

    public List<ICELastTrade> savedTrades = new LinkedList<ICELastTrade>();

    public boolean isLastTradeBusted = false;

    /**
     * Restores only the three snapshot-tracking fields to their starting values. deltaMessages,
     * savedTrades, isLastTradeBusted and the price fields keep their contents.
     */
    public void reset() {
        snapshotProcessed = false;
        snapshotMessagesToProcess = -1;
        lastMsgReceived = -1;
    }

    /**
     * Plain record of one trade's id, amount and price. It is a static nested class, so it can be
     * created without an ICETradableExt.
     */
    static public class ICELastTrade {
        public ICELastTrade(int tId, int amount, float price) {
            tradeId = tId;
            lastTradeAmount = amount;
            lastTradePrice = price;

        }

        public int tradeId;
        public int lastTradeAmount;
        public float lastTradePrice;
    }

    @Override
    public int getOrderPriceDenominator() { return orderPriceDenominator; }

    @Override
    public int getMarketId() {
        return marketId;
    }

    @Override
    public String toString() {
        // Leaves out deltaMessages, savedTrades and isLastTradeBusted, so the text stays short
        // however many messages are buffered.
        return "ICETradableExt{" +
            "orderPriceDenominator=" + orderPriceDenominator +
            ", dealPriceDenominator=" + dealPriceDenominator +
            ", settlementPriceDenominator=" + settlementPriceDenominator +
            ", marketId=" + marketId +
            ", securityDesc='" + securityDesc + '\'' +
            ", strategyType=" + strategyType +
            ", snapshotProcessed=" + snapshotProcessed +
            ", lastMsgReceived=" + lastMsgReceived +
            '}';
    }
}
