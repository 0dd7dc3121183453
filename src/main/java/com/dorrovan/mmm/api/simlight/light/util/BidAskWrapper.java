/*
 * Maintains one side of a simulated order book, a header-based linked list of liquidity quotes
 * that mixes market-derived quotes with quotes backed by simulated orders. Market increases join
 * the back of their price level. On reappearance, the new amount is reconciled against the market
 * amount already held at that price. Decreases are first matched against recent tickers at the
 * same price, and only the unexplained rest is taken from market quotes, newest first. Tickers and
 * opposite-side quotes walk the list from its head, consuming market amounts and passing order
 * quotes to the deals generator under a lock on each order's simExt. Subclasses supply the price
 * ordering and the crossing test.
 */
package com.dorrovan.mmm.api.simlight.light.util;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.simlight.oms.SimLightDealsGenerator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.liquidity.analysis.model.LiquidityQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.MarketBasedQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.OrderBasedQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.TickerEvent;
import com.dorrovan.mmm.utils.saver.FileUtils;
import com.dorrovan.mmm.utils.saver.HeaderSaver;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * The abstract class {@link BidAskWrapper} resembles the services that should be supported when dealing with
 * Bid or Ask sides.
 * Implementation over Bid or Ask side is either pro-rata ({@link BidAskProRataWrapper.BidProRataWrapper},
 * {@link BidAskProRataWrapper.AskProRataWrapper}) or the 'non-pro-rata' {@link BidWrapper}, {@link AskWrapper},
 * depending on the global properties.
 */ 
abstract class BidAskWrapper
{
    private static final Logger log = Logger.getLogger(BidAskWrapper.class);

    /**
     * Read once at class initialisation, so a later change to the property does not affect the two
     * shared wrappers below.
     */
    private static final boolean useProRata = GlobalProperties.getInstance().useProRataSim();

	/**
	 * One shared instance per side, chosen by the flag above between the pro-rata variant and the
	 * plain price-time variant defined at the end of this class.
	 */
	public static final BidAskWrapper bidWrapper = useProRata ? new BidAskProRataWrapper.BidProRataWrapper() : new BidWrapper();
	public static final BidAskWrapper askWrapper = useProRata ? new BidAskProRataWrapper.AskProRataWrapper() : new AskWrapper();

	private final String name;
	
	BidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}

	/**
	 * Implementations return true only when every native quote has a non-zero amount and lies
	 * strictly on the better side of qPrice; an empty array yields true.
	 */
	public abstract boolean isVisibilityTag(float qPrice, NativeQuote[] quotes);
	
	/**
	 * Without reappearance, qAmDelta is added as a new market quote. With reappearance, qAmDelta
	 * is taken as the full amount now shown at qPrice, and only its difference from the market
	 * amount already held there is applied.
	 */
	public final void addMarketQuote(float qPrice, int qAmDelta, boolean reAppearance, Header<LiquidityQuote> simQuotes, boolean onReappearanceAssumeLast)	{
		if (!reAppearance) {
			addQuoteInner(new MarketBasedQuote(QuoteAction.Add, qAmDelta, qPrice), simQuotes);
		}
		else {
			int amAtQuote = 0;
			for (Node<LiquidityQuote> node = simQuotes.next(); node.isNotHeader(); node = node.next()) {
				// don't count order quotes - they are not affected by reappearance
				if (!node.value.isOrder() && qPrice == node.value.getPrice())
					amAtQuote += node.value.getAmount();
			}
			// Example: with 30 held at 100, qAmDelta 50 gives amDiff 20 and adds 20, and qAmDelta
			// 10 gives -20 and removes 20. Equal amounts change nothing.
			int amDiff = qAmDelta - amAtQuote;
			
			// With nothing held, amDiff equals qAmDelta, and the reappearance placement puts the
			// quote ahead of any order quotes at this level.
			if (amAtQuote == 0)
			{
				MarketBasedQuote quote = new MarketBasedQuote(QuoteAction.Add, amDiff, qPrice);
				addQuoteOnReappearance(quote, simQuotes);
			}
			else if (amDiff > 0)
			{
				// the new amount exceeds the existing one - add the difference
				MarketBasedQuote quote = new MarketBasedQuote(QuoteAction.Add, amDiff, qPrice);
				// The flag decides whether the extra amount also goes ahead of the order quotes at
				// this price or just joins the back of the level.
				if (onReappearanceAssumeLast) 
					addQuoteOnReappearance(quote, simQuotes);
				else 
					addQuoteInner(quote, simQuotes);
			}
			else if (amDiff < 0)
				removeMarketQuoteInner(qPrice, amDiff, simQuotes);
		}
	}
	
	/**
	 * Inserts the quote behind every quote at the same or a better price and records the amount
	 * queued ahead of it at its own price.
	 */
	public abstract void addQuoteInner(LiquidityQuote quote, Header<LiquidityQuote> simQuotes);
	/**
	 * Like addQuoteInner, but order quotes at the same price are moved behind the new quote, and
	 * only market amounts count as queued ahead.
	 */
	public abstract void addQuoteOnReappearance(LiquidityQuote quote, Header<LiquidityQuote> simQuotes);
	
	/**
	 * A disappearance is ignored here. Otherwise, market quotes shrink only when recent tickers at
	 * this price cannot cover the whole decrease.
	 */
	public final void removeMarketQuote(float qPrice, int qAmDelta, boolean disAppearnce, Header<LiquidityQuote> simQuotes, Header<TickerEvent> tickers) {
		if (!disAppearnce) {
			// This check also consumes ticker amounts, so a ticker that explains one decrease is
			// not counted again for the next.
			boolean explainedByDeal = isExplainedByDeal(qPrice, qAmDelta, tickers);
			if (!explainedByDeal)
				removeMarketQuoteInner(qPrice, qAmDelta, simQuotes);
		}
	}
	
	private static Header<String> removeStats = new Header<String>();
	
	public static void saveRemoveStats() {
		String fileName = "./logs/" + FileUtils.getFileName("RemoveStats.WTI", true);
		// Replaces whatever follows the last dot of the generated path with a .csv extension.
		fileName = fileName.substring(0, fileName.lastIndexOf("."))+".csv";
		HeaderSaver<String> saver = new HeaderSaver<String>(new File(fileName)) {
			@Override
			protected Class getType() {
				return String.class;
			}
		};
		saver.save(removeStats, false);
	}
	
	/**
	 * Takes the absolute value of qAmDelta from market quotes at qPrice, scanning from the tail so
	 * the latest quotes lose amount first. Order quotes are never touched, and any amount beyond
	 * what is held at the price is ignored.
	 */
	private void removeMarketQuoteInner(float qPrice, int qAmDelta, Header<LiquidityQuote> simQuotes) {
		boolean removed = false;
		// remove whole node first
		int absQuoteAmount = Math.abs(qAmDelta);
		// don't count order quotes - they are not affected by removal
		for (Node<LiquidityQuote> node = simQuotes.prev(); node.isNotHeader(); node = node.prev()) {
			// First pass: a single market quote equal to the whole decrease is removed outright,
			// in preference to trimming several quotes.
			if (!node.value.isOrder() && qPrice == node.value.getPrice() && absQuoteAmount == node.value.getAmount()) {
				node.remove();
				removed = true;
				break;
			}
		}
		
		// Example of the second pass: quotes of 5 then 8 at 100 and a decrease of 10 find no exact
		// match, so the 8 is removed and the 5 is cut to 3.
		if (!removed) {
			int quoteAmLeft = absQuoteAmount;
			// if whole node isn't found - reduce amount from node gradually
			for (Node<LiquidityQuote> node = simQuotes.prev(); node.isNotHeader() && quoteAmLeft > 0; node = node.prev()) {
				// don't count order quotes - they are not affected by removal
				if (!node.value.isOrder() && qPrice == node.value.getPrice()) {
					// Non-order quotes are expected to be MarketBasedQuote instances for this
					// cast.
					MarketBasedQuote mbQuote = (MarketBasedQuote)node.value;
					int mbQuoteAm = mbQuote.amount;
					int am2Remove = Math.min(quoteAmLeft, mbQuoteAm);
					if (am2Remove == mbQuoteAm) {
						node.remove();
					}
					else
						mbQuote.setAmount(mbQuoteAm - am2Remove);
					
					quoteAmLeft -= am2Remove;
				}
			}
		}
	}

	/**
	 * Matches the decrease against ticker events at the same price in list order, consuming each
	 * ticker's unused amount. Returns true once the whole decrease is covered. Amounts consumed
	 * are kept even when the result is false.
	 */
	private boolean isExplainedByDeal(float qPrice, int qAmDelta, Header<TickerEvent> tickers) {
		// remove tickers that are not valid anymore
		long currTime = MarketTimeManager.instance.getMarketTime();
		int matchingTickerAmount = 0;
		int absQuoteAmount = Math.abs(qAmDelta);
		for (Node<TickerEvent> node = tickers.next(); node.isNotHeader(); node = node.next()) {
			TickerEvent te =  node.value;
			// Events more than 1000 market-time units old are pruned in the same pass, whatever
			// their price.
			if (currTime - te.timestamp > 1000L)
				node.remove();
			else {
				Ticker ticker = te.ticker;
				if (ticker.getPrice() == qPrice) {
					int tickerAmountLeft = ticker.getAmount() - te.amountUsed;
					// Example: a decrease of 10 against tickers of 6 and 7 takes all 6 and removes
					// that event, then takes 4 of the second, sets its amountUsed to 4 and returns
					// true.
					int currTickerMatch = Math.min(absQuoteAmount - matchingTickerAmount, tickerAmountLeft);
					matchingTickerAmount += currTickerMatch;
					if (currTickerMatch == tickerAmountLeft)
						node.remove();
					else
						te.amountUsed += currTickerMatch;
					if (absQuoteAmount == matchingTickerAmount)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first order quote whose order has an equal user reference is removed; market quotes
	 * are skipped.
	 */
	public final void removeOrderQuote(Order order, Header<LiquidityQuote> simQuotes) {
		for (Node<LiquidityQuote> node = simQuotes.next(); node.isNotHeader(); node = node.next()) {
			if (node.value.isOrder()) {
				OrderBasedQuote orderQuote = (OrderBasedQuote)node.value;
				if (order.getUserReference().equals(orderQuote.order.getUserReference())) {
					node.remove();
					return;
				}
			}
		}
	}

	public boolean assimilateTicker() {
		return true;
	}
	
	/**
	 * Walks from the head while the ticker price reaches the quote, or over every quote when
	 * tickers deal at market. tickerAmLeft is spent only on market quotes. tickerAmLeft4Orders is
	 * spent on order quotes and also shrinks with each market amount taken, so market quotes
	 * queued ahead of an order reduce what that order can fill.
	 */
	public void assimilateMarketTicker(Ticker ticker, Header<LiquidityQuote> simQuotes, SimLightDealsGenerator dealsGenerator, SimLightSimulationBehaviorParams simParams, BidAsk side) {
        int tickerAmLeft = ticker.getAmount();
        int tickerAmLeft4Orders = ticker.getAmount();

        float tickerPrice = ticker.getPrice();
        
        // iterate on quotes the ticker can deal with (all quotes when ticker deals at MKT)
        for (Node<LiquidityQuote> node = simQuotes.next(); node.isNotHeader() &&
                (simParams.tickerDealsAtMKT || tickerCanMakeDeal(tickerPrice, node.value.getPrice()));) {
            // Orders never lower tickerAmLeft, so the walk continues past orders until market
            // quotes have absorbed the whole ticker.
            if (tickerAmLeft > 0) {
            	if (node.value.isOrder()) {
            		OrderBasedQuote obQuote = (OrderBasedQuote)node.value;
        			synchronized(obQuote.order.simExt) {
	                	int am2Remove = Math.min(tickerAmLeft4Orders, obQuote.getAmount());
	                	if (am2Remove > 0) {
	                		// produce deal and remove quote
	                		int dealAmount = dealsGenerator.generateDeal(obQuote.order, am2Remove, obQuote.getPrice(), ticker.aggSide); 
	                		if (dealAmount > 0)
	                			log.info("Generated deal on Market Ticker assimilation");
	                	}
	                	
	                	// The node goes only when the deal has left the quote at zero; a partly
	                	// filled order keeps its place.
	                	if (obQuote.getAmount() == 0)
		                	node.remove();
	                	
	                    tickerAmLeft4Orders -= am2Remove;
        			}
            	}
            	else {
	            	MarketBasedQuote mbQuote = (MarketBasedQuote)node.value;
	            	int mbQuoteAm = mbQuote.amount;
	                int am2Remove = Math.min(tickerAmLeft, mbQuoteAm);
	                if (am2Remove == mbQuoteAm)
	                	node.remove();
	                else
	                	mbQuote.setAmount(mbQuoteAm - am2Remove);
	    
	                tickerAmLeft -= am2Remove;
	                // Floored at zero because market quotes can take more than the order budget
	                // left. Example: a bid-side ticker of 10 and a market 6 at 101 leave 4 in both
	                // budgets; an order of 5 at 100 then fills 4, and the order budget ends at 0.
	                tickerAmLeft4Orders = Math.max(0, tickerAmLeft4Orders - am2Remove);
            	}
                
                node = node.next();
            }
            else if (simParams.isLiquidMarket) { 
                // traverse further - over all the orders - they will probable deal with the ticker                        
                // iterate over all the orders that deal with this ticker deal from opposite side
                while (node.isNotHeader() && node.value.isOrder() && tickerCanMakeDeal(tickerPrice, node.value.getPrice())) {
                	// In a liquid market with the ticker used up, each consecutive order quote the
                	// price still reaches is filled for its whole amount. The first market quote
                	// or out-of-range price ends the sweep.
                	OrderBasedQuote obQuote = (OrderBasedQuote)node.value;
        			synchronized(obQuote.order.simExt) {
	                	// produce deal and remove quote
	                	int dealAmount = dealsGenerator.generateDeal(obQuote.order, obQuote.getAmount(), obQuote.getPrice(), ticker.aggSide); 
	                	if (dealAmount > 0)
	                		log.info("Generated deal on Market Ticker assimilation with liquid market");
	
	                	if (obQuote.getAmount() == 0)
		                	node.remove();
	                	
	                    node = node.next();
        			}
                }
                break;
            }
            else
                break;
        } 		
	}

	/**
	 * True when a trade at tickerPrice reaches a quote at quotePrice: for a bid, the quote is at
	 * or above it; for an ask, at or below it.
	 */
	abstract boolean 		tickerCanMakeDeal(float tickerPrice, float quotePrice);

	public void handleQuoteGaps(NativeQuote[] newQuotes, Header<LiquidityQuote> simQuotes) {
		// find the deepest price that still has amount
		float visibilityRangePrice = 0;
		// Ends as the price of the last positive-amount entry in array order, or stays 0 when
		// there is none.
		for (NativeQuote tQuote : newQuotes) {
			if (tQuote.amount > 0) {
				visibilityRangePrice = tQuote.price;
			}
		}

		// With nothing visible, every market quote on this side is removed regardless of price.
		if (visibilityRangePrice == 0) {
			// no visible quotes - remove all market quotes from the orderbook
			for (Node<LiquidityQuote> node = simQuotes.next(); node.isNotHeader();) {
				if (!node.value.isOrder()) {
					node.remove();
				}
				node = node.next();
			}
		}
		else {
			// remove market quotes within the visible range whose price no longer appears
			for (Node<LiquidityQuote> node = simQuotes.next(); node.isNotHeader() && tickerCanMakeDeal(visibilityRangePrice, node.value.getPrice());) {
				// Only quotes from the head up to the visibility price are checked. A price counts
				// as present even if its native entry has zero amount. Example: bid quotes at 101,
				// 100 and 98 with visible 101 and 99 drop the 100 quote; the walk stops at 98.
				if (!node.value.isOrder() && !exists(node.value.getPrice(), newQuotes)) {
					node.remove();
				}
				node = node.next();
			}
		}
	}

	/**
	 * Exact float comparison, so only identical price values match.
	 */
	private static boolean exists(float price, NativeQuote[] nQuotes) {
		for (NativeQuote nQuote : nQuotes) {
			if (price == nQuote.price) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks oppositeQuotes from the head while this wrapper's crossing test holds for qPrice,
	 * dealing only against order quotes. Market quotes are stepped over and never reduce
	 * quoteAmLeft4Orders. Deals use the side opposite to the order's own buy/sell.
	 */
	public void tryToMakeBidAskDealsAgainstUs(float qPrice, int qAmDelta, Header<LiquidityQuote> oppositeQuotes, SimLightDealsGenerator dealsGenerator, boolean liquidMarket)
    {
        // iterate on the opposite side to see if it makes deals against us

        int quoteAmLeft4Orders = qAmDelta;

        for (Node<LiquidityQuote> node = oppositeQuotes.next(); node.isNotHeader() && tickerCanMakeDeal(qPrice, node.value.getPrice());)
        {
            if (quoteAmLeft4Orders > 0)
            {
                if (node.value.isOrder()) {

                	OrderBasedQuote obQuote = (OrderBasedQuote)node.value;
        			synchronized(obQuote.order.simExt) {
    	                	// bid-ask simulating order - take whole amount, even if it is more than aggressive one
    	                	int am2Remove = liquidMarket ? obQuote.getAmount() : Math.min(quoteAmLeft4Orders, obQuote.getAmount());
    	                	if (am2Remove > 0)
    		                	dealsGenerator.generateDeal(obQuote.order, am2Remove, obQuote.getPrice(), obQuote.order.getBuySell().getOpposite());
    	                	
    	                	if (obQuote.getAmount() == 0)
    		                	node.remove();
    	                	quoteAmLeft4Orders -= am2Remove;
        			}
                }

                node = node.next();
            }
            else if (liquidMarket) {
                // traverse further - over all the orders - they will probable deal with the ticker                        
                // iterate over all the orders that deal with this ticker deal from opposite side
                while (node.isNotHeader() && node.value.isOrder() && tickerCanMakeDeal(qPrice, node.value.getPrice())) {
                	
                	// The same liquid sweep as in assimilateMarketTicker: every consecutive
                	// crossing order is filled in full, and the first market quote stops it.
                	OrderBasedQuote obQuote = (OrderBasedQuote)node.value;
        			synchronized(obQuote.order.simExt) {
	                	// produce deal 
	                	int dealAmount = dealsGenerator.generateDeal(obQuote.order, obQuote.getAmount(), obQuote.getPrice(), obQuote.order.getBuySell().getOpposite()); 
	                	if (dealAmount > 0)
	                		log.info("Generated deal on Bid/Ask against us with liquid market");
	
		                // remove quote
	                	if (obQuote.getAmount() == 0)
		                	node.remove();
	                	
	                    node = node.next();
        			}
                }
                break;
            }
            else
                break;
        } 
    }

	/**
	 * Bid side in descending price order, with earlier quotes ahead within a level.
	 */
	static class BidWrapper extends BidAskWrapper {

		BidWrapper() {
			super("Bid");
		}

		@Override
		public boolean isVisibilityTag(float qPrice, NativeQuote[] quotes) {
			for (NativeQuote quote : quotes) {
			    if (quote.amount == 0 || quote.price <= qPrice)
			        return false;
			}
			return true;
		}

		@Override
		public void addQuoteInner(LiquidityQuote quote, Header<LiquidityQuote> simQuotes)  {
			// Stops at the first lower-priced node or the header, so the quote joins the back of
			// its level; order quotes at the same price count here too. Example: 100:5, 100:3,
			// 99:4 plus a new 100:2 gives amountBeforeQuote 8 and insertion before the 99 quote.
			Node<LiquidityQuote> node = simQuotes.next();
	        int amountBeforeQuote = 0;
			while (node.isNotHeader() && quote.getPrice() <= node.value.getPrice()) {
				if (quote.getPrice() == node.value.getPrice())
					amountBeforeQuote += node.value.getAmount();
				
				node = node.next();
			}
			
			quote.locationInLayerWhenQuoteWasPlaced = amountBeforeQuote;
			quote.originalAmount = quote.getAmount();
			node.addBefore(quote);
		}

		@Override
		public void addQuoteOnReappearance(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
			Node<LiquidityQuote> node = simQuotes.next();
	        int amountBeforeQuote = 0;
	        // Holds this level's order quotes while they are unlinked, so they can be put back
	        // behind the new quote.
	        Header<LiquidityQuote> orderQuotesToAddLast = new Header<LiquidityQuote>(); 
			while (node.isNotHeader() && quote.getPrice() <= node.value.getPrice()) {
	            // don't count order quotes - they are not affected by placement
				if (quote.getPrice() == node.value.getPrice()) {
					if (node.value.isOrder())  {
						// move order quote to be last
						orderQuotesToAddLast.addLast(node.value);
						node.remove();
					}
					else
						amountBeforeQuote += node.value.getAmount();
				}

				node = node.next();
			}
			
			quote.locationInLayerWhenQuoteWasPlaced = amountBeforeQuote;
			quote.originalAmount = quote.getAmount();

			node.addBefore(quote);
			
			// add last all order quotes of sample
			for (Node<LiquidityQuote> node1 = orderQuotesToAddLast.next(); node1.isNotHeader();) {
				// node still marks the first lower-priced position, so the order quotes land right
				// after the new quote in their original order.
				node.addBefore(node1.value);
				node1 = node1.next();
			}
		}

		@Override
		boolean tickerCanMakeDeal(float tickerPrice, float quotePrice) {
			return tickerPrice <= quotePrice;
		}
	}
	
	/**
	 * Ask side in ascending price order; the same walks apply with the comparisons reversed.
	 */
	static class AskWrapper extends BidAskWrapper {

		AskWrapper() {
			super("Ask");
		}
		
		@Override
		public boolean isVisibilityTag(float qPrice, NativeQuote[] quotes) {
		    for (NativeQuote quote : quotes) {
		        if (quote.amount == 0 || quote.price >= qPrice)
		            return false;
		    }
		    return true;
		}

		/**
		 * Walks past every quote priced at or below the new one, summing amounts at its own price,
		 * so the quote joins the back of its level.
		 */
		@Override
		public void addQuoteInner(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
			Node<LiquidityQuote> node = simQuotes.next();
			int amountBeforeQuote = 0;
			while (node.isNotHeader() && quote.getPrice() >= node.value.getPrice()) {
				if (quote.getPrice() == node.value.getPrice())
					amountBeforeQuote += node.value.getAmount();
				node = node.next();
			}
			quote.locationInLayerWhenQuoteWasPlaced = amountBeforeQuote;
	 
			quote.originalAmount = quote.getAmount();

			node.addBefore(quote);
		}

		@Override
		public void addQuoteOnReappearance(LiquidityQuote quote, Header<LiquidityQuote> simQuotes) {
			Node<LiquidityQuote> node = simQuotes.next();
	        int amountBeforeQuote = 0;
	        Header<LiquidityQuote> orderQuotesToAddLast = new Header<LiquidityQuote>(); 
			// Same level rearrangement as the Bid version, walking over equal and lower prices.
			while (node.isNotHeader() && quote.getPrice() >= node.value.getPrice()) {
	            // don't count order quotes - they are not affected by reappearance
				if (quote.getPrice() == node.value.getPrice())
					if (node.value.isOrder())  {
						// move order quote to be last
						orderQuotesToAddLast.addLast(node.value);
						node.remove();
					}
					else
						amountBeforeQuote += node.value.getAmount();
				node = node.next();
			}
			
			quote.locationInLayerWhenQuoteWasPlaced = amountBeforeQuote;
			quote.originalAmount = quote.getAmount();

			node.addBefore(quote);
			
			// add last all order quotes of sample
			for (Node<LiquidityQuote> node1 = orderQuotesToAddLast.next(); node1.isNotHeader();) {
				node.addBefore(node1.value);
				node1 = node1.next();
			}
		}

		@Override
		boolean tickerCanMakeDeal(float tickerPrice, float quotePrice) {
			return tickerPrice >= quotePrice;
		}	
	}
}
