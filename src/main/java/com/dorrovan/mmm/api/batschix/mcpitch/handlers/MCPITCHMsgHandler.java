/*
 * Turns decoded multicast book messages into order-level books and listener events for tradables.
 * handleMsg can hold messages back until a snapshot sequence is known, then replays the newer
 * ones, and handleMsgInner routes each message by type to its handler. Order handlers find the
 * tradable by symbol or through the order-id map and update the bid or ask wrapper. They then
 * rebuild the tradable's quote arrays and notify the raw and tradable listeners. Execution and
 * trade messages also update volume and last-deal data and publish a ticker.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.handlers;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.MCPITCH_MCMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.common.MCPITCH_SeqUnitHeader;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_AddOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_DeleteOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_EOFSessionMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_ModifyOrderMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_OrderExecMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_ReduceSizeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TimeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TradeBreakMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.templates.multicast.MCPITCH_TradeMsg;
import com.dorrovan.mmm.api.batschix.mcpitch.util.MCPITCHMsgType;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.TickerType;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.HashMap;
import java.util.Map;

public class MCPITCHMsgHandler
{
    private final MarketsManager marketsManager;
    private final TradableChangeListeners tcListeners;
    private final TickerChangeListeners tickerListeners;
    private final RawBidAskChangeListeners rawBidAskChangeListeners;

    // spinner sync
    private boolean bufferMsgs;
    private final Header<BufferedMsg> bufferedMsgs = new Header<>();

    /**
     * A value of -1 means unset, and handleMsg tests for negatives. bufferFirstSeq records the
     * sequence of the first queued message; spinImgSeq is the snapshot sequence that ends
     * buffering.
     */
    public long bufferFirstSeq = -1, spinImgSeq = -1;

    // internal market structure
    private final Map<Long, MCPITCHActiveOrder> unitOrders = new HashMap<>();
    /**
     * Both wrappers get the same map, so an order id resolves whatever its side, and crossing
     * cleanup can drop the other side's ids.
     */
    private final MCPITCHBidAskWrapper.MCPITCHBidWrapper bidWrapper = new MCPITCHBidAskWrapper.MCPITCHBidWrapper(unitOrders);
    private final MCPITCHBidAskWrapper.MCPITCHAskWrapper askWrapper = new MCPITCHBidAskWrapper.MCPITCHAskWrapper(unitOrders);

    public MCPITCHMsgHandler(final MarketsManager marketsManager, final TradableChangeListeners tcListeners, final TickerChangeListeners tickerListeners, final RawBidAskChangeListeners rawBidAskChangeListeners)
    {
        this.marketsManager = marketsManager;
        this.tcListeners = tcListeners;
        this.tickerListeners = tickerListeners;
        this.rawBidAskChangeListeners = rawBidAskChangeListeners;
    }

    // --------- //

    public void handleMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_MCMsg msg, final MCPITCHMsgType msgType, final int msgInnerSeq)
    {
        // SPIN MSG SYNC ---------------
        // buffer msgs until the spin image seq is known,
        // then replay the buffered msgs whose seq is greater than the spin image seq
        // and continue with the live stream
        if (bufferMsgs)
        {
            // Until the snapshot sequence is set, each message is queued, and the absolute
            // sequence of the first one is noted. That sequence is hdrSeq + msgInnerSeq, e.g.
            // hdrSeq 99 with inner 2 gives 101.
            if (spinImgSeq < 0)
            {
                final BufferedMsg bMsg = new BufferedMsg(hdr, msg, msgType, msgInnerSeq);
                bufferedMsgs.addLast(bMsg);
                if (bufferFirstSeq < 0)
                    bufferFirstSeq = hdr.hdrSeq + msgInnerSeq;
                return;
            }

            // else
            bufferMsgs = false;

            // Replay keeps arrival order and skips what the snapshot already covers. With
            // spinImgSeq 100, queued sequences 99, 100, 101 and 102 replay only 101 and 102. The
            // current message is handled after the loop.
            for (Node<BufferedMsg> node = bufferedMsgs.next(); node.isNotHeader(); node = node.next())
            {
                final BufferedMsg bMsg = node.value;
                final long bMsgSeq = bMsg.hdr.hdrSeq + bMsg.msgInnerSeq;

                if (bMsgSeq > spinImgSeq)
                    handleMsgInner(bMsg.hdr, bMsg.msg, bMsg.msgType, bMsg.msgInnerSeq);
            }
        }
        // -----------------------------

        handleMsgInner(hdr, msg, msgType, msgInnerSeq);
    }

    private void handleMsgInner(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_MCMsg msg, final MCPITCHMsgType msgType, final int msgInnerSeq)
    {
        // Long and short variants of a type share one handler; types not matched here are ignored.
        if (msgType == MCPITCHMsgType.Time)
            handleTimeMsg(hdr, (MCPITCH_TimeMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.AddOrderL || msgType == MCPITCHMsgType.AddOrderS)
            handleAddOrderMsg(hdr, (MCPITCH_AddOrderMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.ModifyOrderL || msgType == MCPITCHMsgType.ModifyOrderS)
            handleModifyOrderMsg(hdr, (MCPITCH_ModifyOrderMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.ReduceSizeL || msgType == MCPITCHMsgType.ReduceSizeS)
            handleReduceSizeMsg(hdr, (MCPITCH_ReduceSizeMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.DeleteOrder)
            handleDeleteOrderMsg(hdr, (MCPITCH_DeleteOrderMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.OrderExec)
            handleOrderExecMsg(hdr, (MCPITCH_OrderExecMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.TradeL || msgType == MCPITCHMsgType.TradeS)
            handleTradeMsg(hdr, (MCPITCH_TradeMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.TradeBreak)
            handleTradeBreakMsg(hdr, (MCPITCH_TradeBreakMsg) msg, msgInnerSeq);
        else if (msgType == MCPITCHMsgType.EOFSession)
            handleEOFSessionMsg(hdr, (MCPITCH_EOFSessionMsg) msg, msgInnerSeq);
    }

    /**
     * Time messages change no state.
     */
    private void handleTimeMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_TimeMsg msg, final int msgInnerSeq) {}

    private void handleAddOrderMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_AddOrderMsg msg, final int msgInnerSeq)
    {
        final String symbol = msg.symbol;
        final Tradable t = marketsManager.getTradable(symbol);
        if (t == null)
            return;

        // Any side character other than 'B' is treated as a sell.
        final BuySell action = msg.sideInd.charAt(0) == 'B' ? BuySell.buy : BuySell.sell;

        final MCPITCHBidAskWrapper baWrapper = (action.isBuy() ? bidWrapper : askWrapper);
        final MCPITCHBidAskWrapper oppBAWrapper = (action.isBuy() ? askWrapper : bidWrapper);

        // Same-side and opposite-side quote containers are picked by the order's side, so the
        // right arrays are rebuilt below.
        final Quotes quotes = action.tw.getSameActionQuotes(t);
        final Quotes oppQuotes = action.tw.getOppositeActionQuotes(t);

        // Quantity and price are narrowed to int and float to fit the book types.
        final boolean oppositeChanged = baWrapper.addOrder(msg.orderId, t, (int)msg.qty, (float) msg.price);
        // When the add cleared crossed opposite levels, that side is rebuilt and dispatched first,
        // then the order's own side.
        if (oppositeChanged)
            dispatchRawEventAndReflectChanges(t, oppQuotes, oppBAWrapper, false);

        dispatchRawEventAndReflectChanges(t, quotes, baWrapper, false);

        // Listeners learn whether one side or both changed.
        final BidAskChange bidAskChange = oppositeChanged ? BidAskChange.both : (action.isBuy() ? BidAskChange.bid : BidAskChange.ask);
        tcListeners.tradableChanged(t, bidAskChange, BarakTimestamp.now());
    }

    private void handleModifyOrderMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_ModifyOrderMsg msg, final int msgInnerSeq)
    {
        // Modify messages are resolved through the stored order, which supplies the tradable and
        // side. Unknown ids are dropped.
        final MCPITCHActiveOrder activeOrder = unitOrders.get(msg.orderId);
        if (activeOrder == null)
            return;

        final Tradable t = activeOrder.tradable;
        final BuySell action = activeOrder.action;

        final MCPITCHBidAskWrapper baWrapper = (action.isBuy() ? bidWrapper : askWrapper);
        final MCPITCHBidAskWrapper oppBAWrapper = (action.isBuy() ? askWrapper : bidWrapper);

        final Quotes quotes = action.tw.getSameActionQuotes(t);
        final Quotes oppQuotes = action.tw.getOppositeActionQuotes(t);

        // True only when the price moved and the re-add cleared crossed opposite levels.
        final boolean oppositeChanged = baWrapper.modifyOrder(msg.orderId, t, (int)msg.shares, (float)msg.price);
        if (oppositeChanged)
            dispatchRawEventAndReflectChanges(t, oppQuotes, oppBAWrapper, false);
        dispatchRawEventAndReflectChanges(t, quotes, baWrapper, false);

        final BidAskChange bidAskChange = oppositeChanged ? BidAskChange.both : (action.isBuy() ? BidAskChange.bid : BidAskChange.ask);
        tcListeners.tradableChanged(t, bidAskChange, BarakTimestamp.now());
    }

    private void handleReduceSizeMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_ReduceSizeMsg msg, final int msgInnerSeq)
    {
        final MCPITCHActiveOrder activeOrder = unitOrders.get(msg.orderId);
        if (activeOrder == null)
            return;

        final Tradable t = activeOrder.tradable;
        final BuySell action = activeOrder.action;

        final MCPITCHBidAskWrapper baWrapper = (action.isBuy() ? bidWrapper : askWrapper);
        final Quotes quotes = action.tw.getSameActionQuotes(t);

        // Only the order's own side can change, so only its quotes are rebuilt.
        baWrapper.reduceOrderSize(msg.orderId, (int)msg.cnclShares);
        dispatchRawEventAndReflectChanges(t, quotes, baWrapper, false);

        final BidAskChange bidAskChange = action.isBuy() ? BidAskChange.bid : BidAskChange.ask;
        tcListeners.tradableChanged(t, bidAskChange, BarakTimestamp.now());
    }

    private void handleDeleteOrderMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_DeleteOrderMsg msg, final int msgInnerSeq)
    {
        final MCPITCHActiveOrder activeOrder = unitOrders.get(msg.orderId);
        if (activeOrder == null)
            return;

        final Tradable t = activeOrder.tradable;
        final BuySell action = activeOrder.action;

        final MCPITCHBidAskWrapper baWrapper = (action.isBuy() ? bidWrapper : askWrapper);
        final Quotes quotes = action.tw.getSameActionQuotes(t);

        baWrapper.removeOrder(msg.orderId);
        dispatchRawEventAndReflectChanges(t, quotes, baWrapper, false);

        final BidAskChange bidAskChange = action.isBuy() ? BidAskChange.bid : BidAskChange.ask;
        tcListeners.tradableChanged(t, bidAskChange, BarakTimestamp.now());
    }

    private void handleOrderExecMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_OrderExecMsg msg, final int msgInnerSeq)
    {
        final MCPITCHActiveOrder activeOrder = unitOrders.get(msg.orderId);
        if (activeOrder == null)
            return;

        final Tradable t = activeOrder.tradable;
        final BuySell orderSide = activeOrder.action;
        // Size is narrowed to int for the book and the ticker, while volume is increased by the
        // raw field.
        final int execShares = (int) msg.execShares;
        // The price is read from the order's level before the reduction below can empty and unlink
        // it.
        final float price = activeOrder.qNode.value.price;

        final MCPITCHBidAskWrapper baWrapper = orderSide.isBuy() ? bidWrapper : askWrapper;
        final Quotes quotes = orderSide.tw.getSameActionQuotes(t);

        t.setVolume(t.getVolume() + msg.execShares);
        final float lastDealPrice = t.getLastDealPrice();
        // The tick direction compares against the previous last deal: with a last of 10.0, an
        // execution at 10.1 gives Up and one at 10.0 gives Unchanged.
        final TickerType tickerType =
                price > lastDealPrice ?
                        TickerType.Up :
                        (price < lastDealPrice ? TickerType.Down : TickerType.Unchanged);
        t.setLastDealPrice(price);
        t.setLastDealVolume(execShares);

        final Ticker ticker = new Ticker(0, t, price, execShares, MarketTimeManager.instance.getMarketTime());
        // The resting order was hit, so the aggressor is the opposite side.
        ticker.aggSide = orderSide.getOpposite();
        ticker.type = tickerType;
        ticker.assimilated = true;

        baWrapper.reduceOrderSize(msg.orderId, execShares);

        // Passes tickerDriven as true, unlike the other book updates.
        dispatchRawEventAndReflectChanges(t, quotes, baWrapper, true);

        // The ticker is published after the book and quote arrays are updated.
        tickerListeners.tickerChanged(ticker);
    }

    private void handleTradeMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_TradeMsg msg, final int msgInnerSeq)
    {
        // Trades are found by symbol and carry no resting order, so the books are left untouched
        // and no aggressor side is set.
        final String symbol = msg.symbol;
        final Tradable t = marketsManager.getTradable(symbol);
        if (t == null)
            return;

        final int execShares = (int) msg.shares;
        final float price = (float) msg.price;

        t.setVolume(t.getVolume() + execShares);
        final float lastDealPrice = t.getLastDealPrice();
        final TickerType tickerType =
                price > lastDealPrice ?
                        TickerType.Up :
                        (price < lastDealPrice ? TickerType.Down : TickerType.Unchanged);
        t.setLastDealPrice(price);
        t.setLastDealVolume(execShares);

        final Ticker ticker = new Ticker(0, t, price, execShares, MarketTimeManager.instance.getMarketTime());
        ticker.aggSide = null;
        ticker.type = tickerType;
        ticker.assimilated = true;

        tickerListeners.tickerChanged(ticker, null);
    }

    /**
     * Trade breaks change no state.
     */
    private void handleTradeBreakMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_TradeBreakMsg msg, final int msgInnerSeq) {}

    /**
     * End-of-session messages change no state.
     */
    private void handleEOFSessionMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_EOFSessionMsg msg, final int msgInnerSeq) {}

    private void dispatchRawEventAndReflectChanges(final Tradable tradable, final Quotes quotes, final MCPITCHBidAskWrapper bidAskWrapper, final boolean tickerDriven)
    {
        // With no raw listeners, the copy step is skipped and only nQuotes is rebuilt.
        if (!rawBidAskChangeListeners.isEmpty())
        {
            // listeners get the previous nQuotes and the updated copy
            quotes.reflectFullOrderBookToNQuotes(quotes.auxQuotesCopy);
            // nQuotes still holds the previous state at this point, so it is refreshed only after
            // dispatch; refreshing it first would pass listeners the new state twice.
            bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, BarakTimestamp.now(), quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven);
        }
        quotes.reflectFullOrderBookToNQuotes(quotes.nQuotes);
    }

    // --------- //

    private static class BufferedMsg
    {
        private final MCPITCH_SeqUnitHeader hdr;
        private final MCPITCH_MCMsg msg;
        private final MCPITCHMsgType msgType;
        private final int msgInnerSeq;

        private BufferedMsg(final MCPITCH_SeqUnitHeader hdr, final MCPITCH_MCMsg msg, final MCPITCHMsgType msgType, final int msgInnerSeq)
        {
            // Stores the results of cloneHeader and cloneMsg rather than the objects handed to
            // handleMsg.
            this.hdr = hdr.cloneHeader();
            this.msg = msg.cloneMsg();
            this.msgType = msgType;
            this.msgInnerSeq = msgInnerSeq;
        }
    }
}
