/*
 * Turns decoded FAST market-data messages into order-book, trade and trading-status updates on
 * tradables held by the MarketsManager. handleMessage dispatches by message type to the snapshot,
 * status or incremental parser. It then compares the message sequence number with the previous one
 * and may request a full refresh from snapshot. Per-tradable sync state lives in the
 * CMETradableExt attached to each tradable: the last RptSeq applied, the last packet covered by a
 * snapshot, and a buffer of incremental messages held while a snapshot is awaited. Book and trade
 * entries go through updateTradableField, and changed tradables are then pushed to listeners
 * through QuotesManager.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEMarketFeeds;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEEntryType;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageType;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMETradingStatus;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEUpdateType;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.liffe.feedhandler.util.MessageAndPacketSeqNum;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public abstract class CMEAbstractMarketParser extends AbstractParser {

	private static final Logger log = Logger.getLogger(CMEAbstractMarketParser.class);

	/**
	 * Read once when the class loads. dispatchRawEventAndReflectChanges reports a change only when
	 * the first changed layer is below this count, and the value is also passed to QuotesManager
	 * when dispatching.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getCMELayersForTradableChanged();

	protected final MarketsManager marketsManager;
	protected CMEMarketFeeds feeds;
	private FeedHandlerListeners listeners;
	private boolean tolerantParsing;
	/**
	 * MsgSeqNum of the previous message seen by handleMessage; 0 means none yet, which disables
	 * the gap check for the first message.
	 */
	protected int lastMessageProcessed = 0;
	/**
	 * Set by parseMarketData when it has already asked for a snapshot for a single tradable, so
	 * handleMessage does not also request a feed-wide refresh for the same message.
	 */
	private boolean refreshedFromSnapshot = false;
	private boolean alwaysRefreshFromSnapshot = CMEProperties.instance.shouldAlwaysRefreshFromSnapshot();

	public CMEAbstractMarketParser(CMEMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners,
		boolean tolerantParser)
	{
		this.feeds = feeds;
		this.marketsManager = marketsManager;
		this.listeners = listeners;
		this.tolerantParsing = tolerantParser;
	}

	// TODO save message seq num to check for messes

	@Override
	protected void handleMessage(Object messageObj) {
		Message message = (Message) messageObj;
		String msgType = message.getString(CMEMessageFields.MessageType.name());

		// Reset before parsing so the flag reflects only the current message.
		refreshedFromSnapshot = false;
		if (CMEMessageType.SnapshotFullRefresh.getId().equals(msgType)) {
			parseMarketSnapshot(message);
		} else if (CMEMessageType.SecurityStatus.getId().equals(msgType)) {
			parseTradableStatus(message);
		} else if (CMEMessageType.IncRefresh.getId().equals(msgType)) {
			parseMarketData(message, false, null);
		}

		int msgSeqNum = message.getInt(CMEMessageFields.MsgSeqNum.name());
		// Gap check: with a previous number of 10, a current 13 means 11 and 12 were lost, so a
		// refresh is requested; a current 11 passes. The check is skipped when parsing is
		// tolerant, when the always-refresh option is off, or when a per-tradable refresh was
		// already requested.
		if (!tolerantParsing && alwaysRefreshFromSnapshot && lastMessageProcessed != 0 && lastMessageProcessed + 1 < msgSeqNum && !refreshedFromSnapshot) {
			log.info("Missing Delta messages!! Refreshing from snapshot");
			feeds.refreshFromSnapshot();
		}
		// Updated even after a gap or an unrecognised message type, so the next check compares
		// against this message.
		lastMessageProcessed = msgSeqNum;
	}

	protected void parseMarketSnapshot(Message message) {
		boolean afterRefreshFromSnapshot = false;

		String symbol = CMEParseUtils.getSymbol(message);
		if (null != symbol) {
			Tradable tradable = marketsManager.getTradable(symbol);
			if (tradable != null) {

				CMETradableExt ext = (CMETradableExt) tradable.ext;
				// snapshotSent marks a tradable whose refresh was requested; its snapshot is
				// applied even though the tradable already had data, and buffered deltas are
				// replayed afterwards.
				if (ext.snapshotSent) {
					// XXX: a way to unsubscribe and resubscribe? (this might be a full refresh from snapshot, or a re-subscription)
					PlatformEnvironment.getInstance()
							.dispatchInformationMessage("Received snapshot after refresh for tradable " + tradable.getName());
					log.info("Received snapshot after refresh for tradable " + tradable.getName() + ", seq="
							+ message.getInt(CMEMessageFields.RptSeq.name()));
					// -1 marks the tradable as unsynchronised, so sequence checks restart from
					// this snapshot's RptSeq.
					ext.lastMsgReceived = -1;
					afterRefreshFromSnapshot = true;
				} else if (ext.lastMsgReceived > -1) {
					// tradable is already in sync, ignore this snapshot
					return;
				}
				// parseMarketData ignores incremental messages whose MsgSeqNum is not above this
				// value, since the snapshot already contains them.
				ext.lastPacketReceived = message.getInt(CMEMessageFields.LastMsgSeqNumProcessed.name());

				if (message.isDefined(CMEMessageFields.MDSecurityTradingStatus.name())) {
					// MDSecurityTradingStatus is an enum value
					CMETradingStatus type = CMETradingStatus.valueOf(message.getInt(CMEMessageFields.MDSecurityTradingStatus.name()));
					if (null != type && null != type.phase && null != type.status) {
						updateTradableStatus(tradable, type);
					} else {
						log.warn("Received unknown/invalid status " + type + " for tradable " + tradable.getId());
						return; // FIXME: is this right?
					}
				}

				BarakTimestamp now = BarakTimestamp.now();
				SequenceValue entries = message.getSequence(CMEMessageFields.MDEntries.name());
				BidAskChange change = BidAskChange.none;
				// Every snapshot entry is applied as a New at its level, and the changes
				// accumulate into one BidAskChange.
				for (GroupValue entry : entries.getValues()) {
					change = updateTradableField(tradable, CMEUpdateType.New, entry,
							message.getInt(CMEMessageFields.RptSeq.name()), now, change);
				}
				// Incremental entries must continue from this RptSeq.
				ext.lastMsgReceived = message.getInt(CMEMessageFields.RptSeq.name());

				QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable, now, layersForTC, 1);

				if (afterRefreshFromSnapshot) {
					synchronized (ext.deltaMessages) {
						for (MessageAndPacketSeqNum deltaMessage : ext.deltaMessages) {
							// Replays only the buffered deltas whose stored RptSeq is later than
							// the snapshot's. Passing true stops them from being buffered again
							// and limits them to this tradable.
							if (deltaMessage.packetSeqNum > message.getInt(CMEMessageFields.RptSeq.name())) {
								parseMarketData(deltaMessage.message, true, tradable);
							}
						}
						// Clearing the buffer and snapshotSent under the same lock that
						// parseMarketData uses for buffering means later deltas go straight to the
						// book.
						ext.deltaMessages.clear();
						ext.lastDeltaPacketStored = -1;
						ext.snapshotSent = false;
						log.info("Refresh from snapshot done for " + tradable.getName());
					}
				}
			}
		} else {
			log.error("Received market snapshot message without a security ID, ignoring");
		}
	}

	/**
	 * Applies an incremental refresh whose entries may belong to several tradables. When replaying
	 * after a snapshot, fromSnapshotSync is true and only entries for snapshotTradable are
	 * applied.
	 */
	protected void parseMarketData(Message message, boolean fromSnapshotSync, Tradable snapshotTradable) {
		try {
			BarakTimestamp now = BarakTimestamp.now();

			SequenceValue entries = message.getSequence(CMEMessageFields.MDEntries.name());
			// Holds the combined change for each tradable so that each is dispatched once, after
			// all entries, not once per entry.
			Map<Tradable, BidAskChange> tradableChangeMap = new HashMap<Tradable, BidAskChange>();

			for (GroupValue entry : entries.getValues()) {
				try {
					String symbol = entry.isDefined(CMEMessageFields.SecurityID.name())
							? String.valueOf(entry.getInt(CMEMessageFields.SecurityID.name())) : null;
					Tradable tradable = marketsManager.getTradable(symbol);

					if (tradable != null && (!fromSnapshotSync || tradable.equals(snapshotTradable))) {
						BidAskChange change = BidAskChange.none;

						CMETradableExt ext = (CMETradableExt) tradable.ext;
						int seqNum = entry.getInt(CMEMessageFields.RptSeq.name());
						int msgSeqNum = message.getInt(CMEMessageFields.MsgSeqNum.name());

						// Skips messages already covered by the last snapshot's
						// LastMsgSeqNumProcessed.
						if (msgSeqNum > ext.lastPacketReceived) {

							if (tradableChangeMap.containsKey(tradable)) {
								change = tradableChangeMap.get(tradable);
							}

							// While a snapshot is awaited, whole messages are buffered instead of
							// applied. snapshotSent is tested again inside the lock because
							// parseMarketSnapshot clears it under that lock. lastDeltaPacketStored
							// keeps a message that has several entries for this tradable from
							// being stored twice.
							if (ext.snapshotSent && !fromSnapshotSync) {
								synchronized (ext.deltaMessages) {
									if (ext.snapshotSent && msgSeqNum > ext.lastDeltaPacketStored) {
										ext.deltaMessages.add(new MessageAndPacketSeqNum(message, seqNum));
										ext.lastDeltaPacketStored = msgSeqNum;
									}
								}
							} else {
								// A gap in RptSeq, for example last 5 and now 8, is reported. In
								// non-tolerant live parsing it also requests a snapshot for this
								// tradable and skips the entry.
								if (-1 != ext.lastMsgReceived && ext.lastMsgReceived + 1 < seqNum) {
									reportError(tradable, ext, seqNum);

									if (!tolerantParsing && !fromSnapshotSync) {
										feeds.refreshFromSnapshotForTradable(tradable);
										refreshedFromSnapshot = true;
										continue;
									}
								}

								// out-of-order or duplicate messages
								if (ext.lastMsgReceived > seqNum && seqNum != 1) {
									PlatformUIUtils.reportErrorMsg("Tradable " + tradable.getDisplayString()
											+ " messages got shuffled in udp (last: " + ext.lastMsgReceived + ", now: "
											+ seqNum + "), be careful!");
								} else if (ext.lastMsgReceived == seqNum) {
									PlatformUIUtils.reportErrorMsg("Tradable " + tradable.getDisplayString()
											+ " received same update twice " + seqNum + ", be careful!");
								} else { // just in time
									// lastMsgReceived only moves forward; when it is -1, any
									// positive RptSeq is accepted.
									if (seqNum > ext.lastMsgReceived)
										ext.lastMsgReceived = seqNum;

									// An entry of type J resets the tradable's extension state
									// before it is applied.
									if (entry.isDefined(CMEMessageFields.MDEntryType.name())
											&& entry.getString(CMEMessageFields.MDEntryType.name()).equals("J")) {
										ext.reset();
									}

									change = updateTradableField(tradable,
											CMEUpdateType.valueOf(entry.getInt(CMEMessageFields.MDUpdateAction.name())),
											entry, seqNum, now, change);
									tradableChangeMap.put(tradable, change);
								}
							}
						}
					}
				} catch (Exception ex) {
					// A failing entry is logged and the loop continues with the next entry, so one
					// bad entry does not drop the rest of the message.
					log.error("Error in market incremental update message: " + ex.getMessage() + " For entry " + entry);
				}
			}

			for (Tradable tradable : tradableChangeMap.keySet()) {
				QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable, now, layersForTC, 1);
			}
		} catch (Exception ex) {
			log.error("Error in market incremental update message : " + ex.getMessage() + " For message " + message);
		}
	}

	private void reportError(Tradable tradable, CMETradableExt ext, int seqNum) {
		// For example, a last value of 5 and a seqNum of 8 give "missed 2 updates".
		String msg = "Tradable " + tradable.getDisplayString() + " missed " + (seqNum - ext.lastMsgReceived - 1)
				+ " updates, be careful!";
		if (!tolerantParsing) {
			PlatformUIUtils.reportErrorMsg(msg);
		} else {
			log.warn(msg);
		}
	}

	/**
	 * Applies one MDEntries entry to the tradable: bids, offers and implied prices by their
	 * 1-based MDPriceLevel, an empty-the-book entry and trades; the change is added to the
	 * incoming one.
	 */
	protected BidAskChange updateTradableField(Tradable tradable, CMEUpdateType action, GroupValue entry, int seqNum,
			BarakTimestamp now, BidAskChange change)
	{
		CMETradableExt ext = (CMETradableExt) tradable.ext;
		// The entry type comes from the first character of MDEntryType; an unknown character
		// yields null, which is handled below.
		CMEEntryType type = CMEEntryType.valueOf(entry.getString(CMEMessageFields.MDEntryType.name()).charAt(0));
		float price = 0;
		if (entry.isDefined(CMEMessageFields.MDEntryPx.name())) {
			// The price is scaled by displayFactor. It is then either converted to base 32 or
			// passed through Stuff.removeFloatBullshit with the same factor.
			float priceMultiplied = (float) (entry.getDouble(CMEMessageFields.MDEntryPx.name()) * ext.displayFactor);
			price = ext.isBase32 ? BaseConversionUtils.convertToBase32(priceMultiplied) : Stuff.removeFloatBullshit(priceMultiplied, ext.displayFactor);
		}
		int size = entry.isDefined(CMEMessageFields.MDEntrySize.name()) ? entry.getInt(CMEMessageFields.MDEntrySize.name()) : 0;
		int orders = entry.isDefined(CMEMessageFields.NumberOfOrders.name()) ? entry.getInt(CMEMessageFields.NumberOfOrders.name()) : 0;
		// A missing level defaults to 1; level - 1 is what reaches the quote wrapper.
		int level = entry.isDefined(CMEMessageFields.MDPriceLevel.name()) ? entry.getInt(CMEMessageFields.MDPriceLevel.name()) : 1;
		if (type == null) {
			log.error("Unknown entry type in " + entry + " for tradable " + tradable.getId());
			return change;
		}
		switch (type) {
			case Bid:
			case Offer:
				return change.add(QuotesManager.getWrapper(type == CMEEntryType.Bid ? BidAsk.bid : BidAsk.ask)
						.updateQuotes(qmd, tradable, action.updateAction, level - 1, price, size, orders));
			case ImpliedBid:
			case ImpliedAsk:
				return change.add(QuotesManager.getWrapper(type == CMEEntryType.ImpliedBid ? BidAsk.bid : BidAsk.ask)
						.updateImpliedQuotes(qmd, tradable, action.updateAction, level - 1, price, size, orders));
			case EmptyTheBook:
				QuotesManager.bidWrapper.updateQuotes(qmd, tradable, UpdateAction.Clear, null, null, 0, 0);
				QuotesManager.askWrapper.updateQuotes(qmd, tradable, UpdateAction.Clear, null, null, 0, 0);
				// Clearing both sides returns both, whatever change came in.
				return BidAskChange.both;
			case Trade:
				// A trade adds its size to the volume and goes to ticker listeners; the book
				// change passes through unchanged.
				tradable.setVolume(tradable.getVolume() + size);
				QuotesManager.handleTrade(listeners.tickerChange, tradable, price, size, seqNum, now, null);
				return change;
			default:
				return change;
		}
	}

	/**
	 * With raw listeners present, the book is first reflected into auxQuotesCopy so listeners
	 * receive the old nQuotes and the new copy. It is then reflected again into nQuotes. Without
	 * listeners, it is reflected once. Returns whether the first change falls within layersForTC:
	 * with layersForTC 3, a first change at layer 5 gives false.
	 */
	protected static boolean dispatchRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners,
			Tradable tradable, BarakTimestamp timestamp, Quotes quotes, CMEBidAskWrapper bidAskWrapper,
			boolean tickerDriven, boolean implied)
	{
		int layerWhereFirstChangeOccurred;
		// this must be called BEFORE reflect-ing! (otherwise we overwrite the native book and don't know what's different in it)
		if (!rawBidAskChangeListeners.isEmpty()) {
			layerWhereFirstChangeOccurred = quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp,
					quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven, implied);
			quotes.reflectFullBookToNQuotes();
		} else {
			layerWhereFirstChangeOccurred = quotes.reflectFullBookToNQuotes();
		}
		return layerWhereFirstChangeOccurred < layersForTC;
	}

	protected void parseTradableStatus(Message message) {
		// A message with a symbol updates that tradable. Without a symbol, it updates every
		// tradable of the group named in the Symbol field.
		List<Tradable> tradables = new LinkedList<Tradable>();

		String symbol = CMEParseUtils.getSymbol(message);
		if (null != symbol) {
			Tradable tradable = marketsManager.getTradable(symbol);
			if (tradable != null) {
				tradables.add(tradable);
			}
		} else {
			tradables.addAll(CMEParseUtils.getTradablesByGroupID(marketsManager,
					message.getString(CMEMessageFields.Symbol.name())));
		}

		// When no tradable is found or the status field is absent, the message is only logged at
		// debug level.
		if (0 < tradables.size() && message.isDefined(CMEMessageFields.SecurityTradingStatus.name())) {
			// XXX: not 100% sure this is correct
			CMETradingStatus type = CMETradingStatus.valueOf(message.getInt(CMEMessageFields.SecurityTradingStatus.name()));
			if (null != type && null != type.phase && null != type.status) {
				for (Tradable tradable : tradables) {
					updateTradableStatus(tradable, type);
				}
			} else {
				log.warn("Received unknown/invalid status" + type);
				return;
			}
		} else {
			log.debug("Received new status for unknown tradable: " + message);
		}
	}
	
	private void updateTradableStatus(Tradable tradable, CMETradingStatus type) {
		// Listeners are notified only when the phase or the status actually differs, so a repeated
		// status produces no event.
		if (!tradable.getTradingPhase().equals(type.phase) || !tradable.getTradingStatus().equals(type.status)) {
			tradable.setTradingPhase(type.phase);
			tradable.setTradingStatus(type.status);
			listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
		}
	}
}
