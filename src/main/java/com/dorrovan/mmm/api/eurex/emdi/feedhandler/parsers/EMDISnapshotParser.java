/*
 * Processes one EMDI snapshot cycle. Each DepthSnapshot message for a known tradable rebuilds its
 * bid and ask book from the MDSshGrp entries, updates trade statistics, the trading phase and the
 * fast-market flag, marks the tradable's EMDITradableExt as snapshotted along with its last
 * processed sequence number, and dispatches book events. When the number of applied tradables
 * reaches the size of the tradable map, the cycle ends. Depths are then switched from the snapshot
 * products to the delta products if requested, the SnapshotProcessedListener is notified with the
 * request id, and the feed is disconnected. Any later message only triggers another disconnect if
 * the feed is still connected.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITradableExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIEntryType;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDISecurityTradingStatus;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDITradeCondition;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class EMDISnapshotParser extends AbstractParser {

	/**
	 * Set by registerFeed; while it is null, both disconnect paths are skipped.
	 */
	public Feed feed;

	private static final Logger log = Logger.getLogger(EMDISnapshotParser.class);
	
	/**
	 * Once true, parse drops every message, so the end-of-cycle steps run only once.
	 */
	private boolean finishedSnapshots = false;
	/**
	 * Counts distinct tradables whose snapshot has been applied. Duplicates return before the
	 * increment, so with 3 tradables the cycle ends on the third distinct one.
	 */
	private int counter = 0;
	/**
	 * Product-to-depth map applied after the cycle, replacing the snapshot depths set in the
	 * constructor.
	 */
	private final Map<Integer, Integer> deltaProducts;
	private final int snapshotRequestId;
	
	private final Map<String, Tradable> tradables;
	
	private final FeedHandlerListeners listeners;
	
	public EMDISnapshotParser(MarketsManager marketsManager, Map<Integer, Integer> snapshotProducts, Map<Integer, Integer> deltaProducts,
			FeedHandlerListeners feedHandlerListeners, SnapshotProcessedListener listener, boolean tolerantParsing, boolean updateDepths,
			int snapshotRequestId) {
		
		this.listener = listener;
		this.deltaProducts = deltaProducts;
		this.snapshotRequestId = snapshotRequestId;
		
		tradables = EMDIParsersUtil.getTradables(marketsManager, snapshotProducts);
		// When true, feed depths are taken from snapshotProducts now and from deltaProducts once
		// all snapshots are in.
		this.updateDepths = updateDepths;
		if (updateDepths) {
			EMDIParsersUtil.updateTradablesMarketDepth(tradables.values(), snapshotProducts);
		}

		listeners = feedHandlerListeners;
	}

	@Override
	public void registerFeed(Feed feed) {
		this.feed = feed;
	}
	
	@Override
	public void setPacket(Object packet, String ipAndPort){}

	private boolean updateDepths;
	private SnapshotProcessedListener listener;
	

	
	/*
	 ********************** parsing **********************
	 */
	@Override
	public void parse(Object msgObj) {
		// This also covers messages still queued after finishedSnapshotsCycle has already
		// requested a disconnect.
		if (finishedSnapshots) {
			if ((null != feed) && (feed.isConnected())) {
				log.info("Received messages after snapshot was finished and feed was not disconnected yet");
				try {
					feed.disconnect(); 
				} catch (IOException e) {
					PlatformUIUtils.reportErrorMsg("Error disconnecting after end of snapshots cycle", e);
				}
			}
			return;
		}
		
		Message message = ((Message)msgObj);
		String msgTemplateName = message.getTemplate().getName();
		
		// Only DepthSnapshot messages count; every other template is ignored.
		if (EMDIMessageTemplate.DepthSnapshot.name().equals(msgTemplateName)) {
			parseOrderBookSnapshotInformation(message);
			// Checked after every snapshot message. With an empty tradable map, 0 == 0 ends the
			// cycle on the first DepthSnapshot message.
			if (counter == tradables.size()) {
				finishedSnapshots = true;

				if (updateDepths) {
					EMDIParsersUtil.updateTradablesMarketDepth(tradables.values(), deltaProducts);
				}
					
				finishedSnapshotsCycle();
			}
			return;
		} 
	}
	
	/**
	 * Messages for unknown SecurityIDs are skipped without counting.
	 */
	private void parseOrderBookSnapshotInformation(Message message) {
		String tradableId = EMDIParsersUtil.extractTradable(message);
		if ((tradableId != null) && (tradables.containsKey(tradableId))) {
			Tradable tradable = tradables.get(tradableId);
			EMDITradableExt ext = (EMDITradableExt) tradable.ext;
			// The check here and the marking after the entries both lock tradable.ext, so a second
			// snapshot for the same tradable is reported and rejected.
			synchronized (tradable.ext) {
				if (ext.snapshotReceived) {
					PlatformUIUtils.reportErrorMsg("Eurex EMDI Snapshot: received snapshot more than once for " + tradable.getName());
					return;
				}
			}
			// Called before any entry is applied, so the entries below build the book from this
			// starting point.
			tradable.initBidAsk();
			SequenceValue seq = message.getSequence(EMDIMessageFields.MDSshGrp.name());
			int length = seq.getLength();
			for (int i = 0; i < length; i++) {
				GroupValue gv = seq.get(i);
				int entryTypeInt = gv.getInt(EMDIMessageFields.MDEntryType.name());
				EMDIEntryType entryType = EMDIEntryType.translate(entryTypeInt);
				if (entryType != null) {
					// The price stays null when MDEntryPx is absent; the size and order count
					// default to 0.
					Float price = gv.isDefined(EMDIMessageFields.MDEntryPx.name())
									? (float) gv.getDouble(EMDIMessageFields.MDEntryPx.name()) : null;
					int amount = gv.isDefined(EMDIMessageFields.MDEntrySize.name())
									? gv.getInt(EMDIMessageFields.MDEntrySize.name()) : 0;
					int orders = gv.isDefined(EMDIMessageFields.NumberOfOrders.name())
									? gv.getInt(EMDIMessageFields.NumberOfOrders.name()) : 0;
					
					switch (entryType) {
						
						case Bid : 
						case Offer : {
							if (gv.isDefined(EMDIMessageFields.MDPriceLevel.name())) {
								// MDPriceLevel is 1-based and the quote layer is 0-based, so level
								// 1 becomes layer 0.
								Integer layer = gv.isDefined(EMDIMessageFields.MDPriceLevel.name())
										? (gv.getInt(EMDIMessageFields.MDPriceLevel.name()) - 1) : null;
								QuotesManager.getWrapper((EMDIEntryType.Bid.equals(entryType) ? BidAsk.bid : BidAsk.ask)).
								updateQuotes(qmd, tradable, UpdateAction.New, layer, price, amount, orders);
							} else {
								// entries without a price level are implied quotes
								QuotesManager.getWrapper((EMDIEntryType.Bid.equals(entryType) ? BidAsk.bid : BidAsk.ask)).
								updateImpliedQuotes(qmd, tradable, UpdateAction.New, 0, price, amount, orders);
							}
							break;
						}
						
						case Trade : 
							// Additional handling for Opening/Closing/Settlement/Trade/Volume?
							// TODO: need to make sure current trades are also taken into account for futures-spread trades, for example.
							if (gv.isDefined(EMDIMessageFields.TradeCondition.name())) {
								
								// The condition checks are independent flags, so one entry can,
								// for example, set both the last deal and the daily high.
								long tradeCondition = gv.getLong(EMDIMessageFields.TradeCondition.name());
								
								if (EMDITradeCondition.isUnrecognized(tradeCondition)) {
									PlatformUIUtils.reportErrorMsg(
											"Eurex EMDI Incremental: can't handle trade for tradable " + tradable.getName() + " trade condition " + tradeCondition);
									// This break skips only the remaining trade handling; the
									// trading status and fast-market fields below are still read.
									break;
								}
								
								if (EMDITradeCondition.isExchangeLast(tradeCondition)) {
									tradable.setLastDealPrice(price);
									tradable.setLastDealVolume(amount);
								}
								if (EMDITradeCondition.isHighPrice(tradeCondition)) {
									tradable.setHighDailyPrice(price);
								}
								if (EMDITradeCondition.isLowPrice(tradeCondition)) {
									tradable.setLowDailyPrice(price);
								}
								if (EMDITradeCondition.isOpeningPrice(tradeCondition)) {
									PlatformUIUtils.reportInfoMsg("Opening price for tradable "
											+ tradable.getName() + ": " + price);
								}
								if (EMDITradeCondition.isOfficialClosingPrice(tradeCondition)) {
									PlatformUIUtils.reportInfoMsg("Closing price for tradable " 
											+ tradable.getName() + ": " + price);
								}
								if (EMDITradeCondition.isPreviousClosingPrice(tradeCondition)) {
									PlatformUIUtils.reportInfoMsg("Previous Closing price for "
											+ tradable.getName() + ": " + price + " , ignoring");
								}
								if (EMDITradeCondition.isLastAuctionPrice(tradeCondition)) {
									PlatformUIUtils.reportInfoMsg("New Auction price for tradable "
											+ tradable.getName() + ": type " + gv.getString(EMDIMessageFields.TrdType.name())
											+ " price " + price + " amount " + amount + " , ignoring");
								}
								if (EMDITradeCondition.isOutOfSequence(tradeCondition)) {
									PlatformUIUtils.reportInfoMsg("New out of sequence trade for tradable "
											+ tradable.getName() + ": price " + price + " amount " + amount + " , ignoring");
								}
								if (EMDITradeCondition.isVolumeOnly(tradeCondition)) {
									PlatformUIUtils.reportInfoMsg("New volume only trade for tradable " 
											+ tradable.getName() + ": price " + price + " amount " + amount + " , ignoring");				
								}
							}
							break;
							
						// The clearing price is added to the auxiliary full book of both sides
						// with amount 1, and it also becomes the last deal price.
						case AuctionClearingPrice :
							// always first entry? always occurs when book changes?
							// Does this indicate uncrossing?
							ext.auctionCrossedBook = true;
							tradable.getAsks().auxFullBook.addLast(new NativeQuote(1, price));
							tradable.getBids().auxFullBook.addLast(new NativeQuote(1, price));
							tradable.setLastDealPrice(price);
							break;
							
						case TradeVolume :
							if (gv.isDefined(EMDIMessageFields.MDEntrySize.name())) {
								// Volume is read as a long, unlike the int size used for quotes.
								long volume = gv.getLong(EMDIMessageFields.MDEntrySize.name());
								tradable.setVolume(volume);
							}
							break;
							
						default:
							break;
					}
					
					// Read for every recognised entry type, so each entry that carries a status
					// sets the phase and notifies the listeners again.
					if (gv.isDefined(EMDIMessageFields.SecurityTradingStatus.name())) {
						int status = gv.getInt(EMDIMessageFields.SecurityTradingStatus.name());
						EMDISecurityTradingStatus statusType = EMDISecurityTradingStatus.translate(status);
						if (null != statusType) {
							tradable.setTradingPhase(statusType.phase);
							listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
							// TODO: handle moving over to continuous trading state. (will come in the Trade/OpeningPrice field)
						} else {
							PlatformUIUtils.reportErrorMsg(
									"Eurex EMDI Snapshot: unrecognized trading phase " + status + " for tradable " + tradable.getName());
						}
					}
					if (gv.isDefined(EMDIMessageFields.FastMarketIndicator.name())) {
						// Only the value 1 means a fast market; any other value clears the flag. A
						// change is reported only when the value differs from the stored one.
						boolean newFastMarket = 1 == gv.getInt(EMDIMessageFields.FastMarketIndicator.name());
						if (newFastMarket != ext.fastMarket) {
							ext.fastMarket = newFastMarket;
							PlatformUIUtils.reportInfoMsg(
									"Eurex EMDI Snapshot: fast market changed to " + newFastMarket + " for tradable " + tradable.getName());
						}
					}
					
				} else {
					PlatformUIUtils.reportErrorMsg(
							"Eurex EMDI Snapshot: unrecognized entry type " + entryTypeInt + " for tradable " + tradable.getName());
				}
			}
			synchronized (tradable.ext) {
				ext.snapshotReceived = true;
				// Records the sequence number the exchange reports as last processed for this
				// snapshot.
				ext.lastMsgReceived = message.getInt(EMDIMessageFields.LastMsgSeqNumProcessed.name());
			}
					
			// Book events are dispatched once, after all entries of the message have been applied.
			QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable, BarakTimestamp.now(), tradable.getMarketDepth(), tradable.getImpliedMarketDepth());
			counter++;
		}
	}

	/**
	 * Passes 0 and the request id to the listener before disconnecting; a disconnect failure of
	 * any exception type is reported, not rethrown.
	 */
	private void finishedSnapshotsCycle() {
		listener.snapshotProcessed(0, snapshotRequestId);
		log.info("EMDI finishedSnapshotsCycle");
		if (null != feed) {
			try {
				feed.disconnect();
			} catch (Exception ex) {
				PlatformUIUtils.reportErrorMsg("Error disconnecting after end of snapshots cycle", ex);
			}
		}
	}

}
