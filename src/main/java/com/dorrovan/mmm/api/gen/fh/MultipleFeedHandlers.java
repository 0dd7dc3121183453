/*
 * Combines several feed handlers into one FeedHandler that presents their tradable groups and
 * markets together, forwards listener registration to each child, and starts or stops all children
 * at once. The constructor gathers every child's tradable groups for the base class, then builds a
 * combined markets manager. That manager is either routed per tradable type from global properties
 * or spans all children. A shared atomic counter is bumped by a connection listener on each child
 * and zeroed by disconnect; it triggers notifyConnected once every child has reported connected.
 */
package com.dorrovan.mmm.api.gen.fh;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.model.markets.MultipleMarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.TradableTypeMarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MultipleFeedHandlers<F extends FeedHandler> extends FeedHandler {

	private static final boolean separateFeedAndOMSByTradableType = GlobalProperties.getInstance().separateFeedAndOMSByTradableType();
	private static final boolean separateFeedAndOMSByExchange = GlobalProperties.getInstance().separateFeedAndOMSByExchange();
	private final F[] feedHandlers;
	/**
	 * Counts children that have reported connected since the last disconnect; it is compared
	 * against feedHandlers.length.
	 */
	private AtomicInteger connectedFeedHandlersCounter = new AtomicInteger();

	public MultipleFeedHandlers(F[] feedHandlers) {
		// Takes the connection from the first child, so the array must hold at least one handler.
		this(feedHandlers[0].getTheOnlyTradingConnection(), feedHandlers);
	}
	public MultipleFeedHandlers(TheOnlyTradingConnection tradingConnection, F[] feedHandlers) {
		// getTradableGroups is static because it runs inside the super call, before this object's
		// fields exist.
		super(
				tradingConnection,
				feedHandlers[0].getModuleManager(),
				getTradableGroups(feedHandlers));
		
		this.feedHandlers = feedHandlers;
		if (separateFeedAndOMSByTradableType) {
			Map<TradableType, FeedHandlerType> feedByTradableType = GlobalProperties.getInstance().getFeedByTradableType();
			TradableTypeMarketsManager tradableTypeMarketsManager = new TradableTypeMarketsManager();
			// Each configured tradable type gets the markets manager of the first child whose type
			// matches; a type with no matching child is not added.
			for (TradableType tradableType : feedByTradableType.keySet()) {
				FeedHandlerType feedHandlerType = feedByTradableType.get(tradableType);
				for(FeedHandler feedHandler : feedHandlers) {
					if (feedHandler.getFeedHandlerType() == feedHandlerType) {
						tradableTypeMarketsManager.addMarketManager(feedHandler.getMarketsManager(), tradableType);
						break;
					}
				}
			}
			marketsManager = tradableTypeMarketsManager;
		}

		else if (separateFeedAndOMSByExchange) {
			marketsManager = new MultipleMarketsManager(feedHandlers);
		}
		else {
			marketsManager = new MultipleMarketsManager(feedHandlers);
		}

		for(final FeedHandler feedHandler : feedHandlers) {
			feedHandler.registerConnectionListener(new ConnectionListener() {
				
				@Override public void connected() {
					// The counter is reset only by disconnect, so a handler that reconnects on its
					// own counts again and can push the total past the array length.
					int connectedFeeds = connectedFeedHandlersCounter.incrementAndGet();
					
					// Fires only when the count hits exactly feedHandlers.length, so
					// notifyConnected runs once per disconnect/connect cycle.
					if (connectedFeeds == feedHandlers.length) {
						notifyConnected();
					}
				}
			});
		}
	}
	
	/**
	 * Concatenates the children's groups in array order and keeps any duplicates.
	 */
	private static Iterable<TradableGroup> getTradableGroups(FeedHandler[] feedHandlers) {
		ArrayList<TradableGroup> tradableGroups = new ArrayList<TradableGroup>();
		for(FeedHandler feedHandler : feedHandlers) {
			for(TradableGroup tradableGroup : feedHandler.getMarketsManager().getTradableGroups()) {
				tradableGroups.add(tradableGroup);
			}
		}
		return tradableGroups;
	}

	/**
	 * Hands the same listener instances to every child, so each listener receives callbacks from
	 * all feeds.
	 */
	@Override public void registerLast(FeedHandlerListener... fhls) {
		for(FeedHandler feedHandler : feedHandlers) {
			feedHandler.registerLast(fhls);
		}
	}
	@Override public void registerFirst(FeedHandlerListener... fhls) {
		for(FeedHandler feedHandler : feedHandlers) {
			feedHandler.registerFirst(fhls);
		}
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		// Reports the combined type rather than any child's; containsFeedType answers questions
		// about the children.
		return FeedHandlerType.FeedHandlerTypeEnum.MultiFeed;
	}

	@Override
	public void connect() {
		// Each child connects on its own thread, so one slow child does not hold up the others,
		// and this call returns before any connection completes.
		for(final FeedHandler feedHandler : feedHandlers) {
			new Thread(new Runnable(){
				@Override public void run() {
					feedHandler.connect();
		}}).start();}
	}

	@Override
	public void disconnect() {
		// Zeroed before the disconnect threads start, so the next connect cycle counts from zero.
		connectedFeedHandlersCounter.set(0);
		for(final FeedHandler feedHandler : feedHandlers) {
			new Thread(new Runnable(){
				@Override public void run() {
					feedHandler.disconnect();
		}}).start();}
	}

	public boolean containsFeedType(FeedHandlerType type) {
		for (FeedHandler feedHandler : feedHandlers) {
			if (feedHandler.getFeedHandlerType().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
}
