/*
 * Maintains an order-by-order book for one side of each tradable. Each subclass inserts orders
 * into a price-sorted list of levels, and the base class reduces, deletes and modifies them. The
 * base-class methods keep a map from order id to the order's level node in step with the book. The
 * map is passed in by the owner, and the message handler gives its bid and ask wrappers the same
 * map, so a crossing add on one side can drop the other side's ids. dispatchRawChange routes a raw
 * change to the bid or ask listener callback.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.handlers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Map;
import java.util.Set;

public abstract class MCPITCHBidAskWrapper
{
    /**
     * Bid side: levels are kept highest price first.
     */
    public static class MCPITCHBidWrapper extends MCPITCHBidAskWrapper
    {
        public MCPITCHBidWrapper(final Map<Long, MCPITCHActiveOrder> unitOrders)
        {
            super("Bid", unitOrders);
        }

        @Override
        public boolean addOrder(final long orderId, final Tradable tradable, final int amount, final float price)
        {
            // Walks past every level priced above the new order, so bids stay in descending order.
            // The walk stops at the first level at or below the price, or at the header. Example:
            // levels 10.3, 10.1, 9.9 with price 10.0 stop at 9.9.
            CNode<OrderBasedNativeQuote<Long>> marker = tradable.getBids().auxFullOrderBook.next();
            while (marker.isNotHeader() && price < marker.value.price)
                marker = marker.next();

            final CNode<OrderBasedNativeQuote<Long>> orderNode;

            // Levels merge only on exact float equality; otherwise a new level is linked in before
            // the marker, between the higher and lower prices.
            if (marker.isNotHeader() && marker.value.price == price)
            {
                marker.value.addOrUpdateOrder(orderId, amount);
                orderNode = marker;
            }
            else
            {
                final OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<>(price);
                nativeQuote.addOrUpdateOrder(orderId, amount);
                orderNode = marker.addBefore(nativeQuote);
            }
            // Registered after the book insert, so the entry holds the node the order actually
            // sits in; put replaces any earlier entry with the same id.
            unitOrders.put(orderId, new MCPITCHActiveOrder(tradable, BuySell.buy, orderNode));

            // cleanup opposite quotes to reflect for cross quotes changes
            final CNode<OrderBasedNativeQuote<Long>> oppositeTopNode = tradable.getAsks().auxFullOrderBook.next();
            // A bid at or above the best ask crosses the book, and every ask level priced at or
            // below the bid is dropped with its order ids. Example: a bid of 10.5 against asks
            // 10.4, 10.5 and 10.6 removes the first two levels and returns true.
            boolean oppositeChanged = oppositeTopNode.isNotHeader() && oppositeTopNode.value.price <= price;
            for (CNode<OrderBasedNativeQuote<Long>> node = oppositeTopNode; node.isNotHeader() && node.value.price <= price; node = node.next())
            {
                final Set<Long> orderIds = node.value.layerOrders.keySet();
                for (final Long orderId2 : orderIds)
                    unitOrders.remove(orderId2);
                node.remove();
            }

            return oppositeChanged;
        }

        @Override
        public void dispatchRawChange(final RawBidAskChangeListeners listeners, final Tradable tradable, final BarakTimestamp timestamp, final NativeQuote[] oldNQuotes, final NativeQuote[] newNQuotes, final boolean tickerDriven)
        {
            listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven);
        }
    }

    /**
     * Ask side: levels are kept lowest price first, mirroring the bid logic.
     */
    public static class MCPITCHAskWrapper extends MCPITCHBidAskWrapper
    {
        public MCPITCHAskWrapper(final Map<Long, MCPITCHActiveOrder> unitOrders)
        {
            super("Ask", unitOrders);
        }

        @Override
        public boolean addOrder(final long orderId, final Tradable tradable, final int amount, final float price)
        {
            CNode<OrderBasedNativeQuote<Long>> marker = tradable.getAsks().auxFullOrderBook.next();
            // Skips levels priced below the order, so asks stay in ascending order.
            while (marker.isNotHeader() && price > marker.value.price)
                marker = marker.next();

            final CNode<OrderBasedNativeQuote<Long>> orderNode;

            if (marker.isNotHeader() && marker.value.price == price)
            {
                marker.value.addOrUpdateOrder(orderId, amount);
                orderNode = marker;
            }
            else
            {
                final OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<>(price);
                nativeQuote.addOrUpdateOrder(orderId, amount);
                orderNode = marker.addBefore(nativeQuote);
            }
            unitOrders.put(orderId, new MCPITCHActiveOrder(tradable, BuySell.sell, orderNode));

            // cleanup opposite quotes to reflect for cross quotes changes
            final CNode<OrderBasedNativeQuote<Long>> oppositeTopNode = tradable.getBids().auxFullOrderBook.next();
            // Crosses when the best bid is at or above the ask price; those bid levels and their
            // ids are removed.
            boolean oppositeChanged = oppositeTopNode.isNotHeader() && oppositeTopNode.value.price >= price;
            for (CNode<OrderBasedNativeQuote<Long>> node = oppositeTopNode; node.isNotHeader() && node.value.price >= price; node = node.next())
            {
                final Set<Long> orderIds = node.value.layerOrders.keySet();
                for (final Long orderId2 : orderIds)
                    unitOrders.remove(orderId2);
                node.remove();
            }

            return oppositeChanged;
        }

        @Override
        public void dispatchRawChange(final RawBidAskChangeListeners listeners, final Tradable tradable, final BarakTimestamp timestamp, final NativeQuote[] oldNQuotes, final NativeQuote[] newNQuotes, final boolean tickerDriven)
        {
            listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven);
        }
    }

    private final String name;
    /**
     * Map shared with the opposite-side wrapper, so it holds ids from both sides.
     */
    protected final Map<Long, MCPITCHActiveOrder> unitOrders;

    public MCPITCHBidAskWrapper(final String name, final Map<Long, MCPITCHActiveOrder> unitOrders)
    {
        this.name = name;
        this.unitOrders = unitOrders;
    }

    public final String getName()
        { return name; }

    // abstract
    public abstract boolean addOrder(final long orderId, final Tradable tradable, final int amount, final float price);

    // implementation
    public final void reduceOrderSize(final long orderId, final int removedShares)
    {
        // Unknown ids are ignored. The result of reduceSize decides whether the id leaves the map,
        // while the level itself is unlinked separately once its total amount reaches zero.
        final MCPITCHActiveOrder order = unitOrders.get(orderId);
        if (order != null)
        {
            final boolean removedOrder = order.qNode.value.reduceSize(orderId, removedShares);
            if (order.qNode.value.amount == 0)
                order.qNode.remove();
            if (removedOrder)
                unitOrders.remove(orderId);
        }
    }

    public final void removeOrder(final long orderId)
    {
        // Deletes the order from its level and unlinks the level when its amount drops to zero.
        // The id is then dropped from the map; unknown ids are ignored.
        final MCPITCHActiveOrder order = unitOrders.get(orderId);
        if (order != null)
        {
            order.qNode.value.deleteOrder(orderId);
            if (order.qNode.value.amount == 0)
                order.qNode.remove();
            unitOrders.remove(orderId);
        }
    }

    /**
     * A price change is handled as delete plus add, so the order moves to the new level and may
     * clear crossed opposite levels, whose flag is returned. At the same price the amount is
     * updated in place. Returns false for an unknown id or an unchanged price.
     */
    public final boolean modifyOrder(final long orderId, final Tradable tradable, final int amount, final float price)
    {
        final MCPITCHActiveOrder order = unitOrders.get(orderId);
        if (order != null)
        {
            if (order.qNode.value.price != price)
            {
                removeOrder(orderId);
                return addOrder(orderId, tradable, amount, price);
            }
            else
                order.qNode.value.addOrUpdateOrder(orderId, amount);
        }
        return false;
    }

    /**
     * Clears only the passed level list; unitOrders is not touched.
     */
    public final void clearBook(final CHeader<OrderBasedNativeQuote> quotes)
        { quotes.clear(); }

    /**
     * Each side implements this by calling bidChanged or askChanged with the old and new quote
     * arrays.
     */
    public abstract void dispatchRawChange(final RawBidAskChangeListeners listeners, final Tradable tradable, final BarakTimestamp timestamp, final NativeQuote[] oldNQuotes, final NativeQuote[] newNQuotes, final boolean tickerDriven);
}
