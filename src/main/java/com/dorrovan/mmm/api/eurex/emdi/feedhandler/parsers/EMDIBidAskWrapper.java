/*
 * Applies incremental depth updates to one side of an order book, held as a linked list of
 * NativeQuote nodes headed by lst, where lst.next() is layer 1 and a walk ends at the header node.
 * Both sides share assimilateOrder; subclasses differ only in which listener callback
 * dispatchRawChange forwards to. For each action the code walks to the 1-based layer, then
 * inserts, updates, overwrites or removes nodes. If the book is too shallow or a price mismatches,
 * it either reports to the user and returns false, or, when blindFaith is set, logs a warning and
 * repairs the list.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIUpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

/**
 * Wraps one side of the book (bid or ask) and knows which listener callback dispatches its updates.
 */
@Deprecated
@SuppressWarnings("JavaDoc")
public abstract class EMDIBidAskWrapper {

    /**
     * Chosen once at class initialisation: the Manager feed source gets the tolerant bid variant,
     * any other source gets EMDIBidWrapper, so the feed source property must be set before this
     * class is first loaded.
     */
    public static final EMDIBidAskWrapper bidWrapper = FeedSource.Manager
            .equals(EMDIProperties.instance.getFeedSource()) ? new EMDITolerantBidAskWrapper.EMDITolerantBidWrapper()
                    : new EMDIBidWrapper();
    /**
     * Same selection rule as bidWrapper, applied to the ask side.
     */
    public static final EMDIBidAskWrapper askWrapper = FeedSource.Manager
            .equals(EMDIProperties.instance.getFeedSource()) ? new EMDITolerantBidAskWrapper.EMDITolerantAskWrapper()
                    : new EMDIAskWrapper();
    /**
     * Either "Bid" or "Ask" for the two inner subclasses; embedded in every warning and error
     * message built by assimilateOrder.
     */
    protected final String name;
    private Logger log = Logger.getLogger(EMDIBidAskWrapper.class);

    EMDIBidAskWrapper(String name) { this.name = name; }

    public final String getName() {
        return name;
    }

    // CALLBACK DISPATCHING ///////////////////////////////////////////////////

    public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable,
            BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven,
            boolean implied);

    /**
     * Returns false only when blindFaith is false and the update does not fit the book; otherwise
     * returns true. maxTrimSize is used only by New.
     */
    public boolean assimilateOrder(Tradable tradable, EMDIUpdateAction action, int layer,
            int amount, float price, int nOrders, CHeader<NativeQuote> lst, boolean blindFaith,
            int maxTrimSize) {
        String tradableName = tradable.getName();
        String prefixMsg;
        String userMsg;
        switch (action) {
            case New:
                // walk to the given layer
                CNode<NativeQuote> cn = lst.next();
                // i is the layer number of cn. If the walk runs off the end, cn is the header and
                // i - 1 is the book depth: with 3 layers and layer 6, the walk stops at the header
                // with i = 4.
                int i = 1;
                while (cn.isNotHeader() && layer > i) {
                    cn = cn.next();
                    ++i;
                }
                // True at an existing node, which is pushed one layer down, or at the header when
                // layer is exactly depth + 1: with depth 3 and layer 4, the quote is appended.
                if (layer == i) { // the layer exists or directly follows the last one
                    cn.addBefore(new NativeQuote(amount, price, nOrders));
                    // Only the single deepest node is dropped, so the list grows by at most one
                    // past maxTrimSize per insert.
                    if (lst.size > maxTrimSize)
                        lst.prev().remove();
                } else {

                    // there is a gap in the book, fill the gap
                    addLayerAfterEmptyLayers(layer, amount, price, cn, i);

                    // In this branch the gap is filled before the blindFaith check, so the list
                    // has already changed when false is returned.
                    prefixMsg = "EMDI " + tradable + " assimilate " + name + " order: type "
                            + action.name() + " layer " + layer + " price " + price + " amount " + amount;

                    userMsg = prefixMsg + ", book is not deep enough (" + (i - 1) + ")";

                    if (!blindFaith) {
                        PlatformUIUtils.reportErrorMsg(userMsg);
                        return false;
                    }

                    log.warn(userMsg);
                }
                break;
            case Change:
                // walk to the given layer
                cn = lst.next();
                i = 1;
                while (cn.isNotHeader() && layer > i) {
                    cn = cn.next();
                    ++i;
                }
                // Unlike New, Change needs an existing node: reaching the header at depth + 1
                // counts as a gap.
                if (cn.isNotHeader() && (layer == i)) {
                    // Exact float equality; any difference in price counts as a mismatch.
                    if (cn.value.price == price) { // its ok to update with the same price
                        cn.value.amount = amount;
                        cn.value.orders = nOrders;
                    } else {
                        prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: type "
                                + action.name() + " layer " + layer + " price " + price + " amount " + amount;

                        userMsg = prefixMsg + ", price " + cn.value.price + " is different from expected "
                                + price;

                        if (!blindFaith) {
                            PlatformUIUtils.reportErrorMsg(userMsg);
                            return false;
                        }

                        // With blindFaith the mismatch is accepted and the node takes all three
                        // incoming values.
                        cn.value.price = price;
                        cn.value.amount = amount;
                        cn.value.orders = nOrders;
                    }
                } else {

                    // there is a gap in the book, fill the gap with the given values
                    prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: type " + action.name() + " layer " + layer
                            + " price " + price + " amount " + amount;

                    userMsg = prefixMsg + ", book is not deep enough (" + (i - 1) + ")";

                    if (!blindFaith) {
                        PlatformUIUtils.reportErrorMsg(userMsg);
                        return false;
                    }

                    // Pads with zero layers so the new quote sits at the requested layer; its
                    // order count is not set here because the helper uses the two-argument
                    // constructor.
                    addLayerAfterEmptyLayers(layer, amount, price, cn, i);
                    log.warn(userMsg);
                }
                break;
            case Overlay:
                // walk to the given layer
                cn = lst.next();
                i = 1;
                while (cn.isNotHeader() && layer > i) {
                    cn = cn.next();
                    ++i;
                }
                // Overlay overwrites whatever is at the layer without comparing prices.
                if (cn.isNotHeader() && (layer == i)) {
                    cn.value.price = price;
                    cn.value.amount = amount;
                    cn.value.orders = nOrders;
                } else {

                    // there is a gap in the book, fill the gap
                    prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: type " + action.name() + " layer " + layer
                            + " price " + price + " amount " + amount;

                    userMsg = prefixMsg + ", book is not deep enough (" + (i - 1) + ")";

                    if (!blindFaith) {
                        PlatformUIUtils.reportErrorMsg(userMsg);
                        return false;
                    } else {
                        addLayerAfterEmptyLayers(layer, amount, price, cn, i);
                        log.warn(userMsg);
                    }
                }
                break;
            case Delete:
                // walk to the given layer
                cn = lst.next();
                i = 1;
                while (cn.isNotHeader() && layer > i) {
                    cn = cn.next();
                    ++i;
                }
                if (cn.isNotHeader() && (layer == i)) {
                    // Layers below the removed one move up by one, so later layer numbers refer to
                    // the shifted book.
                    cn.remove();
                } else {

                    prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: type " + action.name() + " layer " + layer
                            + " price " + price + " amount " + amount;

                    userMsg = prefixMsg + ", book is not deep enough (" + (i - 1) + ")";

                    if (!blindFaith) {
                        PlatformUIUtils.reportErrorMsg(userMsg);
                        return false;
                    }

                    log.warn(userMsg);

                }
                break;
            case DeleteFrom:
                // walk to the given layer, then remove it and every layer below
                cn = lst.next();
                i = 1;
                while (cn.isNotHeader() && layer > i) {
                    cn = cn.next();
                    ++i;
                }
                if (cn.isNotHeader() && (layer == i)) {
                    // Removes cn and advances through cn.next() until the header is reached,
                    // clearing this layer and every deeper one.
                    while (cn.isNotHeader()) {
                        cn.remove();
                        cn = cn.next();
                    }
                } else {

                    prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: type " + action.name() + " layer " + layer
                            + " price " + price + " amount " + amount;

                    userMsg = prefixMsg + ", book is not deep enough (" + (i - 1) + ")";

                    if (!blindFaith) {
                        PlatformUIUtils.reportErrorMsg(userMsg);
                        return false;
                    }

                    log.warn(userMsg);

                }
                break;
            case DeleteThru:
                cn = lst.next();
                i = 1;
                // No separate walk: layers 1 through layer are removed from the top. With depth 5
                // and layer 2, two nodes go and i ends at 3, so no warning is raised. With depth 1
                // and layer 3, one node goes, i ends at 2, and the warning reports depth 1.
                while (cn.isNotHeader() && (layer >= i)) {
                    cn.remove();
                    cn = cn.next();
                    ++i;
                }
                if (layer >= i) {

                    prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: type " + action.name() + " layer " + layer
                            + " price " + price + " amount " + amount;

                    userMsg = prefixMsg + ", book is not deep enough (" + (i - 1) + ")";

                    if (!blindFaith) {
                        PlatformUIUtils.reportErrorMsg(userMsg);
                        return false;
                    }

                    log.warn(userMsg);
                }
                break;
            default:

                // Reached by any action constant other than the six handled above; the list is
                // left untouched.
                prefixMsg = "EMDI " + tradableName + " assimilate " + name + " order: illegal type " + action.name();

                userMsg = prefixMsg;

                if (!blindFaith) {
                    PlatformUIUtils.reportErrorMsg(userMsg);
                    return false;
                }

                log.warn(userMsg);
                break;
        }
        return true;
    }

    private void addLayerAfterEmptyLayers(int layer, int amount, float price, CNode<NativeQuote> cn, int i) {
        // Example: layer 6 with the walk stopping at the header when i is 4 (3 real layers) gives
        // 6 - 4 = 2 zero layers, then the quote becomes layer 6; the count assumes cn is the
        // header, so zero-filled entries plus the new quote make the list reach the requested
        // layer.
        int nEmptyLayers = layer - i;
        // Each addBefore inserts directly above cn, so the zero layers come first and the quote
        // lands after them, in depth order.
        for (int j = 0; j < nEmptyLayers; ++j)
            cn.addBefore(new NativeQuote(0, 0.0F)); // adding empty layers
        cn.addBefore(new NativeQuote(amount, price));
    }

    // INNER STAFF ////////////////////////////////////////////////////////////

    public static class EMDIBidWrapper extends EMDIBidAskWrapper {
        /**
         * "Bid" becomes the name shown in messages.
         */
        EMDIBidWrapper() {
            super("Bid");
        }

        @Override public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable,
                BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven,
                boolean implied) {
            // Passes every argument through unchanged to the bid callback.
            listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
        }
    }

    /**
     * The ask counterpart of EMDIBidWrapper, differing only in its name and in the listener
     * callback it forwards to.
     */
    public static class EMDIAskWrapper extends EMDIBidAskWrapper {
        /**
         * "Ask" becomes the name shown in messages.
         */
        EMDIAskWrapper() {
            super("Ask");
        }

        @Override public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable,
                BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven,
                boolean implied) {
            // Passes every argument through unchanged to the ask callback.
            listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
        }
    }
}
