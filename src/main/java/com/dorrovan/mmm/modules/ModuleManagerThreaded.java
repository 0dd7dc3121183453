/*
 * Relays market-feed and order-management callbacks to the registered modules, and for some events
 * to tools as well. Each public feed event goes through the module's public events handler. Each
 * private order, deal, position and quote event goes through its private events handler. Most
 * events first check the module's interest in the event or its tradable and catch each module's
 * exception, so one failing module does not stop delivery to the others. The module map is rebuilt
 * as a new immutable map on every registration, and each dispatch loop iterates whatever map was
 * current when it started.
 */
package com.dorrovan.mmm.modules;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.collect.ImmutableMap;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.feed.player.ui.RecordingsUI;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.model.TenderTicker;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.modules.tools.ToolIfc;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.events.PrivateEventsModuleHandler;
import com.dorrovan.mmm.utils.events.PublicEventsModuleHandler;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import org.apache.log4j.Logger;

/**
 * This class handles the work of processing events and broadcasted them 
 * to the {@link com.dorrovan.mmm.modules.Module}
 *
 */
public class ModuleManagerThreaded extends ModuleManager
{
	/**
	 * Tool failures in tradableChanged are only logged here, while module failures go through
	 * handleException to the platform.
	 */
	private static final Logger log = Logger.getLogger(ModuleManagerThreaded.class);

	/**
	 * Read once when the class loads, so changing the property later has no effect on handlers
	 * already built or built afterwards.
	 */
	private static final boolean runOMSInSeparateThread = GlobalProperties.getInstance().moduleManagerOMSInSeparateThread();

	/**
	 * Passed to every public events handler created in registerModule; its OMS counterpart above
	 * goes to the private handlers.
	 */
	private static final boolean runFeedInSeparateThread = GlobalProperties.getInstance().moduleManagerFeedInSeparateThread();

	/**
	 * The duplicate-name check runs before anything changes, so a rejected module leaves the map,
	 * its id counter and its handlers untouched. The map is replaced rather than mutated, so a
	 * dispatch loop already iterating the old map does not see the new module. Each module gets
	 * the counter's current value as its id, and the counter then advances, so successive
	 * registrations get increasing ids.
	 */
	@Override
	public void registerModule(Module module)
	{
		String name = module.getName();
		if (moduleMap.containsKey(name))
			throw new RuntimeException("Module with the name " + name + " already exists!");
		moduleMap = ImmutableMap.<String, Module>builder().putAll(moduleMap).put(name, module).build();
		module.setModuleManager(this);

		module.setUniqueId(moduleUniqueIdGenerator.getAndIncrement());

		module.registerPublicEventsHandler(new PublicEventsModuleHandler<Tradable>(module, runFeedInSeparateThread));
		module.registerPrivateEventsHandler(new PrivateEventsModuleHandler(module, runOMSInSeparateThread));
	}

	/**
	 * When superSpeed is set, the whole update is dropped: no tool, module or feed-monitor update
	 * happens. Otherwise tools are notified first, then interested modules, then the feed monitor
	 * for the tradable's base asset.
	 */
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp, String feedName) {

		if(!RecordingsUI.superSpeed) {

			Iterable<TradableChangeListener> itrTools = listenerToolsMap.values();
			for (TradableChangeListener listener : itrTools) {
				try {
					listener.tradableChanged(tradable, bidAskChange, timestamp);
				} catch (Exception e) {
					log.error("Error in tradable changed of a tool.",e);
				}
			}

			for (Module module : moduleMap.values()) {
				if(module.isInterested(tradable)) {
					try {
						module.getPublicEventsHandler().tradableChanged(tradable, bidAskChange, timestamp, feedName);
					} catch (Exception e1) {
						handleException(e1);
					}
				}
			}

			updateFeedMonitorByBaseAsset(tradable,timestamp);
		}

	}

	/**
	 * Unlike tradableChanged, this has no superSpeed check and notifies no tools. Only modules
	 * interested in the tradable get it, and the feed monitor is updated afterwards.
	 */
	public void impliedChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp, String feedName) {
		for (Module module : moduleMap.values()) {
			if(module.isInterested(tradable)) {
				try {
					module.getPublicEventsHandler().impliedChanged(tradable, bidAskChange, timestamp, feedName);
				}  catch (Exception e) {
					handleException(e);
				}
			}
		}

		updateFeedMonitorByBaseAsset(tradable,timestamp);
	}

	/**
	 * The interest check sits inside the try, so an exception thrown by isInterested itself is
	 * also routed to handleException. The same pattern holds for the other order, deal and
	 * position events below.
	 */
	public void orderApproved(Order order, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(order))
					module.getPrivateEventsHandler().orderApproved(order, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void orderModified(Order order, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(order))
					module.getPrivateEventsHandler().orderModified(order, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void orderDeleted(Order order, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(order))
					module.getPrivateEventsHandler().orderDeleted(order, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void orderCancledFailure(Order order, String omsName) {
	}

	public void dealHappened(Deal deal, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(deal))
					module.getPrivateEventsHandler().dealHappened(deal, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void positionChanged(Position position, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(position))
					module.getPrivateEventsHandler().positionChanged(position, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	/**
	 * The aggressor side is filled in only for tickers that arrive while superSpeed is off.
	 */
	public void tickerChanged(Ticker ticker, BarakTimestamp timestamp, String feedName)
	{
		if(!RecordingsUI.superSpeed) {
			// Infer the aggressor side from the tradable's current bid/ask when the feed did not supply it
			if (ticker.aggSide == null)
				ticker.aggSide = ticker.getPrice() >= ticker.getTradable().getAsk() ? BuySell.buy
						: (ticker.getPrice() <= ticker.getTradable().getBid() ? BuySell.sell : null);

			// The inferred side is written into the shared ticker before the loop, so every module
			// sees the same value. For example, with bid 99.5 and ask 100, a price of 100 gives
			// buy, 99.5 gives sell, and 99.8 leaves the side null.
			for (Module module : moduleMap.values())
			{
				try
				{
					if (module.isInterested(ticker))
						module.getPublicEventsHandler().tickerChanged(ticker, timestamp, feedName);
				} catch (Exception e)
				{
					handleException(e);
				}
			}
		}
	}

	/**
	 * Goes to every module with no interest check and no try/catch, so an exception from one
	 * handler propagates to the caller and later modules are not reached.
	 */
	public void tenderTickerChanged(TenderTicker tenderTicker, String feedName)
	{
		Iterable<Module> itrIterable = moduleMap.values();
		for (Module module : itrIterable)
		{
			module.getPublicEventsHandler().tenderTickerChanged(tenderTicker, feedName);
		}
	}

	/**
	 * Market-wide phase change: sent to all modules with no interest check and, as in
	 * tenderTickerChanged, no per-module exception handling.
	 */
	public void tradingPhaseChanged(TradableRegistry market, TradingPhase newTradingPhase, TradableType marketType, String feedName)
	{
		Iterable<Module> itrIterable = moduleMap.values();
		for (Module module : itrIterable)
		{
			module.getPublicEventsHandler().tradingPhaseChanged(market, newTradingPhase, marketType, feedName);
		}
	}

	/**
	 * Filtering uses isInterestedForTradingPhase, a separate check from the isInterested used by
	 * the other tradable events.
	 */
	public void tradingPhaseChanged(Tradable tradable, String feedName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if(module.isInterestedForTradingPhase(tradable))
					module.getPublicEventsHandler().tradingPhaseChanged(tradable, feedName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	/**
	 * Modules are notified before tools, and only tools that also implement FixDataListener
	 * receive the base-price change.
	 */
	public void stockBasePricesChanged(String feedName)
	{
		Iterable<Module> itrIterable = moduleMap.values();
		for (Module module : itrIterable)
		{
			module.getPublicEventsHandler().stockBasePricesChanged(feedName);
		}

		for (ToolIfc toolIfc : toolMap.values())
		{
			if (toolIfc instanceof FixDataListener)
				((FixDataListener) toolIfc).stockBasePricesChanged();
		}
	}

	/**
	 * Called on the module itself rather than through its events handler, and sent to every module
	 * without an interest check.
	 */
	@Override
	public void indicatorChanged(Tradable tradable)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				module.indicatorChanged(tradable);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	/**
	 * Interest is judged by the quote's tradable rather than by the quote object; the other quote
	 * callbacks below follow the same rule.
	 */
	public void quoteApproved(TwoSidedQuote quote, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(quote.getTradable()))
					module.getPrivateEventsHandler().quoteApproved(quote, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void quoteModified(TwoSidedQuote quote, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(quote.getTradable()))
					module.getPrivateEventsHandler().quoteModified(quote, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void quoteCancelled(TwoSidedQuote quote, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(quote.getTradable()))
					module.getPrivateEventsHandler().quoteCancelled(quote, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	public void quoteCancelledFailure(TwoSidedQuote quote, String omsName) {
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(quote.getTradable()))
					module.getPrivateEventsHandler().quoteCancelledFailure(quote, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	/**
	 * Unlike dealHappened, which asks about the deal itself, this asks about the deal's tradable.
	 */
	public void quoteDealHappened(Deal deal, String omsName)
	{
		for (Module module : moduleMap.values())
		{
			try
			{
				if (module.isInterested(deal.getTradable()))
					module.getPrivateEventsHandler().quoteDealHappened(deal, omsName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}
	}

	/**
	 * For the feed named "Client" only, a fatal message is shown and the "FeedError" sound is
	 * played before modules are told. Every other feed goes straight to the modules. Module
	 * handlers here are not wrapped in try/catch.
	 */
	@Override
	public void feedErrorOccurred(String feedName, int id, String description) {
		if(feedName.equals("Client")) {
			PlatformEnvironment.getInstance().dispatchFatalMessage(description);
			SoundUtil.play("FeedError");
		}
		Iterable<Module> modules = moduleMap.values();
		for (Module module : modules) {
			module.getPublicEventsHandler().feedErrorOccurred(feedName, id, description);
		}
	}

	/**
	 * The information message is dispatched for every feed, unlike feedErrorOccurred, which raises
	 * a platform alert only for "Client".
	 */
	public void feedErrorResolved(int id, String description, String feedName) {
		PlatformEnvironment.getInstance().dispatchInformationMessage(description);
		Iterable<Module> modules = moduleMap.values();
		for (Module module : modules) {
			module.getPublicEventsHandler().feedErrorResolved(id, description, feedName);
		}
	}

	public void settlementChanged(Tradable tradable, String feedName) {
		// Settlement changes go to every module, regardless of interest
		for (Module module : moduleMap.values())
		{
			try
			{
				module.getPublicEventsHandler().settlementChanged(tradable, feedName);
			} catch (Exception e)
			{
				handleException(e);
			}
		}

	}

	/**
	 * Wraps the exception as an error-severity PlatformException that carries the original message
	 * and cause, then hands it to the platform environment.
	 */
	private void handleException(Exception e)
	{
		PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
	}

}
