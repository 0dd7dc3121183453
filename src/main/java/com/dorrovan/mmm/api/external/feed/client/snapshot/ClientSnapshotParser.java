/*
 * Consumes one cycle of FAST-decoded market data snapshot messages, loads each into its tradable,
 * and then ends the cycle. parse filters by template name and passes snapshot messages to
 * parseOrderBookSnapshotInformation. That method decodes them through MarketAPIDeSerializer, fills
 * in prices, quote levels, volume and trading phase, marks the tradable's ClientTradableExt as
 * snapshotted and raises change events. A counter of applied snapshots is compared with the number
 * of tradables known at construction. When they match, the snapshot listener is told and the feed
 * set by registerFeed is disconnected; after that, later messages only force that disconnect.
 */
package com.dorrovan.mmm.api.external.feed.client.snapshot;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.external.feed.client.utils.ClientTradableExt;
import com.dorrovan.mmm.api.external.feed.client.utils.MarketAPIDeSerializer;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIDataEntryType;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.openfast.Message;

public class ClientSnapshotParser extends  AbstractParser {
	
	private static final Logger log = Logger.getLogger(ClientSnapshotParser.class);
	private final MarketsManager marketsManager;
	/**
	 * Target value for counter, fixed at construction, so tradables added to the master list later
	 * are not counted.
	 */
	private final int tradablesSize;
	private final SnapshotProcessedListener snapshotListener;
	private final FeedHandlerListeners listeners;
	private final MarketAPIDeSerializer deSerializer;
	/**
	 * Stays false until a snapshot with sequence number 1 arrives, and every snapshot before that
	 * is dropped. Example: a stream joined at seqNum 5 has 5, 6 and so on ignored until a message
	 * carrying seqNum 1 appears.
	 */
	private boolean startedSnapshots = false;
	/**
	 * Once true, parse applies nothing more and only makes sure the feed is disconnected.
	 */
	private boolean finishedSnapshots = false;
	private Feed feed;
	/**
	 * Counts only the snapshots actually applied; dropped, unknown, id-less and duplicate ones
	 * leave it unchanged.
	 */
	private int counter = 0;

	public ClientSnapshotParser(MarketsManager marketsManager , SnapshotProcessedListener snapshotListener, FeedHandlerListeners listeners) {
		super();
		this.marketsManager = marketsManager;
		this.listeners = listeners;
		this.snapshotListener = snapshotListener;
		this.tradablesSize = marketsManager.getAllTradablesFromMasterOfTradables().size();
		this.deSerializer = new MarketAPIDeSerializer();
	}

	@Override
	public void registerFeed(Feed feed) {
		this.feed = feed;
	}

	@Override
	public void setPacket(Object packet, String ipAndPort) {
	}

	@Override
	public void parse(Object msgObj) {
		// After the cycle has ended, any further message means the feed is still delivering, so it
		// is disconnected again if it still reports connected, and the message is dropped.
		if (finishedSnapshots) {
			if (feed!=null && feed.isConnected()) {
				log.info("Received messages after snapshot was finished and feed was not disconnected yet");
				try {
					feed.disconnect();
				} catch (IOException e) {
					PlatformUIUtils.reportErrorMsg("Error disconnecting after end of snapshots cycle" , e);
				}
			}
			return;
		}
		Message message = (Message) msgObj;
		String msgTemplateName = message.getTemplate().getName();
		if ("MarketDataSnapshot".equals(msgTemplateName)) {
			parseOrderBookSnapshotInformation(message);
			// Checked after every snapshot message, even one that was dropped, so if the master
			// list was empty at construction the first snapshot message ends the cycle.
			if (counter == tradablesSize) {
				log.info("Finished snapshots");
				this.finishedSnapshots = true;
				finishedSnapshotsCycle();
			}
		}
	}

	private void finishedSnapshotsCycle() {
		// The listener is notified before the disconnect, and a disconnect failure is only
		// reported; finishedSnapshots stays true either way.
		snapshotListener.snapshotProcessed(0 , -1);
		log.info("Client finishedSnapshotsCycle");
		if (feed!=null) {
			try {
				feed.disconnect();
			}
			catch (Exception ex) {
				PlatformUIUtils.reportErrorMsg("Error disconnecting after end of snapshots cycle" , ex);
			}
		}
	}

	private void parseOrderBookSnapshotInformation(Message message) {
		MarketAPIMarketSnapshot snapshot = (MarketAPIMarketSnapshot) deSerializer.parse(message);
		if (!startedSnapshots) {
			if (snapshot.seqNum != 1) {
				return;
			}
			startedSnapshots = true;
			log.info("Starting to handle snapshots snapshots");
		}
		// Snapshots with no id, or for a tradable marketsManager does not know, are skipped and
		// not counted.
		if (snapshot.tradableId == null) {
			return;
		}
		Tradable tradable = marketsManager.getTradable(snapshot.tradableId);
		if (tradable == null) {
			return;
		}
		ClientTradableExt ext = (ClientTradableExt) tradable.ext;
		// A second snapshot for the same tradable is reported and skipped, so the first one's data
		// stays in place and counter does not move.
		synchronized (tradable.ext) {
			if (ext.snapshotReceived) {
				PlatformUIUtils.reportErrorMsg("Client Snapshot: received snapshot more than once for " + tradable.getName());
				return;
			}
		}
		tradable.initBidAsk();
		for (MarketAPITradableChange update : snapshot.updates) {
			switch (update.type) {
			case Last:
				tradable.setLastDealPrice(update.price);
				tradable.setLastDealVolume(update.amount);
				break;
			case Bid:
			case Offer:
				// Feed levels are 1-based and the wrapper takes a 0-based index, so level 1 is
				// written at index 0; Offer entries go to the ask side.
				QuotesManager.getWrapper(MarketAPIDataEntryType.Bid.equals(update.type) ? BidAsk.bid : BidAsk.ask)
						.updateQuotes(qmd , tradable , UpdateAction.Overlay , update.level - 1 , update.price , update.amount , 0);
				break;
			case Base:
				tradable.setBasePrice(update.price);
				break;
			case Settlement:
				// A zero settlement price is treated as absent, so the previous settlement is
				// kept.
				if (update.price != 0) {
					tradable.setLastSettlement(update.price);
				}
				break;
			default:
				break;
			}
		}
		tradable.setVolume(snapshot.totalVolume);
		if (snapshot.tradingPhase != null) {
			tradable.setTradingPhase(snapshot.tradingPhase); // set tradable trading phase
			listeners.tradingPhaseChange.tradingPhaseChanged(tradable); // inform about trading phase change
		}
		// The flag and the recorded sequence number are written together, and only after all of
		// the snapshot's data has been applied.
		synchronized (tradable.ext) {
			ext.snapshotReceived = true;
			ext.lastMsgReceived = snapshot.lastSeqNumProcessed;
		}
		// Events are raised once per snapshot, after all of its levels are written, stamped with
		// the current time.
		QuotesManager.dispatchEventsAndReflectChanges(this.listeners , tradable , BarakTimestamp.now() , tradable.getMarketDepth() ,
				tradable.getImpliedMarketDepth());
		counter ++;
	}
}
