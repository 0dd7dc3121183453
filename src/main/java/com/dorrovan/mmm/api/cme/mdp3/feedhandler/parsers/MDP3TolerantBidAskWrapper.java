/*
 * Keeps one side of an order book, stored as a header node linked to quotes ordered from the top
 * of the book down, and applies MDP3 updates to it through updateQuotes. When the book disagrees
 * with an update, it fills the gaps with implied quotes instead of failing. Implied quotes carry
 * -1 orders and are reported by warning. New and Change find their place by price, while Overlay,
 * Delete and DeleteFrom count down to a 1-based layer. DeleteThrough clears the side. Each
 * subclass fixes the side through getAction, which sets the sign used in every price comparison
 * and the direction of each price step, and routes raw changes to the listener for that side.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEUpdateType;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.apache.log4j.Logger;

@Deprecated
public abstract class MDP3TolerantBidAskWrapper extends MDP3BidAskWrapper {
    private Logger log = Logger.getLogger(MDP3TolerantBidAskWrapper.class);

    MDP3TolerantBidAskWrapper(String name) {
        super(name);

    }

    /**
     * Layers are 1-based: the first node after the header is layer 1. Each branch that finds the
     * book out of step sets msg, and only one warning is logged, at the end of the call.
     */
    @Override
    public void updateQuotes(Tradable tradable, CMEUpdateType action,
                             int layer, float price, int amount, int orders,
                             CHeader<NativeQuote> quotes, int maxDepth, boolean tolerantParsing) {

        int depth;
        CNode<NativeQuote> marker;

        // DeleteThrough ignores layer and price and empties the whole side, so no warning is ever
        // built for it.
        if (CMEUpdateType.DeleteThrough.equals(action)) {
            quotes.clear();
            return;
        }

        String tradableName = tradable.getName();
        String msg = null;

        switch (action) {
            case New:
                // Both the New and Change walks move past each node whose price, compared with the
                // new price and signed by getMult, lies nearer the top. They stop on the first
                // node at or past the price, or on the header when the price is beyond every
                // level. For book prices p1, p2, p3, a price between p2 and p3 stops on p3.
                marker = quotes.next(); // Read quotes from the top of the book downwards
                // count is declared in the switch's shared scope, so the Change case reuses it
                // after resetting it to 1.
                int count = 1;

                // Find the correct place to insert the new quote
                while (marker.isNotHeader() && (price - marker.value.price) * getAction().getMult() < 0) {
                    marker = marker.next();
                    count++;
                }

                // If an order with the same price already exists, then replace
                if (marker.isNotHeader() && marker.value.price == price) {
                    // An existing level at the same price is updated in place, so a New never
                    // creates two nodes for one price.
                    marker.value.amount = amount;
                    marker.value.orders = orders;
                    break;
                }

                // Insert the new quote before the marker
                marker.addBefore(new NativeQuote(amount, price, orders));

                // An insert into a full side drops quotes.prev(), the deepest level, so a side
                // that held at most maxDepth levels before the call still does.
                if (quotes.size > maxDepth)
                    quotes.prev().remove();

                break;

            case Change: {

                // Find the node with the same price or the first node past it
                marker = quotes.next();

                // After the walk, count is the 1-based position where price sits or would be
                // inserted.
                count = 1;

                while (marker.isNotHeader() && (price - marker.value.price) * getAction().getMult() < 0) {
                    marker = marker.next();
                    count++;
                }


                // Levels above the reported layer are removed from the top until count equals
                // layer. For example, a price found at position 4 with layer 2 removes two top
                // nodes, which leaves the marker at layer 2. Removal never reaches the marker
                // while layer is at least 1.
                for (; count > layer && quotes.next().isNotHeader(); count--)
                    quotes.next().remove();


                // A price that is missing from the book is inserted before the first node past it,
                // and marker moves onto the new node. When marker is the header, nothing is
                // inserted here.
                if (marker.isNotHeader() && marker.value.price != price) {
                    marker.addBefore(new NativeQuote(amount, price, orders));
                    marker = marker.prev();
                }

                // This pass walks from the top toward the target price. Wherever two neighbouring
                // levels are more than one tick apart, one implied level is added after the upper
                // one. Each insert pushes the target one layer deeper, so count rises until it
                // reaches layer.
                CNode<NativeQuote> myMarker = quotes.next(); // Move the pointer to the first node without moving the marker

                // fill in the implied quotes, starting from the top and up to just reaching the expected layer
                for (; count < layer && myMarker.isNotHeader() && (myMarker.value.price - price) * getAction().getMult() > 0; myMarker = myMarker.next()) {

                    float expectedNextPrice = getAction().isSell() ?
                            tradable.increasePriceByStep(myMarker.value.price) :
                            tradable.decreasePriceByStep(myMarker.value.price);

                    if (myMarker.next().isNotHeader() && myMarker.next().value.price != expectedNextPrice) { // If it's the last node in the list, then no quotes are inserted
                        log.warn(tradableName + " - Adding missing " + getName() + " inner " + count + " layer quote at " + expectedNextPrice);
                        myMarker.addAfter(new NativeQuote(Math.max(1, myMarker.value.amount), expectedNextPrice, -1)); // add implied quote with the previous amount
                        count++;
                    }
                }

                // myMarker restarts at the top for the next pass.
                myMarker = quotes.next();

                // The book can still be too shallow above a target that is either at marker or is
                // itself the top level. In that case implied levels are added above the top, one
                // tick better at a time, until count reaches layer. If one of them lands on the
                // target price, marker moves to it.
                if (marker.isNotHeader() && (price == marker.value.price || myMarker.value.price == marker.value.price) &&
                        count < layer) {

                    for (; myMarker.isNotHeader() && count < layer; count++) {
                        float expectedNextPrice = getAction().isBuy() ?
                                tradable.increasePriceByStep(myMarker.value.price) :
                                tradable.decreasePriceByStep(myMarker.value.price);

                        myMarker.addBefore(new NativeQuote(Math.max(1, myMarker.value.amount / 2), expectedNextPrice, -1)); // add implied quote with half the neighbouring amount
                        log.warn("Adding missing " + getName() + " top quote " + expectedNextPrice);

                        myMarker = myMarker.prev();

                        if (myMarker.value.price == price) {
                            marker = myMarker;
                            count = 0;
                        }
                    }
                }

                // If the target layer is reached with the target price - update the quote
                if (marker.isNotHeader() && layer == count) {
                    if (marker.value.price == price) {
                        marker.value.amount = amount;
                        marker.value.orders = orders;
                    } else {
                        // The level at the target layer has another price, so it is overwritten
                        // with the update and a warning is logged.
                        msg = tradableName + " assimilate " + name + " order: type " + action.name() +
                                " layer " + layer + " price " + price + " amount " + amount + ", price " + marker.value.price + " is different from expected " + price;

                        marker.value.price = price;
                        marker.value.amount = amount;
                        marker.value.orders = orders;
                    }
                    break;
                }

                // layer - count is the number of levels the book lacks. For example, layer 5 with
                // count 3 reports 2 missing layers.
                if (layer - count > 0)
                    msg = "MDP3 " + tradableName + " assimilate " + name + " order: type " + action.name() +
                            " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough by " + (layer - count) + " layers";

                // This inserts the missing implied levels and the quote itself before marker. When
                // layer - count is zero or less, only the quote is inserted.
                addLayerAfterEmptyLayers(tradable, marker, layer - count, amount, price, orders);

                break;
            }

            // Overlay replaces whatever level sits at the given layer, whatever its price.
            case Overlay:
                marker = quotes.next();
                depth = 1;

                // The walk stops at the requested layer or at the header. If the walk reaches the
                // header, depth - 1 is the number of levels present.
                while (marker.isNotHeader() && layer > depth) {
                    marker = marker.next();
                    depth++;
                }

                if (marker.isNotHeader() && layer == depth) {
                    marker.value.price = price;
                    marker.value.amount = amount;
                    marker.value.orders = orders;
                } else {
                    msg = "MDP3 " + tradableName + " assimilate " + name + " order: type " + action.name() +
                            " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (depth - 1) + ")";

                    // For example, with 3 levels and layer 5, the walk ends on the header at depth
                    // 4. One implied layer is requested, but because marker is the header only the
                    // quote is added, as the last level.
                    addLayerAfterEmptyLayers(tradable, marker, layer - depth, amount, price, orders);

                }
                break;

            // Delete removes only the node at the given layer. A layer beyond the book is logged
            // and leaves the book unchanged.
            case Delete:
                marker = quotes.next();
                depth = 1;

                while (marker.isNotHeader() && layer > depth) {
                    marker = marker.next();
                    depth++;
                }

                if (marker.isNotHeader() && layer == depth)
                    marker.remove();
                else {
                    msg = "MDP3 " + tradableName + " assimilate " + name + " order: type " + action.name() +
                            " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (depth - 1) + ")";
                }
                break;

            // DeleteFrom removes the node at the given layer and every level below it. A layer
            // beyond the book only logs a warning.
            case DeleteFrom:
                marker = quotes.next();
                depth = 1;

                while (marker.isNotHeader() && layer > depth) {
                    marker = marker.next();
                    depth++;
                }

                if (marker.isNotHeader() && layer == depth)
                    while (marker.isNotHeader()) {
                        marker.remove();
                        marker = marker.next();
                    }
                else {
                    msg = "MDP3 " + tradableName + " assimilate " + name + " order: type " + action.name() +
                            " layer " + layer + " price " + price + " amount " + amount + ", book is not deep enough (" + (depth - 1) + ")";
                }

                break;

            default:
                // Any other update type leaves the book unchanged and is only logged.
                msg = "MDP3 " + tradableName + " assimilate " + name + " order: illegal type " + action.name();

        }

        if (msg != null)
            log.warn(msg);
    }

    /**
     * Adds implied quotes for the missing layers before the marker, then the given quote itself.
     *
     * @param tradable    the tradable used for price stepping
     * @param marker      the node before which the quotes are inserted
     * @param layersToAdd number of missing layers to fill in
     * @param amount      amount of the quote to add
     * @param price       price of the quote to add
     * @param orders      orders of the quote to add
     */
    private void addLayerAfterEmptyLayers(Tradable tradable, CNode<NativeQuote> marker, int layersToAdd, int amount, float price, int orders) {
        float nextPrice;

        // Add implied quotes for the missing layers
        for (int i = layersToAdd; i > 0; i--) {
            // i counts down, so the level furthest from price comes first, and each insert goes
            // before marker. For a buy at 100 with two layers and a one-unit step, the result ends
            // 102, 101, 100.
            nextPrice = getAction().isBuy() ?
                    tradable.increasePrice(price, i) :
                    tradable.decreasePrice(price, i);

            // Only if not added at the end of the list and the price is beyond the previous quote
            if (!marker.isHeader() && (nextPrice - marker.prev().value.price) * getAction().getMult() < 0)
                marker.addBefore(new NativeQuote(Math.max(1, marker.prev().isHeader() ? 1 : marker.prev().value.amount), nextPrice, -1)); // add the implied quote

        }

        marker.addBefore(new NativeQuote(amount, price, orders));
    }


    @Override
    public abstract void dispatchRawChange(RawBidAskChangeListeners listeners,
                                           Tradable tradable, BarakTimestamp jvmTime,
                                           NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes,
                                           boolean tickerDriven, boolean implied);

    @Override
    protected abstract BuySell getAction();

    /**
     * Bid side: getAction is buy, so price steps and comparisons follow the buy direction, and
     * changes go to bidChanged.
     */
    public static class MDP3TolerantBidWrapper extends MDP3TolerantBidAskWrapper {

        MDP3TolerantBidWrapper() {
            super("Bid");
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp jvmTime, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
            listeners.bidChanged(tradable, jvmTime, oldNQuotes, newNQuotes, tickerDriven, implied);
        }

        @Override
        protected BuySell getAction() {
            return BuySell.buy;
        }
    }

    /**
     * Ask side: getAction is sell, and changes go to askChanged.
     */
    public static class MDP3TolerantAskWrapper extends MDP3TolerantBidAskWrapper {

        MDP3TolerantAskWrapper() {
            super("Ask");
        }

        @Override
        public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp jvmTime, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
            listeners.askChanged(tradable, jvmTime, oldNQuotes, newNQuotes, tickerDriven, implied);
        }

        @Override
        protected BuySell getAction() {
            return BuySell.sell;
        }

    }

}
