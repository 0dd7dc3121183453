/*
 * Maintains one side of an order book in two forms. The first is a price-level book of NativeQuote
 * nodes, updated by level-numbered New, Change and Delete messages. The second is a full
 * order-by-order book of ICEOrderBasedNativeQuote levels, with an id lookup in Quotes.
 * updateQuotes walks the price-level list from the top using the side multiplier; when the book is
 * shallower than reported or has gaps, it logs a warning and inserts filler levels whose order
 * count is -1. addModifyFODQuotes first tries to match an order at the top level by entry time and
 * sequence, and only then moves or inserts it. The nested bid and ask classes fix the side, the
 * listener callback and the price order of the full book.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.packets;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEUpdateType;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Map;

import org.apache.log4j.Logger;

@Deprecated
public abstract class ICETolerantBidAskWrapper extends ICEBidAskWrapper {

    private Logger log = Logger.getLogger(ICETolerantBidAskWrapper.class);

    ICETolerantBidAskWrapper(String name) {
        super(name);
    }

    /**
     * level is 1-based, and count tracks the 1-based position of marker as it walks down from the
     * top; each case compares the two to choose between updating, inserting and filling.
     */
    @Override
    public void updateQuotes(Tradable tradable, float price, int amount, int orders, int level, ICEUpdateType action, CHeader<NativeQuote> quotes, boolean tolerantParsing) {

        String tradableName = tradable.getName();
        CNode<NativeQuote> marker = quotes.next();
        int count = 1;
        String msg = null;

        switch (action) {
            case New:
                // Stops at the first node that price does not rank after under the side
                // multiplier, or at the header when price lies beyond every level.
                while (marker.isNotHeader() && (price - marker.value.price) * getAction().getMult() < 0) {
                    marker = marker.next();
                    count++;
                }

                if (!marker.isHeader() && marker.value.price == price) {
                    marker.value.amount = amount;
                    marker.value.orders = orders;
                } else if (marker.isNotHeader() && marker.value.price != price) {
                    // Price falls between existing levels, so it is inserted before marker; the
                    // book is then held to five levels by dropping the last one, quotes.prev().
                    marker.addBefore(new NativeQuote(amount, price, orders));
                    if (quotes.size > 5) {
                        quotes.prev().remove();
                    }
                } else {
                    // Marker reached the header, so price lies past the last level; e.g. level 4
                    // with count 3 means one level is missing above it.
                    if (level - count > 0) {
                        msg = "ICE " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " level " +
                                level + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
                    }
                    if (tolerantParsing)
                        addLayerAfterEmptyLayers(tradable, marker, level - count, amount, price, orders);
                }
                break;
            case Change:
                marker = quotes.next();
                count = 1;

                while (marker.isNotHeader() && (price - marker.value.price) * getAction().getMult() < 0) {
                    marker = marker.next();
                    count++;
                }

                // Drops levels from the top while price sits deeper than the reported level; e.g.
                // count 3 for level 1 removes the top two levels.
                while (count > level && quotes.next().isNotHeader()) {
                    quotes.next().remove();
                    count--;
                }

                if (marker.isNotHeader() && marker.value.price != price) { //this is not the last level in the book
                    marker.addBefore(new NativeQuote(amount, price, orders));
                    // Marker now points at the inserted quote, so the checks below treat it as the
                    // level to update.
                    marker = marker.prev();
                }

                CNode<NativeQuote> innerMarker = quotes.next();
                // Walks the levels ahead of price; wherever the next node is not exactly one step
                // away, it inserts a filler one step further on, and each filler pushes price one
                // level deeper, hence count++.
                while (count < level && innerMarker.isNotHeader() && (innerMarker.value.price - price) * getAction().getMult() > 0) {
                    float nextPrice;
                    if (getAction().isSell())
                        nextPrice = tradable.increasePriceByStep(innerMarker.value.price);
                    else
                        nextPrice = tradable.decreasePriceByStep(innerMarker.value.price);

                    if (innerMarker.next().isNotHeader() && innerMarker.next().value.price != nextPrice) { // there are some gaps
                        log.warn(tradableName + " adding missing " + this.getName() + " inner quote layer at " + nextPrice);
                        // The filler copies the neighbour's amount, at least 1, and uses -1 as its
                        // order count.
                        innerMarker.addAfter(new NativeQuote(Math.max(1, innerMarker.value.amount), nextPrice, -1));
                        count++;
                    }
                    innerMarker = innerMarker.next();
                }

                // search for missed quotes in the top of the book
                innerMarker = quotes.next();

                // Runs only when marker holds price or equals the top level and price is still
                // shallower than the reported level; it prepends fillers one step above the
                // current top until count reaches level.
                if (marker.isNotHeader() && (price == marker.value.price || innerMarker.value.price == marker.value.price) && count < level) {
                    while (innerMarker.isNotHeader() && count < level) {
                        float nextPrice;
                        if (getAction().isBuy())
                            nextPrice = tradable.increasePriceByStep(innerMarker.value.price);
                        else
                            nextPrice = tradable.decreasePriceByStep(innerMarker.value.price);

                        // Filler amount is half the current top's amount, at least 1; e.g. a top
                        // amount of 7 gives 3, and a top amount of 1 gives 1.
                        innerMarker.addBefore(new NativeQuote(Math.max(1, innerMarker.value.amount / 2), nextPrice, -1));
                        log.warn("Adding missing " + this.getName() + " top quote " + nextPrice);
                        innerMarker = innerMarker.prev();
                        // If a filler lands on price, marker moves to it and count restarts, so
                        // count becomes 1 after the increment below.
                        if (innerMarker.value.price == price) {
                            marker = innerMarker;
                            count = 0;
                        }
                        count++;
                    }
                }

                // Price is written in place only when it now sits exactly at the reported level; a
                // different price found there is overwritten with the message's values and logged.
                if (marker.isNotHeader() && level == count) {
                    if (marker.value.price == price) {
                        marker.value.amount = amount;
                        marker.value.orders = orders;
                    } else { //the price that is in the expected level in book doesn't match the price in the packet
                        msg = "ICE " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " level " + level +
                                " price " + price + " amount " + amount + ", price " + marker.value.price + " " +
                                "is different from expected " + price;
                        marker.value.price = price;
                        marker.value.amount = amount;
                        marker.value.orders = orders;
                    }
                } else {
                    if (level - count > 0) {
                        msg = "ICE " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " level " + level
                                + " price " + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
                    }
                    if (tolerantParsing)
                        addLayerAfterEmptyLayers(tradable, marker, level - count, amount, price, orders);
                }
                break;
            case Delete:
                marker = quotes.next();
                count = 1;

                // Delete goes by position only: the level-th node is removed whatever its price.
                while (marker.isNotHeader() && level > count) {
                    marker = marker.next();
                    count++;
                }

                if (marker.isNotHeader() && level == count)
                    marker.remove();
                else if (amount > 0) {
                    msg = "ICE " + tradableName + " assimilate " + this.name + " order: type " + action.name() + " layer " + level + " price "
                            + price + " amount " + amount + ", book is not deep enough (" + (count - 1) + ")";
                }
                break;
            default:
                msg = "ICE " + tradableName + " assimilate " + this.name + " order: illegal type " + action.name();
                break;
        }

        // Each path sets at most one message, so a call logs at most one warning.
        if (msg != null)
            log.warn(msg);
    }

    @Override
    public boolean addModifyFODQuotes(float price, int amount, long orderId, Quotes quotes, long orderEntryDateTime, int sequenceWithinMillis) {
        final CNode<OrderBasedNativeQuote<Long>> node = quotes.auxFullOrderBook.next();

        // Only the top level is searched for an order with the same entry time and sequence; on a
        // match, the new id replaces the old one in place, and the result reports whether the
        // amount changed.
        if (node.isNotHeader() && node.value.price == price) {
            final ICEOrderBasedNativeQuote iceNativeQuote = (ICEOrderBasedNativeQuote) node.value;
            final Long prevOrderId = iceNativeQuote.getSameOrderId(orderEntryDateTime, sequenceWithinMillis);
            if (prevOrderId != null) {
                if (iceNativeQuote.replaceOrderId(prevOrderId, orderId, amount, quotes)) {
                    log.info("ICE warn - order id replaced after trade and amount changed, orderId=" + orderId + ", prevOrderId=" + prevOrderId);
                    return true;
                }
                else {
                    log.info("ICE info - order id replaced after trade successfully, orderId=" + orderId + ", prevOrderId=" + prevOrderId);
                    return false;
                }
            }
        }

        // A known order whose price moved is first removed from its old level; both paths then add
        // or update it at the new price, so the method returns true here.
        if (quotes.allOrders.containsKey(orderId)) {
            final NativeQuote quote = quotes.allOrders.get(orderId);
            if (price != quote.price)
                removeFODQuoteInner(orderId, quotes.auxFullOrderBook, quote.price);

            addOrUpdateFODQuote(orderId, amount, price, quotes.auxFullOrderBook, quotes.allOrders, orderEntryDateTime, sequenceWithinMillis);
        } else {
            addOrUpdateFODQuote(orderId, amount, price, quotes.auxFullOrderBook, quotes.allOrders, orderEntryDateTime, sequenceWithinMillis);
        }

        return true;
    }

    /**
     * Inserts fillers ahead of marker, farthest first, for i from layersToAdd down to 1, then the
     * real quote last, so all of them end up in order just before marker; with layersToAdd 0 or
     * below, only the real quote is added.
     */
    private void addLayerAfterEmptyLayers(Tradable tradable, CNode<NativeQuote> marker, int layersToAdd, int amount, float price, int orders) {
        for (int i = layersToAdd; i > 0; i--) {
            float nextPrice;
            if (this.getAction().isBuy())
                nextPrice = tradable.increasePrice(price, i);
            else
                nextPrice = tradable.decreasePrice(price, i);

            // A filler is added only when the node before marker is the header or the filler ranks
            // after it, which keeps the list sorted and skips a price equal to that node.
            if (marker.prev().isHeader() || (nextPrice - marker.prev().value.price) * getAction().getMult() < 0) {
                // Amount copies the preceding level's amount, or 1 after the header, and is never
                // below 1.
                marker.addBefore(new NativeQuote(Math.max(1, marker.prev().isHeader() ? 1 : marker.prev().value.amount), nextPrice, -1));
            }
        }
        marker.addBefore(new NativeQuote(amount, price, orders));
    }

    @Override
    public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied);

    @Override
    protected boolean removeFODQuoteInner(long orderId, CHeader<OrderBasedNativeQuote<Long>> quotes, float price) {
        // Matches the level by exact float price and unlinks it once its amount reaches 0 after
        // the delete; returns false when no level has that price.
        for (CNode<OrderBasedNativeQuote<Long>> node = quotes.next(); node.isNotHeader(); node = node.next()) {
            if (price ==  node.value.price) {
                final boolean orderDeleted = node.value.deleteOrder(orderId);
                if (node.value.amount == 0)
                    node.remove();

                return orderDeleted;
            }
        }

        return false;
    }

    public abstract BuySell getAction();

    public static class ICETolerantBidWrapper extends ICETolerantBidAskWrapper {

        ICETolerantBidWrapper() {
            super("Bid");
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
            listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
        }

        @Override
        protected void addOrUpdateFODQuote(long orderId, int amount, float price, CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders, long orderEntryDateTime, int sequenceWithinMillis) {
            CNode<OrderBasedNativeQuote<Long>> marker = quotes.next();

            // Bid levels run from highest to lowest price: walk past every higher level, then
            // update an equal one or insert a new level before the first lower one.
            while (marker.isNotHeader() && price < marker.value.price)
                marker = marker.next();

            final NativeQuote newNativeQuote;
            if (marker.isNotHeader() && marker.value.price == price) {
                newNativeQuote = ((ICEOrderBasedNativeQuote) marker.value).addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
            } else {
                final ICEOrderBasedNativeQuote nativeQuote = new ICEOrderBasedNativeQuote(price);
                newNativeQuote = nativeQuote.addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
                marker.addBefore(nativeQuote);
            }

            // allOrders maps the id to whatever addOrUpdateOrder returns, and addModifyFODQuotes
            // reads that object's price to detect a moved order.
            allOrders.put(orderId, newNativeQuote);
        }

        @Override
        public BuySell getAction() {
            return BuySell.buy;
        }
    }

    public static class ICETolerantAskWrapper extends ICETolerantBidAskWrapper {

        ICETolerantAskWrapper() {
            super("Ask");
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
            listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
        }

        @Override
        protected void addOrUpdateFODQuote(long orderId, int amount, float price, CHeader<OrderBasedNativeQuote<Long>> quotes, Map<Long, NativeQuote> allOrders, long orderEntryDateTime, int sequenceWithinMillis) {
            CNode<OrderBasedNativeQuote<Long>> marker = quotes.next();

            // Ask levels run from lowest to highest price, the mirror of the bid walk.
            while (marker.isNotHeader() && price > marker.value.price)
                marker = marker.next();

            final NativeQuote newNativeQuote;
            if (marker.isNotHeader() && marker.value.price == price) {
                newNativeQuote = ((ICEOrderBasedNativeQuote) marker.value).addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
            } else {
                final ICEOrderBasedNativeQuote nativeQuote = new ICEOrderBasedNativeQuote(price);
                newNativeQuote = nativeQuote.addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
                marker.addBefore(nativeQuote);
            }

            allOrders.put(orderId, newNativeQuote);
        }

        @Override
        public BuySell getAction() {
            return BuySell.sell;
        }
    }
}
