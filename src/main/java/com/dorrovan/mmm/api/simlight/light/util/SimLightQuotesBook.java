/*
 * Keeps a simulated bid and ask book for one tradable, where each side mixes market liquidity
 * quotes with quotes that stand for our own resting orders, and produces simulated fills from it.
 * Raw market quote changes arrive through bidChanged and askChanged, which feed one shared routine
 * with the wrapper and lists for the side. Trades arrive through tickerChanged, our orders enter
 * on orderApproved and leave on orderDeleted, and the closing auction fills them through
 * executeTradesOnBasketAuctionClose. The two sides and the two ticker queues are the shared state,
 * and clear empties all four. Market events are ignored unless they concern this book's tradable
 * while it is in the Normal phase.
 */
package com.dorrovan.mmm.api.simlight.light.util;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableSimExt;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.simlight.light.orders.OrderDeletedNotification;
import com.dorrovan.mmm.api.simlight.oms.SimLightDealsGenerator;
import com.dorrovan.mmm.api.simlight.oms.SimLightOMS;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.liquidity.analysis.model.LiquidityQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.OrderBasedQuote;
import com.dorrovan.mmm.utils.liquidity.analysis.model.TickerEvent;

import org.apache.log4j.Logger;

public class SimLightQuotesBook implements RawBidAskChangeListener, TickerChangeListener, OrderChangeListener, TradableSimExt {

	private static final Logger log = Logger.getLogger(SimLightQuotesBook.class);
	
	/**
	 * Cached id of the tradable; every market callback compares the event's tradable against it,
	 * so the book reacts only to its own instrument.
	 */
	private final String tradableId;
	private final Tradable tradable;
	private final SimLightSimulationBehaviorParams simParams;
	/**
	 * Ticker events whose price exists on the live side, appended in arrival order by
	 * tickerChanged; removeMarketQuote receives the queue for its side.
	 */
	private final Header<TickerEvent> askTickers = new Header<TickerEvent>();
	private final Header<TickerEvent> bidTickers = new Header<TickerEvent>();
	
	/**
	 * Each node is either a market liquidity quote or an OrderBasedQuote for one of our orders;
	 * isValid ignores the latter when comparing with the exchange.
	 */
	public final Header<LiquidityQuote> ask = new Header<LiquidityQuote>();
	public final Header<LiquidityQuote> bid = new Header<LiquidityQuote>();
	
	private final SimLightDealsGenerator simLightDealsGenerator;
	private final SimLightOMS oms;
	
	public Integer proRataPower = null;
	
	public SimLightQuotesBook(Tradable tradable, SimLightSimulationBehaviorParams simParams, SimLightDealsGenerator simLightDealsGenerator, SimLightOMS oms) {
		this.simLightDealsGenerator = simLightDealsGenerator;
		this.oms = oms;
		this.tradableId = tradable.getId();
		this.tradable=tradable;
		this.simParams= simParams;
	}

	@Override
	public void bidChanged(Tradable tradable, BarakTimestamp timestamp, QuoteAction qAction, int layer, float price, int amountDelta,
			int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
		// The bid side is passed as its own side and the ask side as the opposite, so a new market
		// bid gives the ask wrapper the chance to make deals against our ask-side quotes.
		this.bidAskChanged(tradable, qAction, price, amountDelta, tickerDriven, oldQuotes,newQuotes, BidAskWrapper.bidWrapper, BidAskWrapper.askWrapper, bid, ask, bidTickers);
	}
	
	@Override
	public void askChanged(Tradable tradable, BarakTimestamp timestamp, QuoteAction qAction, int layer, float price, int amountDelta,
			int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
		// Mirror of the bid call: a new market ask is checked against our bid-side quotes.
		this.bidAskChanged(tradable, qAction, price, amountDelta, tickerDriven, oldQuotes,newQuotes, BidAskWrapper.askWrapper, BidAskWrapper.bidWrapper, ask, bid, askTickers);
	}

	@Override
	public void bidChanged(Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
		// not used
	}
	
	@Override
	public void askChanged(Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
		// not used
	}

	private void bidAskChanged(Tradable tradable, QuoteAction qAction, float price, int amountDelta, 
			boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, 
			BidAskWrapper baWrapper, BidAskWrapper oppositeBAWrapper, 
			Header<LiquidityQuote> simQuotes, Header<LiquidityQuote> oppositeQuotes, 
			Header<TickerEvent> tickers)
	{
		// Events for another tradable, or outside the Normal phase, leave the book untouched.
		if (!tradableId.equals(tradable.getId()) || tradable.getTradingPhase() != TradingPhase.Normal) {
			return;
		}
		// Quote changes caused by a trade are left to the ticker path in tickerChanged.
		if(tickerDriven) {
			return;
		}
		switch(qAction) {
		case Add : 
			// An Add at a price that is a visibility tag in the old quotes counts as a level
			// re-appearing, not as new liquidity; it makes no deals against us, and its gaps are
			// handled after the add.
			boolean reAppearance = baWrapper.isVisibilityTag(price, oldQuotes);
			if (simParams.dealsBidAskAgainstUs && !reAppearance && (!tradable.isStock() || !tradable.isFuture() || TradingPhase.Normal.equals(tradable.getTradingPhase())) ) {
				oppositeBAWrapper.tryToMakeBidAskDealsAgainstUs(price, amountDelta, oppositeQuotes, this.simLightDealsGenerator, simParams.isLiquidMarket );
			}
			// Deals are tried before the new quote joins its own side.
			baWrapper.addMarketQuote(price, amountDelta, reAppearance, simQuotes, simParams.isSimOnReappearanceAssumeLast);
			if (reAppearance) {
				baWrapper.handleQuoteGaps(newQuotes, simQuotes);
			}
			break;
		case Remove : 
			// For Remove the tag is looked up in the new quotes, marking a level that only left
			// view; the side's ticker queue is passed along.
			boolean disAppearance = baWrapper.isVisibilityTag(price, newQuotes);
			baWrapper.removeMarketQuote(price, amountDelta, disAppearance, simQuotes, tickers); 
			break;
		// Change actions only adjust the amount at a level and are never treated as an appearance
		// or a disappearance.
		case ChangeAdd : baWrapper.addMarketQuote(price, amountDelta, false, simQuotes, simParams.isSimOnReappearanceAssumeLast); break;
		case ChangeRemove : baWrapper.removeMarketQuote(price, amountDelta, false, simQuotes, tickers); break;
		default:
		}
		// After any change, every one of our orders on both sides is rechecked, because a moved
		// best bid or ask can leave an order strictly inside the spread.
		if (simParams.isFillOnOpenSpread) {
			for (Node<LiquidityQuote> node = oppositeQuotes.next(); node.isNotHeader(); node = node.next()) {
				if (node.value.isOrder()) {
					OrderBasedQuote obQuote = (OrderBasedQuote) node.value;
					this.checkFillOnOpenSpread(obQuote.order);
				}
			}
			for (Node<LiquidityQuote> node = simQuotes.next(); node.isNotHeader(); node = node.next()) {
				if (node.value.isOrder()) {
					OrderBasedQuote obQuote = (OrderBasedQuote) node.value;
					this.checkFillOnOpenSpread(obQuote.order);
				}
			}
		}
	}

	@Override
	public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
		Tradable tradable = ticker.getTradable();
		if (!tradableId.equals(tradable.getId()) || tradable.getTradingPhase() != TradingPhase.Normal) {
			return;
		}
		
		float tickerPrice = ticker.getPrice();
				
		// A new ticker is queued on each side whose live book has a level at the trade price; a
		// price present on both sides is queued on both.
		if (!ticker.assimilated && BidAskWrapper.bidWrapper.assimilateTicker()) {
			if (this.tradable.getBids().exists(tickerPrice)) {
				TickerEvent te = new TickerEvent(ticker);
				bidTickers.addLast(te);
			}
			if (this.tradable.getAsks().exists(tickerPrice)) {
				TickerEvent te = new TickerEvent(ticker);
				askTickers.addLast(te);
			}
		}
		
		// A buy aggressor, or a price at or above the best ask, consumes ask liquidity; otherwise
		// a sell aggressor or a price at or below the best bid hits the bid. A ticker strictly
		// inside the spread with no aggressor side touches neither side.
		if (ticker.aggSide == BuySell.buy || tickerPrice >= this.tradable.getAsk()) {
			BidAskWrapper.askWrapper.assimilateMarketTicker(ticker, ask, simLightDealsGenerator, simParams, BidAsk.ask);
		}
		else if (ticker.aggSide == BuySell.sell || tickerPrice <= this.tradable.getBid()) {
			BidAskWrapper.bidWrapper.assimilateMarketTicker(ticker, bid, simLightDealsGenerator, simParams, BidAsk.bid);
		}
	}

	@Override
	public void orderApproved(Order order) {
		// Immediate matching of a new order against the live market; it runs only when enabled,
		// and only for instruments that are neither stock nor future, or for any instrument in the
		// Normal phase.
		if (simParams.dealsUsAgainstBidAsk && (!order.getTradable().isStock() && !order.getTradable().isFuture() || TradingPhase.Normal.equals(order.getTradable().getTradingPhase())) ) {
			Tradable tradable = order.getTradable();
			BuySell orderAction = order.getBuySell();
			float orderPrice = order.getPrice();
			int dealsCounter = 0;
			// Walks every depth layer. A buy at 100.5 against asks 100, 100.5 and 101 deals at
			// layers 0 and 1 but not at 101. In a liquid market each deal is offered the whole
			// order amount instead of the layer's amount.
			for (int layer = 0; layer < tradable.getMarketDepth(); layer++)
			{
				if(orderAction.isBuy()){
					if(tradable.hasAsk(layer) && orderPrice >=tradable.getAsk(layer)){
						int dealAmount = simLightDealsGenerator.generateDeal(order,
								simParams.isLiquidMarket ? order.getAmount() : tradable.getAskAmount(layer),
								tradable.getAsk(layer), orderAction);
						if (dealAmount > 0)
							log.info("Generated deal on OrderApproved for order " + order.getUserReference());
						dealsCounter++;
					}
				}
				else if(tradable.hasBid(layer) && orderPrice <=tradable.getBid(layer)){
					int dealAmount = simLightDealsGenerator.generateDeal(order,
							simParams.isLiquidMarket ? order.getAmount() : tradable.getBidAmount(layer),
							tradable.getBid(layer), orderAction);
					if (dealAmount > 0)
						log.info("Generated deal on OrderApproved for order " + order.getUserReference());
					dealsCounter++;
				}
			}
			
			if(simParams.isFillOnOpenSpread) {
				this.checkFillOnOpenSpread(order);
			}
		}
		// The remaining unfilled amount either rests in the book or, for IOC and FOK, is
		// cancelled.
		if (order.simExt.amount > 0) {
			if (!order.getExecutionType().equals(ExecutionType.IOC) && !order.getExecutionType().equals(ExecutionType.FOK)) {
				if (order.getBuySell().isBuy())
					BidAskWrapper.bidWrapper.addQuoteInner(new OrderBasedQuote(order), bid);
				else 
					BidAskWrapper.askWrapper.addQuoteInner(new OrderBasedQuote(order), ask);
			} else {
				// The cancel carries the leftover amount and the fill totals so far, with status
				// Canceled.
				Order delOrder = new Order(order.getId(), order.getTradable(), System.currentTimeMillis(), order.simExt.amount, order.getPrice(), OrderStatus.Canceled,
						order.getBuySell(),order.getAccount(),order.getExecutionType(),order.getUserReference(),order.getOrderType(),order.getOriginalAmount(),order.simExt.fillAmount,order.simExt.averageFillPrice);
				// The first OMS account is used, and delivery is delayed by the configured PFD
				// latency.
				OMSAccount omsAccount = oms.getAccounts().iterator().next();
				log.info("Generated deal from order approved - IOC FOK");
				oms.getConnector().dispatch(new OrderDeletedNotification(oms, omsAccount, order, delOrder), 
						oms.getSimParams().pfdLatencyMicros);
			}
		}
	}

	// fills an order resting strictly inside the spread
	protected void checkFillOnOpenSpread(Order order) {
		Tradable tradable = order.getTradable();
		float orderPrice = order.getPrice();
		if (order.simExt.amount > 0 && tradable.hasBid() && tradable.hasAsk() && 
				tradable.getBid() < orderPrice && orderPrice < tradable.getAsk()) 
		{
			// With exactly two steps the only price strictly inside the spread is the mid, so the
			// order fills in full at its own price. For example, with bid 10.0, ask 10.2 and step
			// 0.1, an order at 10.1 fills.
			int spreadInSteps = tradable.getSpreadInSteps();
			if (spreadInSteps == 2) 
			{
				int dealAmount = this.simLightDealsGenerator.generateDeal(order, order.simExt.amount, orderPrice, order.getBuySell().getOpposite());
				if (dealAmount > 0)
					log.info("Generated deal on open spread of 2 steps");
			} 
			else if (spreadInSteps > 2 && (orderPrice - tradable.getMid()) * order.getBuySell().getMult() >= 0) 
			{
				// For wider spreads only an order at or past the mid toward the far side fills: a
				// buy at or above the mid, a sell at or below it. With bid 10.0 and ask 10.4, a
				// buy at 10.2 fills and a buy at 10.1 does not.
				int dealAmount = this.simLightDealsGenerator.generateDeal(order, order.simExt.amount, orderPrice, order.getBuySell().getOpposite());
				if (dealAmount > 0)
					log.info("Generated deal on open spread larger than 2 steps");
			}
		}
	}

	@Override
	public void orderModified(Order order) {
	}

	@Override
	public void orderDeleted(Order order) {
		// The quote is removed from the side that the order's direction selects.
		if (order.getBuySell().isBuy())
			BidAskWrapper.bidWrapper.removeOrderQuote(order, bid);
		else
			BidAskWrapper.askWrapper.removeOrderQuote(order, ask);
	}

	@Override
	public void orderCancledFailure(Order order) {
	}

	/**
	 * The closing auction: every resting order of ours that the closing price reaches (a buy at or
	 * above it, a sell at or below it) is filled at the closing price and leaves the book. Nothing
	 * happens without a closing price.
	 */
	public void executeTradesOnBasketAuctionClose(float closingPrice) {
		if (closingPrice <= 0) {
			return;
		}
		executeOrdersAtPrice(bid, closingPrice, BuySell.buy);
		executeOrdersAtPrice(ask, closingPrice, BuySell.sell);
	}

	/**
	 * A buy fills when its price is at or above the given price, a sell when at or below. The
	 * order's simExt lock is held across the deal and the zero check; a partly filled quote stays
	 * in the book.
	 */
	private void executeOrdersAtPrice(Header<LiquidityQuote> quotes, float price, BuySell side) {
		for (Node<LiquidityQuote> node = quotes.next(); node.isNotHeader(); node = node.next()) {
			if (node.value.isOrder() && (node.value.getPrice() - price) * side.getMult() >= 0) {
				OrderBasedQuote obQuote = (OrderBasedQuote) node.value;
				synchronized (obQuote.order.simExt) {
					if (simLightDealsGenerator.generateDeal(obQuote.order, obQuote.getAmount(), price) > 0)
						log.info("Generated deal on closing auction for order " + obQuote.order.getUserReference());
					if (obQuote.getAmount() == 0)
						node.remove();
				}
			}
		}
	}

	/**
	 * Empties both sides and both ticker queues.
	 */
	public void clear() {
		bid.clear();
		ask.clear();
		askTickers.clear();
		bidTickers.clear();
	}
	
	/**
	 * Diagnostic only: when a side's price or amount changed during the Normal phase, that side's
	 * market quotes are compared with the exchange's and a mismatch is just logged.
	 */
	public void compareSimulationBookToRealOne(Stock stock,BidAskChange bidAskChange) {
		if (stock.getTradingPhase() == TradingPhase.Normal) {
			if(bidAskChange.bidChanged() || bidAskChange.bidAmountChanged()) {
				boolean isValid = isValid(stock, stock.getBids().nQuotes, this.bid, -1);
				if (!isValid) {
					log.error("Bid not consistent!");
				}
			}
			if(bidAskChange.askChanged() || bidAskChange.askAmountChanged()) {
				boolean isValid = isValid(stock, stock.getAsks().nQuotes, this.ask, +1);
				if (!isValid) {
					log.error("Ask not consistent!");
				}
			}
		}
	}
	
	/**
	 * bidAskMult is -1 for bids (prices descend) and +1 for asks. The exchange levels are expanded
	 * into a continuous price ladder, and each rung must equal the summed amount of the book's
	 * market quotes at exactly that price.
	 */
	private static boolean isValid(Stock stock, NativeQuote[] tradableQuotes, Header<LiquidityQuote> simQuotes, int bidAskMult) {
		boolean limitedRange = false;
		Header<NativeQuote> tQuotesExtended = new Header<NativeQuote>();
		NativeQuote lastTQuote = null;
		for (NativeQuote tQuote : tradableQuotes) {
			// A zero-amount level ends the known levels; no later level is compared.
			if (tQuote.amount == 0) {
				limitedRange = true;
				break;
			}
			tQuotesExtended.addLast(tQuote);
			// Each step size is looked up just past the current price in the walk direction, and
			// filling stops half a step short of the next real level to absorb float error. With
			// asks 100.0 and 100.3 and step 0.1, empty rungs are added at 100.1 and 100.2.
			if (lastTQuote != null) {
				// fill the price gaps between consecutive quotes with empty quotes
				for (float fillQuotePrice = lastTQuote.price + (float)bidAskMult * (float)stock.getStep(lastTQuote.price + bidAskMult * 0.001f);
						(tQuote.price - fillQuotePrice) * bidAskMult > 0.5f * (float)stock.getStep(fillQuotePrice + bidAskMult * 0.001f); 
						fillQuotePrice += (float)bidAskMult * (float)stock.getStep(fillQuotePrice + bidAskMult * 0.001f)) {
						tQuotesExtended.addLast(new NativeQuote(0, fillQuotePrice));
				}
			}
			lastTQuote = tQuote;
		}
		for(Node<NativeQuote> iNode = tQuotesExtended.next(); iNode.isNotHeader(); iNode = iNode.next()) {
			NativeQuote tQuote = iNode.value;
			int amAtQuote = 0;
			for(Node<LiquidityQuote> jNode = simQuotes.next(); jNode.isNotHeader(); jNode = jNode.next()) {
				if (jNode.value.isOrder()) {
					// skip
				} else {
					// Exact float equality; book quotes priced off every rung are never compared.
					if (tQuote.price == jNode.value.getPrice()) {
						amAtQuote += jNode.value.getAmount(); 
					}
				}
			}
			// An empty rung requires zero market amount in the book at that price.
			if (amAtQuote != tQuote.amount) {
				return false;
			}
		}
		return true;
	}

}
