/*
 * Builds each stock's starting state from snapshot messages and then unlocks delta processing for
 * it. For each snapshot it clears bid/ask, sets the trading phase, auction price, last trade and
 * volume, and rebuilds both full books from the depth entries. It then dispatches raw changes,
 * rebuilds the trimmed views, notifies tradable listeners and sets snapshotReceived, which
 * XENBSDeltaIncrementalParser checks. After each stock it scans instruments. Once all of them have
 * a snapshot, it sets snapshotsProcessed, ignores further messages and disconnects feed.
 */
package com.dorrovan.mmm.api.xetra.enbs.parsers;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers.ENBSBidAskWrapper;
import com.dorrovan.mmm.api.gen.fh.listeners.TenderTickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSInstrumentStatus;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageFields;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTradableExt;
import com.dorrovan.mmm.api.xetra.enbs.util.entries.XENBSEntryType;
import com.dorrovan.mmm.model.TenderPriceType;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class XENBSSnapshotParser implements XENBSMessageParser {
	private static final Logger log = Logger.getLogger(XENBSSnapshotParser.class);

	/**
	 * Ids of the stocks whose snapshots must all arrive before the snapshot cycle ends; each id
	 * has to resolve to a stock.
	 */
	private final Header<String> instruments;
	private final MarketsManager marketsManager;
	private final TradableChangeListeners tcListeners;
	private final TenderTickerChangeListeners tenderTCListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	
	/**
	 * Once true, parse returns at once. Nothing in this class sets it back to false.
	 */
	private boolean snapshotsProcessed = false;
	
	public XENBSSnapshotParser(Header<String> instruments, MarketsManager marketsManager,
							   TradableChangeListeners tcListeners,
							   TenderTickerChangeListeners tenderTCListeners,
							   RawBidAskChangeListeners rawBidAskChangeListeners) {
		this.instruments = instruments;
		this.marketsManager = marketsManager;
		this.tcListeners = tcListeners;
		this.tenderTCListeners = tenderTCListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
	}

	/**
	 * Must be assigned before the last snapshot arrives. If it is null, disconnect fails inside
	 * the try and is only logged.
	 */
	public XENBSFeed feed;

	@Override
	public void parse(Message message) {
		if (snapshotsProcessed) { return; }
		String msgTemplateName = message.getTemplate().getName();
		
		if (XENBSMessageTemplate.InsideMarketSnapshotInformation.name().equals(msgTemplateName)) {
			parseSnapshotInformation(message);
		}
	}

	/**
	 * A repeated snapshot for the same stock rebuilds its books from scratch, because initBidAsk
	 * runs first.
	 */
	private void parseSnapshotInformation(Message message) {
		final String isixStr = message.getString(XENBSMessageFields.isix.name());
		final Stock tradable = marketsManager.getStockMarket().getById(isixStr);
		if (tradable == null) { return; }
		// The book is cleared so the snapshot replaces, rather than merges with, whatever the
		// stock held before.
		tradable.initBidAsk();
		
		final XENBSInstrumentStatus instrStatusEnum = XENBSInstrumentStatus.translate(message.getInt(XENBSMessageFields.instrStatus.name()));
		if (instrStatusEnum != null) {
			// Unlike the delta path, every mapped status is logged, whether or not it carries a
			// trading phase.
			if (instrStatusEnum.tradingPhase != null) { tradable.setTradingPhase(instrStatusEnum.tradingPhase); }
			log.info("Received Trading phase for " + tradable.getBloombergSymbol() + " : " + instrStatusEnum);
		}
		
		final String moiInd = message.getString(XENBSMessageFields.moiInd.name());
		final String volInd = message.getString(XENBSMessageFields.volInd.name());
		final String cmexInd = message.getString(XENBSMessageFields.cmexInd.name());
		
		final SequenceValue prcQtySeq = message.getSequence(XENBSMessageFields.EntriesPrcQty.name());
		for (int i = 0, prcQtySeq_len = prcQtySeq.getLength(); i < prcQtySeq_len; i++) {
			final GroupValue gv = prcQtySeq.get(i);
			final int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			final XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			if (enbsEntryType == XENBSEntryType.PtnlAuctPrc) {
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
		
		// A LastTrdPrc entry sets last deal price and quantity plus cumulative volume. Volume
		// value is computed after the last deal price is stored; e.g. 2000 × 10.5 = 21000.
		final SequenceValue atpSeq = message.getSequence(XENBSMessageFields.EntriesAtp.name());
		for (int i = 0, atpSeq_len = atpSeq.getLength(); i < atpSeq_len; i++) {
			final GroupValue gv = atpSeq.get(i);
			final int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			final XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			if (enbsEntryType == XENBSEntryType.LastTrdPrc) {
				final float entryPrice = (float) gv.getDouble(XENBSMessageFields.entryPrc.name());
				final int entryAmount = gv.getInt(XENBSMessageFields.entryQty.name());
				final long volume = gv.getLong(XENBSMessageFields.totTrdQty.name()); // total volume
				tradable.setLastDealPrice(entryPrice);
				tradable.setLastDealVolume(entryAmount);
				tradable.setVolume(volume);
				tradable.setVolumeValue(Math.round(volume * tradable.getLastPriceByPhase()));
			}
		}
		
		// No update action is read here; every bid and ask entry with a level above 0 is inserted
		// or merged. Whether the opposite book also changed is ignored, since both sides are
		// republished below.
		final SequenceValue depthSeq = message.getSequence(XENBSMessageFields.EntriesDepth.name());
		for (int i = 0, depthSeq_len = depthSeq.getLength(); i < depthSeq_len; i++) {
			final GroupValue gv = depthSeq.get(i);
			final int entryTypeInt = TypeFormat.parseInt(gv.getString(XENBSMessageFields.entryType.name()));
			final XENBSEntryType enbsEntryType = XENBSEntryType.translate(entryTypeInt);
			if (enbsEntryType == null) { continue; }
			
			final float entryPrice = (float) gv.getDouble(XENBSMessageFields.entryPrc.name());
			final int entryAmount = gv.getInt(XENBSMessageFields.entryQty.name());
			switch (enbsEntryType) {
				case AskPrc: {
					final int entryLevel = gv.getInt(XENBSMessageFields.entryPrcLvl.name());
					if (entryLevel > 0) { // entries with level 0 are ignored
						ENBSBidAskWrapper.askWrapper.addOrUpdateQuote(entryAmount, entryPrice, tradable.getAsks().auxFullBook, tradable.getBids().auxFullBook);
					}
					break;
				}
				case BidPrc: {
					final int entryLevel = gv.getInt(XENBSMessageFields.entryPrcLvl.name());
					if (entryLevel > 0) { // entries with level 0 are ignored
						ENBSBidAskWrapper.bidWrapper.addOrUpdateQuote(entryAmount, entryPrice, tradable.getBids().auxFullBook, tradable.getAsks().auxFullBook);
					}
					break;
				}
			}
		}
		// Raw listeners get both sides before the trimmed views are rebuilt, so nQuotes still
		// holds the pre-snapshot view. A single tradable event then covers both sides.
		dispatchRawBidAskChanges(tradable, BarakTimestamp.now(), tradable.getAsks(), ENBSBidAskWrapper.askWrapper);
		dispatchRawBidAskChanges(tradable, BarakTimestamp.now(), tradable.getBids(), ENBSBidAskWrapper.bidWrapper);
		tradable.getAsks().reflectFullBookToNQuotes();
		tradable.getBids().reflectFullBookToNQuotes();
		tcListeners.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());
		
		XENBSTradableExt tradableExt = (XENBSTradableExt) tradable.ext;
		// Set only after the book is built and listeners are notified, so deltas are applied only
		// on top of a complete snapshot.
		tradableExt.snapshotReceived = true;
		
		// disconnect from the snapshot feed once every instrument has received its snapshot
		boolean finished = true;
		// Walks the linked instruments list from the first node back to the header, stopping at
		// the first stock without a snapshot. Each call costs up to one lookup per instrument.
		for (Node<String> node = instruments.next(); node.isNotHeader(); node = node.next()) {
			Stock stock = marketsManager.getStockMarket().getById(node.value);
			XENBSTradableExt stockExt = (XENBSTradableExt) stock.ext;
			if (!stockExt.snapshotReceived) {
				finished = false;
				break;
			}
		}
		// Setting the flag before disconnecting means a failed disconnect still stops further
		// snapshot processing.
		if (finished) {
			snapshotsProcessed = true;
			try {
				feed.disconnect();
			} catch (Exception ex) {
				log.error("Error disconnecting after end of snapshots cycle", ex);
			}
		}
	}

	/**
	 * Unlike the delta version this does not rebuild nQuotes; the caller does that after both
	 * sides are dispatched.
	 */
	private void dispatchRawBidAskChanges(final Tradable tradable, final BarakTimestamp timestamp, final Quotes quotes, final ENBSBidAskWrapper bidAskWrapper) {
		if (!rawBidAskChangeListeners.isEmpty()) {
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp, quotes.nQuotes, quotes.auxQuotesCopy, false); // (notice we send before updating our trimmed book)
		}
	}
	
}
