/*
 * Applies incremental order-book messages to stocks that already hold a snapshot. parse passes
 * only the inside-market delta template to parseOrderBookDeltaInformation. That method looks the
 * stock up by isix and ignores it until XENBSSnapshotParser has set snapshotReceived. It then
 * updates the trading phase, the auction price, the total volume and each depth level. Each depth
 * change goes through handleChange, which edits the side's full book through ENBSBidAskWrapper.
 * dispatchRawEventAndReflectChanges then notifies raw listeners and rebuilds the trimmed nQuotes
 * view, and tradable listeners are told which side moved.
 */
package com.dorrovan.mmm.api.xetra.enbs.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers.ENBSBidAskWrapper;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSInstrumentStatus;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageFields;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTradableExt;
import com.dorrovan.mmm.api.xetra.enbs.util.entries.XENBSEntryType;
import com.dorrovan.mmm.api.xetra.enbs.util.entries.XENBSEntryUpdateAction;
import com.dorrovan.mmm.model.TenderPriceType;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class XENBSDeltaIncrementalParser implements XENBSMessageParser {
	private static final Logger log = Logger.getLogger(XENBSDeltaIncrementalParser.class);

	/**
	 * Collaborators come from the constructor and are never replaced; one parser instance serves
	 * every stock in the stock market.
	 */
	private final MarketsManager marketsManager;
	private final TradableChangeListeners tcListeners;
	private final TenderTickerChangeListeners tenderTCListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	
	public XENBSDeltaIncrementalParser(MarketsManager marketsManager,
									   TradableChangeListeners tcListeners,
									   TenderTickerChangeListeners tenderTCListeners,
									   RawBidAskChangeListeners rawBidAskChangeListeners) {
		this.marketsManager = marketsManager;
		this.tcListeners = tcListeners;
		this.tenderTCListeners = tenderTCListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
	}

	@Override
	public void parse(Message message) {
		String msgTemplateName = message.getTemplate().getName();
		
		if (XENBSMessageTemplate.InsideMarketDeltaInformation.name().equals(msgTemplateName)) {
			parseOrderBookDeltaInformation(message);
		}
	}
	
	
	/**
	 * Stocks unknown to the stock market and stocks still waiting for a snapshot are skipped
	 * before any field is read. The four entry sequences are then handled in a fixed order: phase,
	 * auction price, volume, depth.
	 */
	private void parseOrderBookDeltaInformation(Message message) {
		final String isixStr = message.getString(XENBSMessageFields.isix.name());
		final Stock tradable = marketsManager.getStockMarket().getById(isixStr);
		if (tradable == null) { return; }
		// Every stock reached here must carry a XENBSTradableExt; any other ext type throws
		// ClassCastException.
		final XENBSTradableExt ext = (XENBSTradableExt) tradable.ext;
		if (!ext.snapshotReceived) { // deltas are ignored until the instrument's snapshot arrived
			return;
		}
		
		// A null from translate means the status code has no mapping, and the current phase is
		// kept.
		final XENBSInstrumentStatus instrStatusEnum = XENBSInstrumentStatus.translate(message.getInt(XENBSMessageFields.instrStatus.name()));
		if (instrStatusEnum != null) {
			if (instrStatusEnum.tradingPhase != null) {
				tradable.setTradingPhase(instrStatusEnum.tradingPhase);
				if (tradable.getTradingPhase() == instrStatusEnum.tradingPhase) { }
				else {
					log.info("Received Trading phase for " + tradable.getBloombergSymbol() + " : " + instrStatusEnum);
				}
			}
			else { // log if we got an instrument status value without a trading phase
				log.info("Received Trading phase for " + tradable.getBloombergSymbol() + " : " + instrStatusEnum);
			}
		}
		
		final String moiInd = message.getString(XENBSMessageFields.moiInd.name());
		final String volInd = message.getString(XENBSMessageFields.volInd.name());
		final String cmexInd = message.getString(XENBSMessageFields.cmexInd.name());
		final String gapIndicator = message.getString(XENBSMessageFields.gapIndicator.name());
		
		// Only PtnlAuctPrc entries matter. The phase set just above decides whether the price and
		// quantity become opening or closing values. In any other phase the entry is dropped and
		// no TenderTicker is sent.
		final SequenceValue prcQtySeq = message.getSequence(XENBSMessageFields.EntriesPrcQty.name());
		for (int i = 0, prcQtySeq_len = prcQtySeq.getLength(); i < prcQtySeq_len; i++) {
			final GroupValue gv = prcQtySeq.get(i);
			final int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			final XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			if (enbsEntryType == XENBSEntryType.PtnlAuctPrc) {
				// The wire price arrives as a double and is narrowed to float for the stock
				// fields.
				final float entryPrice = (float) gv.getDouble(XENBSMessageFields.entryPrc.name());
				final int entryAmount = gv.getInt(XENBSMessageFields.entryQty.name());
				if (tradable.getTradingPhase().isForOpening()) {
					tradable.setOpeningPrice(entryPrice);
					tradable.setOpeningVolume(entryAmount);
					TenderTicker tenderTicker = new TenderTicker(tradable.getId(), tradable, entryPrice, entryAmount, TenderPriceType.Opening, MarketTimeManager.instance.getMarketTime());
					tenderTCListeners.tenderTickerChanged(tenderTicker);
				}
				else if (tradable.getTradingPhase().isForClosing()) {
					tradable.setClosingPrice(entryPrice);
					tradable.setClosingVolume(entryAmount);
					TenderTicker tenderTicker = new TenderTicker(tradable.getId(), tradable, entryPrice, entryAmount, TenderPriceType.Closing, MarketTimeManager.instance.getMarketTime());
					tenderTCListeners.tenderTickerChanged(tenderTicker);
				}
			}
		}
		
		// TotTrdQty carries cumulative volume. Volume value is volume times the phase-dependent
		// last price, rounded; e.g. 1500 × 12.34 = 18510.
		final SequenceValue qtySeq = message.getSequence(XENBSMessageFields.EntriesQty.name());
		for (int i = 0, qtySeq_len = qtySeq.getLength(); i < qtySeq_len; i++) {
			final GroupValue gv = qtySeq.get(i);
			final int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			final XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			if (enbsEntryType == XENBSEntryType.TotTrdQty) {
				final long volume = gv.getLong(XENBSMessageFields.entryQty.name());
				tradable.setVolume(volume);
				tradable.setVolumeValue(Math.round(volume * tradable.getLastPriceByPhase()));
			}
		}
		
		// Depth entries are applied one at a time, in message order, so a later entry in the same
		// message sees the book already changed by earlier ones.
		final SequenceValue depthSeq = message.getSequence(XENBSMessageFields.EntriesDepth.name());
		
		for (int i = 0, depthSeq_len = depthSeq.getLength(); i < depthSeq_len; i++) {
			final GroupValue gv = depthSeq.get(i);
			final int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			final XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			// charAt(0) needs a non-empty updateAction string. Only its first character is used to
			// pick the action.
			final XENBSEntryUpdateAction enbsUpdateAction = XENBSEntryUpdateAction.translate(gv.getString(XENBSMessageFields.updateAction.name()).charAt(0));
			// Unmapped actions or entry types are skipped before price or quantity is read.
			if (enbsUpdateAction == null) { continue; }
			if (enbsEntryType == null) { continue; }
			
			final float entryPrice = (float) gv.getDouble(XENBSMessageFields.entryPrc.name());
			final int entryAmount = gv.getInt(XENBSMessageFields.entryQty.name());
			// Entry types other than the three cases below leave the book untouched.
			switch (enbsEntryType) {
				case AskPrc:
				case BidPrc: {
					final int entryLevel = gv.getInt(XENBSMessageFields.entryPrcLvl.name());
					if (entryLevel > 0) { // entries with level 0 are ignored
						// Example: wire level 1, the best price, becomes index 0, the index that
						// DeleteFrom and DeleteThrough use.
						final int actualEntryLevel = entryLevel - 1; // We transform from 1-indexed to 0-indexed
						if (enbsEntryType == XENBSEntryType.AskPrc) {
							handleChange(tradable, tradable.getAsks(), tradable.getBids(), ENBSBidAskWrapper.askWrapper, ENBSBidAskWrapper.bidWrapper, enbsUpdateAction, actualEntryLevel, entryAmount, entryPrice);
							// Listeners are notified once per entry, after the book and its
							// trimmed view are updated.
							tcListeners.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
						}
						else {
							handleChange(tradable, tradable.getBids(), tradable.getAsks(), ENBSBidAskWrapper.bidWrapper, ENBSBidAskWrapper.askWrapper, enbsUpdateAction, actualEntryLevel, entryAmount, entryPrice);
							tcListeners.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
						}
					}
					break;
				}
				// EmptyBook resets both sides. No tradable listener is notified here; a later
				// entry in the same message can rebuild levels.
				case EmptyBook: {
					log.info("XENBS Delta Parser: Received entryType of 'EmptyBook'. We're clearing this tradable's bid/ask quotes : " + tradable.getName());
					tradable.initBidAsk();
					break;
				}
			}
		}
	}

	/**
	 * Edits one side's full book and republishes it. The opposite side is republished only when
	 * the wrapper reports that it changed too.
	 */
	private void handleChange(final Tradable tradable, final Quotes quotes, final Quotes oppositeQuotes, final ENBSBidAskWrapper bidAskWrapper,
							  final ENBSBidAskWrapper oppositeBidAskWrapper, final XENBSEntryUpdateAction enbsUpdateAction, final int entryLevel,
							  final int entryAmount, final float entryPrice) {
		final CHeader<NativeQuote> fullBook = quotes.auxFullBook;
		final CHeader<NativeQuote> oppositeFullBook = oppositeQuotes.auxFullBook;

		boolean oppositeChanged = false;
		
		// Change and New follow the same path. Delete finds the quote by price. DeleteFrom and
		// DeleteThrough use the zero-based level index. The opposite book may change only on
		// Change or New.
		switch (enbsUpdateAction) {
			case Change: { oppositeChanged = bidAskWrapper.addOrUpdateQuote(entryAmount, entryPrice, fullBook, oppositeFullBook); break; }
			case New: {	oppositeChanged = bidAskWrapper.addOrUpdateQuote(entryAmount, entryPrice, fullBook, oppositeFullBook); break; }
			case Delete: { bidAskWrapper.removeQuote(entryPrice, fullBook); break; }
			case DeleteFrom: { bidAskWrapper.removeQuotesFrom(entryLevel, fullBook); break; }
			case DeleteThrough: { bidAskWrapper.removeQuotesThrough(entryLevel, fullBook); break; }
        }

		// The opposite side is dispatched before this side, each with its own fresh timestamp.
		if (oppositeChanged) {
			dispatchRawEventAndReflectChanges(tradable, BarakTimestamp.now(), oppositeQuotes, oppositeBidAskWrapper, false);
		}
		
		dispatchRawEventAndReflectChanges(tradable, BarakTimestamp.now(), quotes, bidAskWrapper, false);
	}

	/**
	 * tickerDriven is passed through to the wrapper unchanged; every call in this class passes
	 * false.
	 */
	private void dispatchRawEventAndReflectChanges(final Tradable tradable, final BarakTimestamp timestamp, final Quotes quotes, final ENBSBidAskWrapper bidAskWrapper, final boolean tickerDriven) {
		if (!rawBidAskChangeListeners.isEmpty()) {
			// The full book is reflected into auxQuotesCopy first, while nQuotes still holds the
			// previous trimmed view. Listeners therefore receive both the new and the previous
			// view. Reflecting nQuotes before this would leave the two views identical.
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp, quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven); // (notice we send before updating our trimmed book)
		}
		
		// This runs even when there are no raw listeners, so nQuotes always matches the full book
		// afterwards.
		quotes.reflectFullBookToNQuotes();
	}
	
}
