/*
 * Describes a stock by id, exchange and base asset, and resolves it either to a live Stock or to a
 * set of tradable groups for requesting it. getTradable first picks a markets manager, then looks
 * the id up as a tradable id and, failing that, as an ISIN. getTradableGroups builds one custom
 * stock group, which it enriches with InteractiveData exchange and base-asset data when the
 * stock's feed handler is of that type. The id, base asset and exchange are fixed at construction,
 * and clone also carries over the public correlated-stock fields.
 */
package com.dalrolio.capital.model.entity.tradabledescription;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDStockFixDataParser;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDStocksProperties;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeBasedModuleContext;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeBasedModuleContext;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashSet;
import java.util.Set;

public class StockDescription implements TradableDescription {
	public final String stockId;
	private final BaseAsset baseAsset;
	private final Exchange exchange;
	/**
	 * Overwritten on each pass of getTradableGroups down the InteractiveData path.
	 */
	private IDExchange idExchange = null;
	public String correlatedStockId = null;
	public Exchange correlatedStockExchange = null;

	public StockDescription(String stockId, BaseAsset baseAsset, Exchange exchange) {
		this.stockId = stockId;
		this.baseAsset = baseAsset;
		this.exchange = exchange;
	}

	@Override
	public TradableDescription clone() {
		StockDescription stockDescription = new StockDescription(stockId, baseAsset, exchange);
		stockDescription.correlatedStockId = correlatedStockId;
		stockDescription.correlatedStockExchange = correlatedStockExchange;
		return stockDescription;
	}

	@Override
	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	/**
	 * A no-op because baseAsset is final; the value from the constructor is kept.
	 */
	@Override
	public void setBaseAsset(BaseAsset ba) {
		// read-only
	}

	public Exchange getExchange() {
		return exchange;
	}

	@Override
	public Stock getTradable(TheOnlyTradingConnection tradingConnection) {			
		// A missing manager or stock market yields null rather than an exception.
		MarketsManager mm = getMarketsManager (tradingConnection);

		if (mm == null)	{
			return null;
		}

		StockMarket stockMarket = mm.getStockMarket();
		if (stockMarket == null)
			return null;
		
		String symbolToUse = stockId;
		return findStock(stockMarket, symbolToUse);
	}

	private Stock findStock(StockMarket stockMarket, String tradableId) {
		// The id is tried first as a direct tradable id; if that finds nothing or finds a
		// non-stock, the same string is retried as an ISIN, and the result is null when both
		// lookups miss.
		Tradable tradable = stockMarket.getById(tradableId);
		if (tradable == null || !tradable.isStock()) {
			tradable = stockMarket.findStockByIsin(tradableId);
		}
		return (Stock) tradable;
	}

	private MarketsManager getMarketsManager(TheOnlyTradingConnection tradingConnection) {
		MarketsManager mm = null;
		// With two or more feed handlers, global properties choose the manager: separation by
		// tradable type wins over separation by exchange, and with neither the InteractiveData
		// feed handler is used, leaving mm null if it is absent. With zero or one handler, the
		// connection's own manager is returned.
		if (1 < tradingConnection.getFeedHandlers().size()) {
			if (GlobalProperties.getInstance().separateFeedAndOMSByTradableType()) {
				mm = new MultiMarketTradableTypeBasedModuleContext(tradingConnection).getFeedHandler(TradableType.stock).getMarketsManager();
			} else if (GlobalProperties.getInstance().separateFeedAndOMSByExchange()){
				mm =  new ExchangeBasedModuleContext(tradingConnection).getFeedHandler(exchange).getMarketsManager();
			} else {
				FeedHandler feedHandler = tradingConnection.getFeedHandlerByType(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);
				if (feedHandler != null)
					mm = feedHandler.getMarketsManager();
			}
		} else
			mm = tradingConnection.getMarketsManager();
		return mm;
	}

	@Override
	public boolean isParallel(Tradable origTradable) {
		return false;
	}

	@Override
	public Tradable getParallelTradable(TheOnlyTradingConnection tradingConnection, Tradable origTradable) {
		return null;
	}

	@Override
	public Set<TradableGroup> getTradableGroups() {
		Set<TradableGroup> res = new HashSet<TradableGroup>();

		// The feed handler type decides which group is built: InteractiveData gets an
		// IDCustomStockGroup, and any other type gets a plain CustomStocksIdGroup keyed by the
		// stock id.
		FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(TradableType.stock, baseAsset, exchange);
		CustomStocksIdGroup group;
		if (feedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.InteractiveData)
		{
			// The static exchange map is tried first; only an unmapped exchange falls back to the
			// per-stock properties data, and data missing there throws PlatformException.
			idExchange = IDExchange.idExchangesByExchange.get(exchange);
			if(idExchange == null) 
			{
				IDStockFixDataParser.IDStockExtraData stockData = IDStocksProperties.getInstance().getStockData(stockId);
				if (stockData == null || stockData.exchange == null)
					throw new PlatformException("Could not find ID stock data in file InteractiveDataStocks.properties stock Id=" + stockId);
				
				idExchange = stockData.exchange;
			}
			
			IDStockExt stockExt = new IDStockExt(idExchange, "");			
			if (baseAsset != null) 
			{
				stockExt.baseAsset = baseAsset;
				// The base asset's extension for this feed handler type is cast to IDBaseAssetExt,
				// and its stock extension supplies the step strategy.
				IDBaseAssetExt idBaseAssetExt = (IDBaseAssetExt)baseAsset.getBaseAssetExtension(feedHandlerType);
				IDStockExt baseAssetStockExt = idBaseAssetExt.stocksExt; 
				stockExt.stepStrategy = baseAssetStockExt.stepStrategy;
				
				// For CXE and BXE the base asset's original exchange is not copied, so the new
				// extension keeps its own value.
				if(exchange != Exchange.CXE && exchange != Exchange.BXE)
				{
					stockExt.originalExchange = baseAssetStockExt.originalExchange;
				}
			}
		
			group = new IDCustomStockGroup(stockExt, stockId);
		}
		else
		{
			group = new CustomStocksIdGroup(stockId);
		}
		
		// The feed handler type is set on whichever group was built, so a normal return always
		// holds exactly one group.
		group.setFeedHandlerType(feedHandlerType);
		
		res.add(group);
		return res;
	}
	
	@Override
	public String getDisplayName() {
		// For example, stock id "ABC" on an exchange constant named X gives "ABC_X".
		return stockId + "_" + exchange.name();
	}
	
	@Override
	public String getShortName() {
		return getDisplayName();
	}
	
	@Override
	public TradableType getType()
	{
		return TradableType.stock;
	}
	
	@Override
	public boolean matchesDescription(Tradable tradable) {
		if (!tradable.isStock())
			return false;	

		Stock stock = (Stock)tradable;
		// Only the id is compared, so the same id on two exchanges matches descriptions for both.
		return stock.getId().equals(stockId);
	}

}
