/*
 * Loads fixed data for stock listings from the feed and turns the reply into registered Stock
 * objects. process picks the query exchange from the shared extra-data map and sends a wildcard
 * query; each reply message is walked key by key in parse. A Symbol key either creates and
 * registers a Stock in the markets manager, or, for listings that feed a united book, only records
 * a mapping to the original stock id. Later price keys in the same message update that stock.
 * updateListedStocks runs separately and links each registered stock to its original listing
 * through the correlated stock id.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFixedDataProcessor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.IndexExtension;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

/**
 * Responsible for parsing the reply of a stock query, 
 * initializing a stock and registering it on the given StockMarket
 */
public class IDStockFixDataParser {

	protected static final Logger log = Logger.getLogger(IDStockFixDataParser.class);
	
	private final MarketsManager marketsManager;
	/**
	 * Keyed by stock id, then exchange, then base asset. Lookups read it, and parse also writes
	 * base prices into entries of stocks that are not registered yet.
	 */
	private final Map<String, Map<IDExchange, Map<BaseAsset, IDStockExtraData>>> tradablesExtraData;
	/**
	 * Maps each exchange's listing symbol to its original stock id. parse calls get(exchange).put,
	 * so any exchange that reaches that call must already have an inner map, or a
	 * NullPointerException is thrown.
	 */
	private final Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap;
	/**
	 * These three settings are read once, when the class loads, so changing GlobalProperties later
	 * has no effect here.
	 */
	private static final boolean batsChiXUnitedBook = GlobalProperties.getInstance().batsChiXUnitedBook();
	private static final boolean interactiveDataUnitedBook = GlobalProperties.getInstance().interactiveDataUnitedBook();
	private static final Map<IDExchange, List<IDExchange>> correlatingExchangesForUnitedBook = GlobalProperties.getInstance()
			.getCorrelatingExchangesForUnitedBook();
	
	public IDStockFixDataParser(MarketsManager marketsManager, Map<String, Map<IDExchange, Map<BaseAsset, IDStockExtraData>>> tradablesExtraData,
			Map<IDExchange, Map<String, String>> externalExchangesStockIdToOrigStockIdMap) {
		this.marketsManager = marketsManager;
		this.tradablesExtraData = tradablesExtraData;  
		this.externalExchangesStockIdToOrigStockIdMap = externalExchangesStockIdToOrigStockIdMap;
	}
	
	public void process(IDFeed feed, final IDTradableExt tradableExt, final String stockId, final Listener listener) throws IOException {
			
		
		// If any level of the lookup is missing, extraData is null and the query falls back to the
		// tradable's level-1 exchange. The cast to IDStockExt is reached only when the exchange
		// entry exists.
		Map<IDExchange,Map<BaseAsset,IDStockExtraData>> exchangeMap = tradablesExtraData.containsKey(stockId) ? 
				tradablesExtraData.get(stockId) : null;
		IDStockExtraData extraData = (exchangeMap != null && exchangeMap.containsKey(tradableExt.level1Exchange)) ? 
				exchangeMap.get(tradableExt.level1Exchange).get(((IDStockExt)tradableExt).baseAsset) : null;			
		final IDExchange exchange = (extraData != null && extraData.exchange != null) ? extraData.exchange : tradableExt.level1Exchange;			
		
		feed.queryWildCard(exchange, stockId, new IDQueryReplyListener() {
			@Override
			public boolean replyReceived(IDMessage msg) {				
				// Returns true only for a message that contained a QueryStatus key.
				return parse(msg.keyvals, tradableExt, listener, exchange);
			}
		}, IDFeed.FeedType.fast);	
		
		
	}

	
	private boolean parse(Header<IDKeyVal> msgData, final IDTradableExt tradableExt, Listener listener, IDExchange exchange) {
		// valid and stock are local to one message. Price keys only reach a stock whose Symbol key
		// came earlier in that same message.
		boolean valid = false;
		Stock stock = null;
		
		IDStockExtraData extraData = null;
		
		for (Node<IDKeyVal> node = msgData.next(); node.isNotHeader(); node = node.next()) {
			IDKeyVal kv = node.value;
			if (kv.safeToken == null) continue; // Not supported, we don't need this
			switch(kv.safeToken) {
			case QueryStatus:
				String status = kv.value;				
				// A status other than "0" is only logged, and the message still counts as valid.
				if (!status.equals("0")) { // Bad status?
					log.info("Status not valid: " + msgData.useManualString());
				}
				valid = true;
				break;
			case Symbol:
				String symbol = kv.value;
				
				// Exchanges that have a correlating-exchange list use the raw symbol as the stock
				// id. All others derive the id from the exchange and symbol.
				String stringId = !correlatingExchangesForUnitedBook.containsKey(exchange) ? IDFixedDataProcessor.createTradableIdFromSymbol(exchange, symbol) : symbol;
				
				// If the derived id has no entry, the lookup retries with the raw symbol.
				Map<IDExchange, Map<BaseAsset, IDStockExtraData>> exchangeMap = tradablesExtraData.containsKey(stringId) ? 
						tradablesExtraData.get(stringId) : tradablesExtraData.get(symbol);
				extraData = (exchangeMap != null && exchangeMap.containsKey(exchange)) ? 
						exchangeMap.get(exchange).get(((IDStockExt)tradableExt).baseAsset) : null;
				String fullName = (extraData != null) ? extraData.name : symbol;	
				
				// Listings that feed another stock's united book are only mapped to the original
				// stock id, and no Stock object is created for them. On the BATS or Chi-X branch,
				// extraData may be null here, and then no mapping is added.
				if ((interactiveDataUnitedBook && (extraData != null) && (extraData.correlatedStockId != null))
						|| (batsChiXUnitedBook && (exchange == IDExchange.ChiXEurope_L1 || exchange == IDExchange.BATSEurope_L1))) {
					
					if (extraData != null) {
						externalExchangesStockIdToOrigStockIdMap.get(exchange).put(symbol, extraData.correlatedStockId);
					}
					break;
				}
				
				// An already registered stock is reused as it is. None of the creation steps below
				// run, and only the price keys update it.
				stock = marketsManager.getStockMarket().getById(stringId);
				if (stock == null) {
					IDStockExt groupExt = (IDStockExt)tradableExt;
					Exchange exchangeEnum = exchange.exchange; 
					// extraData.originalExchange is used only when the group also has an original
					// exchange. For example, group X with extra Y gives Y; group null with extra Y
					// gives the feed exchange.
					if (groupExt.originalExchange != null) {
						exchangeEnum = groupExt.originalExchange;
						if (extraData != null && extraData.originalExchange != null) {
							exchangeEnum = extraData.originalExchange;
							log.info("Using special exchange " + exchangeEnum + " for stock " + stringId);
						}
						else {
							log.info("Using original exchange " + exchangeEnum + " for stock " + stringId);
						}							
					}					
					stock = TradableFactory.createTradable(
							new StockTradableIdentifier(stringId, fullName, TradableType.stock, exchangeEnum));
					stock.setMinimumAmount(1);					
							
					// Precedence: the group's strategy first, then a constant step from the extra
					// data, otherwise none.
					if (groupExt.stepStrategy != null) { // If the groupExt has a step strategy, use it
						stock.setStepStrategy(groupExt.stepStrategy);
					} else if (extraData != null && extraData.step != null) { // Otherwise, if the extraData has a set step, use it
						stock.setStepStrategy(new ConstantStepStrategy(stock.getName() + "StepStrategy", extraData.step));
					} // Otherwise, don't set a step strategy. This stock doesn't have a step.
					
					IDStockExt stockExt = new IDStockExt(exchange, groupExt.level2Exchange, 
						groupExt.bloombergExchangeSymbol, groupExt.originalExchange, groupExt.stepStrategy);

					if (extraData != null) {
						stock.setIsin(extraData.isin);
						stockExt.isin = extraData.isin;
						stockExt.correlatedStockId = extraData.correlatedStockId;
						if (extraData.reutersSymbol != null) {
							stock.setReutersSymbol(extraData.reutersSymbol);
						}
						if (extraData.sedol != null) {
							stock.setSedol(extraData.sedol);
						}
						if (extraData.basePrice != null) {
							stock.setBasePrice(extraData.basePrice);
						}
						
						// Here the lookup uses the same entry that supplied extraData. The base asset
						// with the lowest Pegasus id becomes the stock's base asset, and every
						// index base asset records this stock's correlation and index factor.
						for (IDStockExtraData stockExtraData:exchangeMap.get(exchange).values()) {
							// The first entry is always taken, and after that any entry with a
							// smaller Pegasus id replaces it.
							if (stockExt.baseAsset == null || (stockExt.baseAsset.getPegasusId()>stockExtraData.baseAsset.getPegasusId())) {
								stockExt.baseAsset = stockExtraData.baseAsset;
							}
							IndexExtension indexExt =  stockExtraData.baseAsset != null ? stockExtraData.baseAsset.getIndexExt() : null;
							if (indexExt != null) {
								indexExt.stocksCorrelationMap.put(stringId, stockExtraData.correlatedStockId);
								indexExt.factorsMap.put(stringId, stockExtraData.indexFactor);
							}
						}						
					}

					// The Bloomberg symbol is generated after the ISIN, codes and prices are set
					// on the stock.
					stock.setBloombergSymbol(BloombergSymbolGenerator.generateStockSymbol(stock, stockExt.bloombergExchangeSymbol));

					stock.ext = stockExt;

					marketsManager.getStockMarket().register(stock.getId(), stock);					
				}
				break;
			// This case applies to listings whose Symbol key produced no Stock.
			case YestTradeClosePrice:
				// With no Stock created, the price goes to the correlated original stock. If that
				// stock is not registered yet, the price is stored in any extra data it has under
				// every exchange that correlates with this one.
				if (stock != null) { // Normal stock
					// Overrides any base price set from the extra data during creation.
					float basePrice = TypeFormat.parseFloat(kv.value);				
					stock.setBasePrice(basePrice);				
					break;
				}else if (interactiveDataUnitedBook && (extraData != null) && (extraData.correlatedStockId != null)) {
					Stock originalStock = marketsManager.getStockMarket().getById(extraData.correlatedStockId);
					if (originalStock != null) {
						originalStock.setBasePrice(TypeFormat.parseFloat(kv.value));
						break;
					}else{							
						for(IDExchange idExchange:correlatingExchangesForUnitedBook.keySet()){
							List<IDExchange> idExchanges = correlatingExchangesForUnitedBook.get(idExchange);
							for(IDExchange correlatedExchange:idExchanges){
								// Only the first match inside each list is handled. The break
								// leaves that inner list only, and the outer loop goes on checking
								// every other correlating exchange.
								if(correlatedExchange.equals(exchange)){									
									Map<IDExchange,Map<BaseAsset,IDStockExtraData>> exchangeMap2 = tradablesExtraData.containsKey(extraData.correlatedStockId) ?
											tradablesExtraData.get(extraData.correlatedStockId) : null;
									IDStockExtraData extraData2 = (exchangeMap2 != null && exchangeMap2.containsKey(idExchange)) ? 
											exchangeMap2.get(idExchange).get(((IDStockExt)tradableExt).baseAsset) : null;
									if (extraData2 != null) {
										extraData2.basePrice = TypeFormat.parseFloat(kv.value);
									}
									break;
								}
							}
						}
						break;
					}
				}
			// A YestTradeClosePrice with no stock and no correlated id falls through to this case.
			// With stock null it does nothing, and the break below ends it.
			case TradeHigh:
				if (stock != null) {
					stock.setHighDailyPrice(TypeFormat.parseFloat(kv.value));
				}
				break;
			case TradeLow:
				if (stock != null) {
					stock.setLowDailyPrice(TypeFormat.parseFloat(kv.value));
				}
				break;
			}
		}
		
		// Only report once a query status was received
		if (valid)
			listener.fixDataProcessed(stock);
		
		// When valid is false, the listener is not called and the message is not treated as the
		// end of the reply.
		return valid;		
	}

	/**
	 * Iterates the markets manager's stocks but looks up originals in the stockMarket argument.
	 * Each call appends again, so a second call would list every stock twice in listedStocks.
	 * Every stock's ext must be an IDStockExt, or the cast throws.
	 */
	public void updateListedStocks(StockMarket stockMarket) {
	    for (Stock stock:marketsManager.getStockMarket().getAllTradables()) {
	    	String correlatedStockId = ((IDStockExt)stock.ext).correlatedStockId;
	        if (correlatedStockId != null) {
	            Stock originalListing = stockMarket.getById(correlatedStockId);
	            if (originalListing != null) {
	                originalListing.listedStocks.addLast(stock);
	                stock.originalListing = originalListing;			
	            }
	        }
	    }		
	}

	/**
	 * The four constructor fields are fixed. The others are optional and may be filled after
	 * construction; parse itself sets basePrice for stocks that are not registered yet.
	 */
	public static class IDStockExtraData {
		public final String symbol;
		public final String name;
		public final String isin;
		public final BaseAsset baseAsset;
		public String reutersSymbol = null;
		public String sedol = null;
		public IDExchange exchange = null;
		public String correlatedStockId = null;
		/**
		 * Defaults to 1 and is copied into the index base asset's factorsMap for the stock.
		 */
		public float indexFactor = 1f;	
		public IDExchange exchangeLevel2 = null;	
		public Double step = null;
		public Exchange originalExchange = null;
		public Float basePrice = null;
		
		public IDStockExtraData(String symbol, String name, String isin, BaseAsset baseAsset) {
			this.symbol = symbol;
			this.name = name;
			this.isin = isin;
			this.baseAsset = baseAsset;
		}
	}
	
	/**
	 * stock is null when the message had no Symbol key or its Symbol only added a united-book
	 * mapping.
	 */
	public static interface Listener {
		void fixDataProcessed(final Stock stock);
	}
	
}
