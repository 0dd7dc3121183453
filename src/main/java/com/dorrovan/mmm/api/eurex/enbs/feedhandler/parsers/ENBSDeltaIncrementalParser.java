/*
 * Applies incremental order-book deltas and trade reports from a FAST feed to tradables. parse
 * routes each message by template name, and both handlers first resolve the tradable through
 * ENBSParsersUtil and drop the message until that tradable's ext marks a snapshot as received.
 * Book deltas edit the auxFullBook linked list through the bid or ask wrapper, then copy it into
 * nQuotes and notify listeners. Trades update the last-deal fields, build a Ticker and, when the
 * setting is on, subtract it from one side of the book before ticker listeners are called.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageFields;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTradableExt;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.entries.ENBSEntryType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.entries.ENBSEntryUpdateAction;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.trades.ENBSTradeAggSide;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.trades.ENBSTradeIndType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.trades.ENBSTradeType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerSettings;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.TickerType;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class ENBSDeltaIncrementalParser implements FASTMessageParser {
	private final MarketsManager marketsManager;
	
	private final TradableChangeListeners tcListeners;
	private final TickerChangeListeners tickerListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	
	public ENBSDeltaIncrementalParser(MarketsManager marketsManager, TradableChangeListeners tcListeners, TickerChangeListeners tickerlisteners, RawBidAskChangeListeners rawBidAskChangeListeners) {
		this.marketsManager = marketsManager;
		
		this.tcListeners = tcListeners;
		this.tickerListeners = tickerlisteners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
	}
	
	@Override
	public void parse(Message message) {
		String msgTemplateName = message.getTemplate().getName();
		
		// Messages whose template matches neither name are ignored without any effect.
		if (ENBSMessageTemplate.OrderBookDeltaInformation.name().equals(msgTemplateName)) {
			parseOrderBookDeltaInformation(message);
		} else if (ENBSMessageTemplate.TradeInformation.name().equals(msgTemplateName)) {
			parseTradeInformation(message);
		}
	}
	
	private void parseOrderBookDeltaInformation(Message message) {
		Tradable tradable = ENBSParsersUtil.extractTradableFromSingleLegMsg(message, marketsManager);
		if (tradable == null) {
			//Didnt find tradable
			return;
		}
		
		ENBSTradableExt ext = (ENBSTradableExt)tradable.ext;
		if (!ext.snapshotReceived) {
			//Didnt receive first snapshot yet.
			return;
		}
		
		SequenceValue seq = message.getSequence(ENBSMessageFields.entries.name());
		int length = seq.getLength();
		for (int i = 0; i < length; i++) {
			GroupValue gv = seq.get(i);//Multiple changes might be present in the delta msg
			ENBSEntryUpdateAction enbsEntryUpdateAction = ENBSEntryUpdateAction.translate(
					gv.getString(ENBSMessageFields.updateAction.name()).charAt(0)
					);
			
			int entryTypeInt = TypeFormat.parseInt(gv.getString(ENBSMessageFields.entryType.name()));
			ENBSEntryType enbsEntryType = ENBSEntryType.translate(entryTypeInt);
			
			// Entries whose action or type code translates to null are skipped; entry types other
			// than Bid and Ask pass this check but are then ignored below, after their price and
			// quantity have been read.
			if (enbsEntryUpdateAction == null || enbsEntryType == null) {
				continue;
			}
			
			float entryPrice = (float)gv.getDouble(ENBSMessageFields.entryPrc.name());
			int entryAmount = gv.getInt(ENBSMessageFields.entryQty.name());
			
			//handle
			if (enbsEntryType == ENBSEntryType.Ask
					|| enbsEntryType == ENBSEntryType.Bid) {
				final int entryLevel = gv.getInt(ENBSMessageFields.entryPrcLvl.name());
				
				//Price levels are 1-based; level 0 is ignored
				if (entryLevel > 0) {
					// Example: feed level 1 becomes index 0, the first node of the list, so
					// DeleteFrom at level 1 keeps the top quote and drops everything after it.
					final int actualEntryLevel = entryLevel - 1;
					
					if (enbsEntryType == ENBSEntryType.Ask) {
						handleChange(tradable, tradable.getAsks(), tradable.getBids(), ENBSBidAskWrapper.askWrapper, ENBSBidAskWrapper.bidWrapper, enbsEntryUpdateAction, actualEntryLevel, entryAmount, entryPrice);
						// Fires once per entry, after handleChange has already reflected and
						// dispatched both affected books.
						this.tcListeners.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
					} else {
						handleChange(tradable, tradable.getBids(), tradable.getAsks(), ENBSBidAskWrapper.bidWrapper, ENBSBidAskWrapper.askWrapper, enbsEntryUpdateAction, actualEntryLevel, entryAmount, entryPrice);
						this.tcListeners.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
					}
				}
			}
		}
	}
	
	/**
	 * Change and New behave the same: addOrUpdateQuote finds the level by price, not by
	 * entryLevel, and also removes crossing quotes from the opposite book, returning true when the
	 * opposite top was crossed. Delete also matches by price; only DeleteFrom and DeleteThrough
	 * use the level index.
	 */
	private void handleChange(Tradable tradable, Quotes quotes, Quotes oppositeQuotes, ENBSBidAskWrapper bidAskWrapper, ENBSBidAskWrapper oppositeBidAskWrapper, ENBSEntryUpdateAction enbsEntryUpdateAction, int entryLevel, final int entryAmount, final float entryPrice) {
		CHeader<NativeQuote> fullBook = quotes.auxFullBook;
		CHeader<NativeQuote> oppositeFullBook = oppositeQuotes.auxFullBook;
		boolean oppositeChanged = false;
		
		//handle according to update action
		switch (enbsEntryUpdateAction) {
		case Change:
			oppositeChanged = bidAskWrapper.addOrUpdateQuote(entryAmount, entryPrice, fullBook, oppositeFullBook);
			break;
		case New:
			oppositeChanged = bidAskWrapper.addOrUpdateQuote(entryAmount, entryPrice, fullBook, oppositeFullBook);
			break;
		case Delete:
			bidAskWrapper.removeQuote(entryPrice, fullBook);
			break;
		case DeleteFrom:
			bidAskWrapper.removeQuotesFrom(entryLevel, fullBook);
			break;
		case DeleteThrough:
			bidAskWrapper.removeQuotesThrough(entryLevel, fullBook);
			break;
		default:
			break;
		}
		
		// The opposite book is reflected and dispatched before this side's, and only when the new
		// quote crossed its top.
		if (oppositeChanged) {
			dispatchRawEventAndReflectChanges(tradable, oppositeQuotes, oppositeBidAskWrapper, false);
		}
		
		// Runs even when the action changed nothing, such as a Delete for a price that is not in
		// the book.
		dispatchRawEventAndReflectChanges(tradable, quotes, bidAskWrapper, false);
	}
	
	/**
	 * At entry nQuotes still holds the previous state, so the full book is first copied into
	 * auxQuotesCopy and listeners get the old nQuotes and the new copy; only then is nQuotes
	 * overwritten. Doing the final reflect first would hand listeners the same state as both old
	 * and new. With no listeners the extra copy is skipped.
	 */
	private void dispatchRawEventAndReflectChanges(Tradable tradable, Quotes quotes, ENBSBidAskWrapper bidAskWrapper, boolean tickerDriven) {
		//Dispatch event(make sure we have listeners)
		if (!this.rawBidAskChangeListeners.isEmpty()) {
			//Reflect the book into the aux copy(so we can dispatch the old non altered NQuotes)
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(this.rawBidAskChangeListeners, tradable, BarakTimestamp.now(), quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven);
		}
		
		//Reflect the book into the current quotes
		quotes.reflectFullBookToNQuotes();
	}
	
	private void parseTradeInformation(Message message) {
		/*
		 * Steps for processing:
		 * 1. extract tradable
		 * 2. check the snapshot was already received
		 * 3. check the trade type is a regular trade
		 * 4. check the trade indication type is an on-exchange trade price
		 * 5. Issue a ticker
		 */
		Tradable tradable = ENBSParsersUtil.extractTradableFromSingleLegMsg(message, marketsManager);
		if (tradable == null) {
			//Didnt find tradable
			return;
		}
		
		ENBSTradableExt ext = (ENBSTradableExt)tradable.ext;
		if (!ext.snapshotReceived) {
			//Didnt receive first snapshot yet.
			return;
		}
		
		ENBSTradeType enbsTradeType = ENBSTradeType.translate(message.getString(ENBSMessageFields.trdType.name()).charAt(0));
		ENBSTradeIndType enbsTradeIndType = ENBSTradeIndType.translate(message.getString(ENBSMessageFields.trdInd.name()).charAt(0));
		
		// Non-regular trades return here, before the volume is touched.
		if (enbsTradeType != ENBSTradeType.RegularTrade) {
			return;
		}
		
		// Total traded quantity is stored for every regular trade, even when the indication type
		// below produces no ticker.
		tradable.setVolume(message.getLong(ENBSMessageFields.totTrdQty.name()));
		
		if (enbsTradeIndType == ENBSTradeIndType.OnExchangeTradePrice
				|| enbsTradeIndType == ENBSTradeIndType.NewHighOnExchangeTradePrice
				|| enbsTradeIndType == ENBSTradeIndType.NewLowOnExchangeTradePrice
				|| enbsTradeIndType == ENBSTradeIndType.FirstOnExchangeTradePriceOfTheDay) {
			/*
			 * This is the LastDeal
			 * 1. inner logic for tradable
			 * 2. notify with ticker
			 */
			float entryPrice = (float)message.getDouble(ENBSMessageFields.entryPrc.name());
			int entryAmount = message.getInt(ENBSMessageFields.entryQty.name());
			ENBSTradeAggSide aggSide = ENBSTradeAggSide.translate(message.getString(ENBSMessageFields.aggressorSide.name()).charAt(0));
			
			
			// Read before setLastDealPrice overwrites it: with a last deal of 100.5, a trade at
			// 101 gives Up, one at 100 gives Down, and 100.5 gives Unchanged.
			float lastDealPrice = tradable.getLastDealPrice();
			TickerType tickerType = entryPrice > lastDealPrice  ? TickerType.Up :
				entryPrice < lastDealPrice ? TickerType.Down :
					TickerType.Unchanged;
			
			tradable.setLastDealPrice(entryPrice);
			tradable.setLastDealVolume(entryAmount);
			
			Ticker ticker = new Ticker(0, tradable, entryPrice, entryAmount, MarketTimeManager.instance.getMarketTime());
			ticker.aggSide = aggSide.action;
			ticker.type = tickerType;
			
			// Any book change from assimilation is reflected and its raw event dispatched before
			// ticker listeners receive the ticker.
			if (FeedHandlerSettings.assimilateTickersInQuotes) {
				assimilateTickerInQuotes(tradable, ticker);
			}
			
			//Dispatch to listeners.
			this.tickerListeners.tickerChanged(ticker);
		}
	}
	
	/**
	 * A buy aggressor traded against asks, so the ask quote at the ticker price is reduced by the
	 * ticker amount or removed when the amounts are equal; a sell does the same to bids. A ticker
	 * larger than the quote, or a price not in the book, leaves the book as it is. The ticker is
	 * marked assimilated even when aggSide is null and no book is touched, and the raw event is
	 * flagged as ticker-driven.
	 */
	private void assimilateTickerInQuotes(Tradable tradable, Ticker ticker) {
		ticker.assimilated = true;//avoid assimilating it in the quotes/mapqs book by the listeners
		if (ticker.aggSide != null) {
			//BUY - remove/decrease ask
			if (ticker.aggSide.isBuy()) {
				//Remove/Decrease conflicting opposition ASK quote
				ENBSBidAskWrapper.askWrapper.assimilateTicker(tradable.getAsks().auxFullBook, ticker);
				
				dispatchRawEventAndReflectChanges(tradable, tradable.getAsks(), ENBSBidAskWrapper.askWrapper, true);
			} else {
				//SELL - remove/decrease bid
				ENBSBidAskWrapper.bidWrapper.assimilateTicker(tradable.getBids().auxFullBook, ticker);
				
				dispatchRawEventAndReflectChanges(tradable, tradable.getBids(), ENBSBidAskWrapper.bidWrapper, true);
			}
		}
	}
}
