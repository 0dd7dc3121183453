/*
 * Simulates a market trade ticker executing against one side of the simulated liquidity book under
 * pro-rata matching. assimilateMarketTicker walks the quotes from the first node, executing those
 * priced differently from the ticker outright and measuring those at exactly the ticker price as
 * one layer. handleTicker then shares the remaining ticker amount over that layer in rounds,
 * giving each quote a FIFO part if it qualifies plus a pro-rata part weighted by a per-instrument
 * power. Order quotes produce deals through SimLightDealsGenerator, while market quotes are simply
 * shrunk or removed. The nested bid and ask subclasses get side-specific rules by delegating to
 * plain BidAskWrapper instances.
 */
package com.dorrovan.mmm.api.simlight.light.util;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.simlight.oms.SimLightDealsGenerator;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.liquidity.analysis.model.LiquidityQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.MarketBasedQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.OrderBasedQuote;

import org.apache.log4j.Logger;

public abstract class BidAskProRataWrapper extends BidAskWrapper{
    private static final Logger log = Logger.getLogger(BidAskProRataWrapper.class);


    BidAskProRataWrapper(String name) {
        super(name);
    }


    @Override
    public void assimilateMarketTicker(Ticker ticker, Header<LiquidityQuote> simQuotes, SimLightDealsGenerator dealsGenerator, SimLightSimulationBehaviorParams simParams, BidAsk side) {
        int tickerAmount = ticker.getAmount();
        if (tickerAmount == 0) {
            return;
        }
        float tickerPrice = ticker.getPrice();
        // Only market quotes priced away from the ticker reduce this; order quotes there are
        // filled in full without consuming it.
        int tickerAmLeft4Orders = tickerAmount;
        Node<LiquidityQuote> lastNodeBeforeTickerPrice = null;
        Node<LiquidityQuote> nextNodeAfterTickerPrice = null;
        int totalLayerAmount = 0; // total quantity of the layer where the ticker matched

        Node<LiquidityQuote> node = simQuotes.next();
        // The walk stops at the header, once the ticker is used up, or at the first quote the
        // ticker price cannot reach, unless tickerDealsAtMKT lets every price trade.
        while (node.isNotHeader()&& (simParams.tickerDealsAtMKT || tickerCanMakeDeal(tickerPrice, node.value.getPrice()))  && tickerAmLeft4Orders>0) {
            // True for any price other than the ticker's; quotes at the equal price form the layer
            // shared pro rata later.
            boolean betterThanTickerPrice = tickerPrice != node.value.getPrice();
            if (betterThanTickerPrice) {
                if(node.value.isOrder()) {
                    // sync with regular order syncing.
                    OrderBasedQuote obQuote = (OrderBasedQuote) node.value;
                    // Locks the same monitor OrderUpdatedNotification holds, so a deal does not
                    // interleave with an update or delete of that order.
                    synchronized (obQuote.order.simExt) {
                        // generate deals for all orders before the ticker price.

                        int amountToExecute = obQuote.getAmount();
                        // The deal takes the ticker's aggressor side, and the node is dropped if
                        // the quote's amount reads zero once the deal is generated.
                        dealsGenerator.generateDeal(obQuote.order, amountToExecute, obQuote.getPrice(), ticker.aggSide);

                        if (obQuote.getAmount() == 0) {
                            node.remove();
                        }
                    }
                }
                else{
                    MarketBasedQuote mbQuote = (MarketBasedQuote)node.value;
                    int mbQuoteAm = mbQuote.getAmount();
                    // E.g. a 30-lot market quote against 50 left executes 30, is removed, and
                    // leaves 20 of the ticker.
                    int amountToExecute = Math.min(mbQuoteAm, tickerAmLeft4Orders);
                    tickerAmLeft4Orders -= amountToExecute;
                    if (amountToExecute == mbQuoteAm)
                        node.remove();
                    else
                        mbQuote.setAmount(mbQuoteAm - amountToExecute);
                }
            } else {
                // Saves the node just before the first quote at the ticker price, the starting
                // point of every pro-rata round.
                if (lastNodeBeforeTickerPrice == null) {
                    lastNodeBeforeTickerPrice = node.prev();
                }
                totalLayerAmount += node.value.getAmount();
                nextNodeAfterTickerPrice = node.next();
            }
            node = node.next();
        }

        // No quote at the ticker price was met, so there is no layer to share.
        if (lastNodeBeforeTickerPrice == null) {
            return;
        }

        handleTicker(ticker, dealsGenerator, tickerAmLeft4Orders, totalLayerAmount, lastNodeBeforeTickerPrice, nextNodeAfterTickerPrice);

    }

    private void handleTicker(Ticker ticker, SimLightDealsGenerator dealsGenerator, int tickerAmLeft4Orders, int totalLayerAmount, Node<LiquidityQuote> lastNodeBeforeTickerPrice, Node<LiquidityQuote> nextNodeAfterTickerPrice) {
        Node<LiquidityQuote> node;
        int power = getProRataPower(ticker.getTradable());
        // Rounds repeat while ticker amount is left; a round that executes nothing ends the loop
        // even with amount remaining.
        do {
            int tickerAmountAtBeginningOfRound = tickerAmLeft4Orders;
            // The layer amount from the previous pass shrinks by each quote's pre-execution size
            // as the round moves on, so each quote's share is taken of the quotes from it to the
            // layer's end.
            int layerAmountLeft = totalLayerAmount;
            // Rebuilt from post-execution amounts to feed the next round.
            totalLayerAmount = 0;
            for (node = lastNodeBeforeTickerPrice.next(); !node.isHeader(); node = node.next()) {

                //we have reached the end of the current price level
                if (node == nextNodeAfterTickerPrice) {
                    break;
                }

                int amountBeforeExecution = node.value.getAmount();
                int amountExecuted;
                if (!node.value.isOrder()) {
                    // copy the exact amount from the ticker and delete a proportional amount of orders

                    amountExecuted = simulateTickerExecutionWithMarket(tickerAmLeft4Orders, layerAmountLeft, power, node, 0);
                } else {
                    // copy the exact amount from the ticker and delete a proportional amount of orders

                    amountExecuted = simulateTickerExecutionWithOrder(tickerAmLeft4Orders, layerAmountLeft, power, node, 0, dealsGenerator);
                }
                tickerAmLeft4Orders -= amountExecuted;
                layerAmountLeft -= amountBeforeExecution;
                totalLayerAmount += node.value.getAmount();

                if (tickerAmLeft4Orders == 0) {
                    break;
                }

                if (tickerAmLeft4Orders < 0) {
                    log.error("tickerAmLeft4Orders=" + tickerAmLeft4Orders);
                    break;
                }
            }

            // we are done with one round over the price level.
            // if nothing was executed in this round, stop.
            if (tickerAmountAtBeginningOfRound == tickerAmLeft4Orders) {
                tickerAmLeft4Orders = 0;
            }
        } while (tickerAmLeft4Orders > 0);

    }

    /**
     * The liquidMarket argument is ignored and true is always passed on.
     */
    @Override
    public void tryToMakeBidAskDealsAgainstUs(float qPrice, int qAmDelta, Header<LiquidityQuote> oppositeQuotes, SimLightDealsGenerator dealsGenerator, boolean liquidMarket){
        //pro-rata supports deals at market...
        super.tryToMakeBidAskDealsAgainstUs(qPrice,qAmDelta,oppositeQuotes,dealsGenerator,true);
    }


    /**
     * Shrinks a market quote by its FIFO part plus its pro-rata part, removing it at zero, and
     * returns the total taken from the ticker. The pro-rata part uses ticker, layer and quote
     * amounts all reduced by the FIFO amount.
     */
    private int simulateTickerExecutionWithMarket(int tickerAmountLeftForExecution, int totalPriceLayerAmountLeft, int power, Node<LiquidityQuote> quote, int locationInLayer) {

        int layerSize = quote.value.getAmount();
        int fifoAmount = calcFifoExecutionAmount(tickerAmountLeftForExecution, layerSize, quote.value.locationInLayerWhenQuoteWasPlaced, quote.value.originalAmount);

        int proRataAmount = calcProRataExecutionAmount(tickerAmountLeftForExecution - fifoAmount, totalPriceLayerAmountLeft - fifoAmount, power, layerSize - fifoAmount, locationInLayer, false);

        int amountToExecute = fifoAmount + proRataAmount;
        if (amountToExecute > 0) {
            MarketBasedQuote mbQuote = (MarketBasedQuote) quote.value;

            mbQuote.setAmount(layerSize - amountToExecute);
            if(mbQuote.getAmount() == 0)
                quote.remove();
        }
        return amountToExecute;
    }

    /**
     * Same split as for market quotes, but the amount becomes a deal on the order, sided opposite
     * to the order's own buy/sell, and the pro-rata calculation is logged.
     */
    private int simulateTickerExecutionWithOrder(int tickerAmountLeftForExecution, int totalPriceLayerAmountLeft, int power, Node<LiquidityQuote> quote, int locationInLayer, SimLightDealsGenerator dealsGenerator) {
        int layerSize = quote.value.getAmount();
        int fifoAmount = calcFifoExecutionAmount(tickerAmountLeftForExecution, layerSize, quote.value.locationInLayerWhenQuoteWasPlaced, quote.value.originalAmount);

        int proRataAmount = calcProRataExecutionAmount(tickerAmountLeftForExecution - fifoAmount, totalPriceLayerAmountLeft - fifoAmount, power, layerSize - fifoAmount, locationInLayer, true);

        int amountToExecute = fifoAmount + proRataAmount;
        if (amountToExecute > 0) {
            OrderBasedQuote obQuote = (OrderBasedQuote) quote.value;

            dealsGenerator.generateDeal(obQuote.order, amountToExecute, obQuote.getPrice(), obQuote.order.getBuySell().getOpposite());
            if (obQuote.getAmount() == 0)
                quote.remove();
        }

        return amountToExecute;
    }

    /**
     * Only a quote that was first in its layer when placed, with an original amount of at least
     * 50, gets a FIFO part, capped at 500 lots in total, with the amount already taken tracked as
     * original minus current.
     */
    private int calcFifoExecutionAmount(int tickerAmountLeftForExecution, int layerSize, int locationInLayerWhenQuoteWasPlaced, int originalLayerAmount) {
        // FIFO

        int fifoAmount = 0;

        //this is an order that was on top when we had an opportunity to snatch it
        if (locationInLayerWhenQuoteWasPlaced == 0 && originalLayerAmount >= 50) {

            int amountAlreadyExecutedInFifo = originalLayerAmount - layerSize;
            // E.g. original 800 and now 700 (100 taken), with 1000 ticker left: min(1000, min(700,
            // 400)) = 400; the outer max yields 0 once more than 500 has been taken.
            fifoAmount = Math.max(Math.min(tickerAmountLeftForExecution, Math.min(layerSize, 500 - amountAlreadyExecutedInFifo)), 0);
        }
        return fifoAmount;
    }

    /**
     * The share is ((T-L)^p - (T-L-V)^p) / T^p, with T the layer amount from this quote on, L the
     * amount ahead of it and V its size; callers pass L = 0, which gives 1 - (1 - V/T)^p.
     */
    private int calcProRataExecutionAmount(int tickerAmountLeftForExecution, int totalPriceLayerAmountLeft, int power, int layerSize, int locationInLayer, boolean debug) {
        double percentOfTickerAmount = (Math.pow(totalPriceLayerAmountLeft - locationInLayer, power)
                - Math.pow(totalPriceLayerAmountLeft - locationInLayer - layerSize, power))
                / Math.pow(totalPriceLayerAmountLeft, power);

        // E.g. T=100, V=20 and 50 left: p=1 gives 0.2 and 10 lots, p=2 gives 0.36 and 18, p=4
        // about 0.59 and 30; the result never exceeds the quote's size.
        int amountToExecute = Math.min(layerSize, (int) Math.round(percentOfTickerAmount * tickerAmountLeftForExecution));

        if (debug) {
            log.info("VPn(BeforeMe)=" + locationInLayer + ", Vn(Me)=" + layerSize + ", Fn=" + percentOfTickerAmount + ", An=" + amountToExecute);
        }

        return amountToExecute;
    }

    /**
     * Computed once and cached in the tradable's SimLightQuotesBook: 4 for STERLING and EUROSWISS,
     * 2 for EURIBOR, 1 otherwise; a higher power gives each quote a larger share of what remains.
     */
    private int getProRataPower(Tradable tradable) {
        SimLightQuotesBook simExt = (SimLightQuotesBook) tradable.simExt;
        if (simExt.proRataPower == null) {
            BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
            if (baseAsset == TABaseAsset.STERLING || baseAsset == TABaseAsset.EUROSWISS) {
                simExt.proRataPower = 4;
            } else if(baseAsset == TABaseAsset.EURIBOR){
                simExt.proRataPower = 2;
            } else {
                simExt.proRataPower = 1;
            }
        }
        return simExt.proRataPower;
    }

    // <editor-fold desc="NESTED CLASSES">
    private static final BidAskWrapper.BidWrapper bidWrapper = new BidAskWrapper.BidWrapper();
    /**
     * Bid-side version, forwarding visibility, insertion and ticker-reach checks to a shared
     * static BidWrapper, whose name it also takes.
     */
    static class BidProRataWrapper extends BidAskProRataWrapper {
        BidProRataWrapper() {
            super(bidWrapper.getName());
        }

        @Override
        public boolean isVisibilityTag(float qPrice, NativeQuote[] quotes) {
            return bidWrapper.isVisibilityTag(qPrice, quotes);
        }
        @Override
        public void addQuoteInner(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
            bidWrapper.addQuoteInner(quote, simQuotes);
        }
        @Override
        public void addQuoteOnReappearance(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
            bidWrapper.addQuoteOnReappearance(quote, simQuotes);
        }

        @Override
        boolean tickerCanMakeDeal(float tickerPrice, float quotePrice) {
            return bidWrapper.tickerCanMakeDeal(tickerPrice, quotePrice);
        }
    }

    private static final BidAskWrapper.AskWrapper askWrapper = new BidAskWrapper.AskWrapper();
    /**
     * Ask-side counterpart, forwarding the same checks to a shared static AskWrapper.
     */
    static class AskProRataWrapper extends BidAskProRataWrapper {
        AskProRataWrapper() {
            super(askWrapper.getName());
        }

        @Override
        public boolean isVisibilityTag(float qPrice, NativeQuote[] quotes) {
            return askWrapper.isVisibilityTag(qPrice, quotes);
        }
        @Override
        public void addQuoteInner(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
            askWrapper.addQuoteInner(quote, simQuotes);
        }
        @Override
        public void addQuoteOnReappearance(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
            askWrapper.addQuoteOnReappearance(quote, simQuotes);
        }

        @Override
        boolean tickerCanMakeDeal(float tickerPrice, float quotePrice) {
            return askWrapper.tickerCanMakeDeal(tickerPrice, quotePrice);
        }
    }
    // </editor-fold>


}
