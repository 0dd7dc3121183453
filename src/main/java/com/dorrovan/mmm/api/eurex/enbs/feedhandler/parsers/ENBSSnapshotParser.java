/*
 * Rebuilds each instrument's order book from one full cycle of single-leg snapshot messages, then
 * disconnects the feed. parse routes each FAST message by template name. A start marker opens
 * reading, snapshot messages are applied only while reading, and an end marker that follows a
 * start closes the cycle, after which every message is ignored. Each applied snapshot refills both
 * sides of the book and the last-trade data, hands raw book changes to raw listeners, refreshes
 * the quote views, advances market time for futures, notifies tradable listeners and marks the
 * tradable as having received its snapshot.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageFields;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTradableExt;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.entries.ENBSEntryType;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

/**
 * Reads one cycle of single-leg order book snapshots and disconnects the feed once it has ended.
 * @see ENBSFeed
 */
public class ENBSSnapshotParser implements FASTMessageParser {
	private static final Logger log = Logger.getLogger(ENBSSnapshotParser.class);

	private final MarketsManager marketsManager;
	private final TradableChangeListeners tcListeners;
	private final RawBidAskChangeListeners rawBidAskChangeListeners;
	/**
	 * Must be assigned before an end marker completes a cycle, because finishing the cycle
	 * disconnects through this reference.
	 */
	public ENBSFeed feed;
	/**
	 * True only between a start marker and the next end marker.
	 */
	private boolean readSnapshots = false;
	/**
	 * Once set, it is never cleared, so the parser ignores all later messages.
	 */
	private boolean finishedSnapshots = false;

	public ENBSSnapshotParser(MarketsManager marketsManager, TradableChangeListeners tcListeners, RawBidAskChangeListeners rawBidAskChangeListeners) {
		this.marketsManager = marketsManager;
		this.tcListeners = tcListeners;
		this.rawBidAskChangeListeners = rawBidAskChangeListeners;
	}

	@Override
    public void parse(Message message) {
		if(finishedSnapshots)
			return;
		String msgTemplateName = message.getTemplate().getName();
		if(ENBSMessageTemplate.StartSingleLegSnapshotInformation.name().equals(msgTemplateName)) {
			// Finished cycles return above, so this always turns reading on.
			readSnapshots = !finishedSnapshots;
		} else
			if(ENBSMessageTemplate.EndSingleLegSnapshotInformation.name().equals(msgTemplateName)) {
			// An end marker seen before any start, for example when joining mid-cycle, leaves
			// finishedSnapshots false, so the parser waits for the next full cycle.
			finishedSnapshots = readSnapshots;
			readSnapshots = false;
			if(finishedSnapshots)
				finishedSnapshotsCycle();

		} else if(ENBSMessageTemplate.OrderBookSnapshotInformation.name().equals(msgTemplateName)){
			// Snapshots arriving before the first start marker belong to a partial cycle and are
			// dropped.
			if(readSnapshots)
				parseOrderBookSnapshotInformation(message);
		}
	}

  private void parseOrderBookSnapshotInformation(final Message message) {
	  final Tradable tradable = ENBSParsersUtil.extractTradableFromSingleLegMsg(message, marketsManager);
	  // Messages for instruments that the markets manager does not resolve are skipped.
	  if(tradable == null)
		  return;
	  tradable.initBidAsk();
	  final long volume = message.getLong(ENBSMessageFields.totTrdQty.name());
	  tradable.setVolume(volume);
	  final SequenceValue seq = message.getSequence(ENBSMessageFields.entries.name());
	  final int length = seq.getLength();
	  GroupValue gv;
	  int entryTypeInt;
	  for(int i=0; i<length; i++) {
		  gv = seq.get(i);
		  // The entry type arrives as a string and is parsed to an int; types that translate to
		  // null are ignored.
		  entryTypeInt = TypeFormat.parseInt(gv.getString(ENBSMessageFields.entryType.name()));
		  ENBSEntryType enbsEntryType = ENBSEntryType.translate(entryTypeInt);
		  if(enbsEntryType != null){
			  float entryPrice = (float)gv.getDouble(ENBSMessageFields.entryPrc.name());
			  int entryAmount = gv.getInt(ENBSMessageFields.entryQty.name());

			  switch(enbsEntryType) {
			  case Bid:
				  int bidLevel = gv.getInt(ENBSMessageFields.entryPrcLvl.name()) ;
				  // Entries with a price level of zero or less are not added to the book.
				  if(bidLevel <= 0 )
					  break;
				  // The own side's full book is passed first and the opposite side's second; the
				  // ask case mirrors this order.
				  ENBSBidAskWrapper.bidWrapper.addOrUpdateQuote(entryAmount, entryPrice, tradable.getBids().auxFullBook, tradable.getAsks().auxFullBook);
				  break;
			  case Ask:
				  int askLevel = gv.getInt(ENBSMessageFields.entryPrcLvl.name()) ;
				  if(askLevel <= 0 )
					  break;
				  ENBSBidAskWrapper.askWrapper.addOrUpdateQuote(entryAmount, entryPrice, tradable.getAsks().auxFullBook, tradable.getBids().auxFullBook);
				  break;
			  case TradePrice:
				  tradable.setLastDealPrice(entryPrice);
				  tradable.setLastDealVolume(entryAmount);
				  break;
			  default:
			  }
		  }
	  }
	  // Runs before the reflectFullBookToNQuotes calls below, so the nQuotes passed to raw
	  // listeners has not yet been refreshed from this snapshot.
	  dispatchRawBidAskChanges(tradable, tradable.getAsks(), ENBSBidAskWrapper.askWrapper);
	  dispatchRawBidAskChanges(tradable, tradable.getBids(), ENBSBidAskWrapper.bidWrapper);
	  tradable.getAsks().reflectFullBookToNQuotes();
	  tradable.getBids().reflectFullBookToNQuotes();
	  if(tradable.isFuture()) {
		  long microsSinceMidnight = message.getLong(ENBSMessageFields.hiResTimestamp.name());
		  // hiResTimestamp holds microseconds since midnight, and dividing by 1000 truncates it to
		  // milliseconds. For example, 36,000,000,000 microseconds adds 36,000,000 ms, which is
		  // 10:00 past the market day's midnight.
		  MarketTimeManager.instance.marketTimeChanged(new DateMidnight(MarketTimeManager.instance.getMarketTime()).getMillis() + microsSinceMidnight / 1000);
	  }
	  tcListeners.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());

	  // The cast requires the tradable's ext to be an ENBSTradableExt, and the flag is set only
	  // after listeners have been notified.
	  ENBSTradableExt tradableExt = (ENBSTradableExt)tradable.ext;
	  tradableExt.snapshotReceived = true;
 }

  private void finishedSnapshotsCycle() {
	  try{
		  // Failures are logged and not rethrown, so parse still returns normally and the cycle
		  // stays finished.
		  feed.disconnect();
	  } catch(Exception ex) {
		  log.error("Error disconnecting after end of snapshots cycle", ex);
	  }
  }

  private void dispatchRawBidAskChanges(Tradable tradable, Quotes quotes, ENBSBidAskWrapper bidAskWrapper){
	    // With no raw listeners, the copy into auxQuotesCopy is skipped.
	    if(rawBidAskChangeListeners.isEmpty())
	    	return;
	    quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
	    bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, BarakTimestamp.now(), quotes.nQuotes, quotes.auxQuotesCopy, false);
	  }


}
