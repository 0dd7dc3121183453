/*
 * Receives Scorpion data stream messages as the market-data listener and applies them to the
 * matching tradable from the markets manager. Ask and bid updates overwrite price and amount. A
 * last-trade update sets volume and last deal price and sends a Ticker to the ticker listeners. If
 * the ask or the bid changed, one tradable-change event names the sides. Messages with a general
 * error code, or for a security id the markets manager doesn't return, change nothing, and an
 * exception during handling is logged and dropped.
 */
package com.dorrovan.mmm.api.scorpion.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.listener.ST_APIClientMarketDataListener;
import ivory.Scorpion2API.shared.message.ST_APIMarketDataMessage;
import ivory.Scorpion2API.shared.message.datafeed.PriceUpdate;
import ivory.Scorpion2API.shared.message.datafeed.SymbolDataStreamResponseMessage;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Turns Scorpion data stream messages into tradable and ticker changes
 */
public class ScorpionTickerAndTCChangedProcessor implements ST_APIClientMarketDataListener {
	
	 protected static final Logger log = Logger.getLogger(ScorpionTickerAndTCChangedProcessor.class);

	 private final MarketsManager marketsManager;
	 private final TradableChangeListeners tcListeners;
	 private final TickerChangeListeners tickerListeners;
	/**
	 * Ticker ids start at 0 and count down, so the first ticker is 0, the next -1 and then -2; all
	 * tradables share this one atomic counter.
	 */
	private AtomicInteger tradeId = new AtomicInteger(0);

	 public ScorpionTickerAndTCChangedProcessor(MarketsManager marketsManager, TradableChangeListeners tcListeners, TickerChangeListeners tickerListeners){
		 this.marketsManager = marketsManager;
		 this.tcListeners = tcListeners;
		 this.tickerListeners = tickerListeners;
	 }

	 @Override
	 public void gotDatafeedResponse(ST_APIMarketDataMessage apiMarketDataMessage) {
		 // getErrorByCode returning null means the code is not a general error, and only then is
		 // the message handled.
		 ST_API_Consts.EGeneralError error = ST_API_Consts.EGeneralError.getErrorByCode(apiMarketDataMessage.getErrorCode());
		 if(error != null){
			 log.error("requestSymbolFundamentalsSync error: " + apiMarketDataMessage.getErrorCode() + "=" + error.getMessage());
			 return;
		 }
		 try {
			 // The message is cast to a stream response; if it is another type, the cast throws
			 // and the catch block logs it.
			 SymbolDataStreamResponseMessage streamResponseMessage = (SymbolDataStreamResponseMessage) (Object) apiMarketDataMessage;
			 String tradableId = apiMarketDataMessage.getSecurityID();
			 Tradable tradable = marketsManager.getTradable(tradableId);
			 if(tradable != null){
				 boolean askChanged = false;
				 PriceUpdate updateAsk =((SymbolDataStreamResponseMessage) (Object) apiMarketDataMessage).getUpdateAsk();
				 if (updateAsk != null) {
					 askChanged = true;
					 double askPrice = updateAsk.getPrice();
					 double askAmount = updateAsk.getQtty();
					 // Price and quantity arrive as doubles and are narrowed: a quantity of 10.9
					 // becomes 10, and the price is rounded to float precision.
					 tradable.setAsk((float) askPrice);
					 tradable.setAskAmount((int) askAmount);
				 }

				 boolean bidChanged = false;
				 PriceUpdate updateBid =((SymbolDataStreamResponseMessage) (Object) apiMarketDataMessage).getUpdateBid();
				 if (updateBid != null) {
					 bidChanged = true;
					 double bidPrice = updateBid.getPrice();
					 double bidAmount = updateBid.getQtty();
					 tradable.setBid((float) bidPrice);
					 tradable.setBidAmount((int) bidAmount);
				 }

				 PriceUpdate updateLast = ((SymbolDataStreamResponseMessage) (Object) apiMarketDataMessage).getUpdateLast();
				 if (updateLast != null) {
					 // The message's total volume is stored only when a last-trade update is
					 // present; tradeVolume is the quantity of that one trade.
					 double volume = streamResponseMessage.getVolume();
					 tradable.setVolume((long)volume);
					 double lastPrice = updateLast.getPrice();
					 double tradeVolume = updateLast.getQtty();
					 tradable.setLastDealPrice((float) lastPrice);
					 Ticker ticker = new Ticker(tradeId.getAndDecrement(), tradable, (float) lastPrice, (int)tradeVolume , BarakTimestamp.now().millis);
					 tickerListeners.tickerChanged(ticker);
				 }

				 // For example, updating both ask and bid gives both, updating only the bid gives
				 // bid, and updating neither gives none, so no event is sent even if a ticker went
				 // out.
				 BidAskChange bidAskChange = askChanged && bidChanged ? BidAskChange.both : askChanged ? BidAskChange.ask : bidChanged ? BidAskChange.bid : BidAskChange.none;
				 if (!BidAskChange.none.equals(bidAskChange)) {
					 // The event gets its own new timestamp, separate from the one taken for the
					 // ticker.
					 tcListeners.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
				 }
			 }
		 } catch (Exception e) {
			 log.error(e);
		 }
	 }
 }
