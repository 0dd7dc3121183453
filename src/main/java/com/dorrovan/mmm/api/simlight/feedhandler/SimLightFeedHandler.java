/*
 * Builds a simulated feed handler whose markets are loaded from a DB4O object database instead of
 * a live feed. The constructor fills the inherited marketsManager. connect then initializes those
 * markets against this handler and reports the connection. Listeners can be registered at the
 * front or back of the notification order.
 */
package com.dorrovan.mmm.api.simlight.feedhandler;

import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.db4o.EmbeddedObjectContainer;
import com.db4o.ObjectSet;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;

public class SimLightFeedHandler extends FeedHandler
{	
	private final IDFeedHandlerListeners listeners = new IDFeedHandlerListeners();
		
	public SimLightFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager modules, Iterable<TradableGroup> tradableGroups)
	{
		super(tradingConnection, modules, tradableGroups);
		// Runs right after the superclass constructor, so markets are registered before connect
		// can be called.
		createMarketManager();
	}
	
	public void registerLast(FeedHandlerListener... fhls)
	{
		this.listeners.register(RegisterLogic.last, fhls);
	}
	
	public void  registerFirst(FeedHandlerListener... fhls)
	{
		this.listeners.register(RegisterLogic.first, fhls);
	}
	
	public FeedHandlerType getFeedHandlerType()
	{
		return FeedHandlerType.FeedHandlerTypeEnum.SimLight;
	}
	
	public void connect()
	{
		// Markets are initialized before notifyConnected, so listeners told of the connection
		// already see them.
		marketsManager.initializeMarkets(this);
		notifyConnected();
	}
	
	public void disconnect()
	{		
	}
	
	/* PRIVATE */
	
	private void createMarketManager()
	{
		// The provider is looked up by the market-manager file name and released with the same
		// name once all three queries have been read.
		DB4OConnectionProvider cp =  DB4OConnectionProvider.getInstance(DB4OConnectionProvider.getMarketManagerFileName());
		EmbeddedObjectContainer db = cp.getConnection();
		ObjectSet<OptionsMarket> optionMarketQuery = db.query(OptionsMarket.class);
		while(optionMarketQuery.hasNext())
		{
			marketsManager.registerOptionsMarket(optionMarketQuery.next());
		}
		ObjectSet<StockMarket> stockMarketQuery = db.query(StockMarket.class);
		// Unlike the options loop, only the first stored StockMarket is registered.
		if(stockMarketQuery.hasNext())
		{
			marketsManager.registerStockMarket(stockMarketQuery.next());
		}
		ObjectSet<TradableRegistryImpl> tradableRegistryQuery = db.query(TradableRegistryImpl.class);
		while(tradableRegistryQuery.hasNext())
		{
			TradableRegistryImpl tradableRegistry = tradableRegistryQuery.next();
			// Only registries without their own master are passed on; if several qualify, each
			// call overwrites the previous one and the last returned wins.
			if (tradableRegistry.getMasterOfTradables() == null)
			{
				marketsManager.setMasterOfTradables(tradableRegistry);
			}
		}
		DB4OConnectionProvider.releaseInstance(DB4OConnectionProvider.getMarketManagerFileName());
	}
}
