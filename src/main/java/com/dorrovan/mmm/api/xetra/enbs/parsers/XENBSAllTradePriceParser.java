/*
 * Turns AllTradePrice messages into tickers. For a known stock whose snapshot has arrived, each
 * LastTrdPrc entry updates the stock's last deal price and volume. It then builds a ticker classed
 * Up, Down or Unchanged against the previous price, stamped with the current market time. When
 * enabled, the ticker is first merged into the order book: the side is chosen by comparing its
 * price with the best ask and bid, raw bid/ask listeners are notified, and the top quotes are
 * refreshed from the full book. Finally the ticker goes to the ticker listeners.
 */
package com.dorrovan.mmm.api.xetra.enbs.parsers;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers.ENBSBidAskWrapper;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerSettings;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageFields;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTradableExt;
import com.dorrovan.mmm.api.xetra.enbs.util.entries.XENBSEntryType;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.TickerType;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class XENBSAllTradePriceParser implements XENBSMessageParser {
	
	private final MarketsManager marketsManager;
	
	private final TickerChangeListeners tickerListeners;
	
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	
	
	public XENBSAllTradePriceParser(MarketsManager marketsManager, TickerChangeListeners tickerListeners, RawBidAskChangeListeners rawBidAskChangeListeners) {
		super();
		this.marketsManager = marketsManager;
		this.tickerListeners = tickerListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
	}

	
	@Override
	public void parse(Message message) {
		String msgTemplateName = message.getTemplate().getName();

		if (XENBSMessageTemplate.AllTradePrice.name().equals(msgTemplateName)) {
			parseTradeInformation(message);
		}
	}

	

	////////////////////////////
	// Trade Information ///////
	////////////////////////////
	
	private void parseTradeInformation(Message message) {
		String isixStr = message.getString(XENBSMessageFields.isix.name()); // this can be null. not interested in those tradables probably. 
		Stock tradable = marketsManager.getStockMarket().getById(isixStr);

		if (tradable == null) return; // ignore those tradables, we don't have stocks for them in our system.
		
		XENBSTradableExt ext = (XENBSTradableExt) tradable.ext;
		// Trades that arrive before the stock's snapshot are dropped.
		if (!ext.snapshotReceived) return;
		
		
		message.getString(XENBSMessageFields.gapIndicator.name());

		// the number of entries is taken from the sequence length
		SequenceValue atpSeq = message.getSequence(XENBSMessageFields.EntriesAtp.name());
		int atpSeqLen = atpSeq.getLength();
		
		for (int i=0; i<atpSeqLen; ++i) {
			GroupValue gv = atpSeq.get(i);
			
			// The entry type arrives as text and is parsed to an int before translation.
			int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			
			if (enbsEntryType == XENBSEntryType.LastTrdPrc) {
				// Price is narrowed to float to match the tradable's stored prices.
				float entryPrice = (float) gv.getDouble(XENBSMessageFields.entryPrc.name());
				int entryAmount = gv.getInt(XENBSMessageFields.entryQty.name());
				
				float lastDealPrice = tradable.getLastDealPrice();
				
				// Classified against the price before it is overwritten. For example, last 10.50
				// and new 10.55 gives Up; equal prices give Unchanged.
				TickerType tickerType = entryPrice > lastDealPrice ? TickerType.Up
										: entryPrice < lastDealPrice ? TickerType.Down : TickerType.Unchanged;

				// Overwritten only after classification, otherwise every ticker would compare
				// equal.
				tradable.setLastDealPrice(entryPrice);
				tradable.setLastDealVolume(entryAmount);

				Ticker ticker = new Ticker(0, tradable, entryPrice, entryAmount, MarketTimeManager.instance.getMarketTime());
				ticker.type = tickerType;
				
				// Merging runs before the listeners, so they see aggSide and the assimilated flag
				// already set.
				if (FeedHandlerSettings.assimilateTickersInQuotes) assimilateTickerInQuotes(tradable, ticker);
				
				tickerListeners.tickerChanged(ticker);
			}			
		}
	}
	
	
	private void assimilateTickerInQuotes(Tradable tradable, Ticker ticker) {
		float tickerPrice = ticker.getPrice();
		
		// Ask is tested first. With bid 10.0 and ask 10.1, a trade at 10.1 counts as buy on the
		// asks and 10.0 as sell on the bids. A price strictly between them leaves the book and
		// ticker untouched.
		if (tickerPrice >= tradable.getAsk()) {
			ticker.aggSide = BuySell.buy;
			ticker.assimilated = true;

			ENBSBidAskWrapper.askWrapper.assimilateTicker(tradable.getAsks().auxFullBook, ticker);
			dispatchRawEventAndReflectChanges(tradable, new BarakTimestamp(ticker.getTimeInMillis()), tradable.getAsks(), ENBSBidAskWrapper.askWrapper, true);

		} else if (tickerPrice <= tradable.getBid()) {
			ticker.aggSide = BuySell.sell;
			ticker.assimilated = true;

			ENBSBidAskWrapper.bidWrapper.assimilateTicker(tradable.getBids().auxFullBook, ticker);
			dispatchRawEventAndReflectChanges(tradable, new BarakTimestamp(ticker.getTimeInMillis()), tradable.getBids(), ENBSBidAskWrapper.bidWrapper, true);
		}
	}

	/**
	 * The copy is filled from the full book only when raw listeners exist. nQuotes is refreshed
	 * only by the last call, so during dispatch it still holds its earlier values.
	 */
	private void dispatchRawEventAndReflectChanges(Tradable tradable, BarakTimestamp timestamp, Quotes quotes,
			ENBSBidAskWrapper bidAskWrapper, boolean tickerDriven) {
		
		if (!rawBidAskChangeListeners.isEmpty()) {
			// deep copy (snapshot) of what we have currently (pre-change)
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp, quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven);
		}
		
		quotes.reflectFullBookToNQuotes();
	}
}
