/*
 * Builds option contracts for each base asset from Bloomberg option-chain replies, then asks for
 * their mid prices, sending requests over a Rabbit channel and handling replies through
 * BloombergSubscriberListener handlers. processFixedData groups the markets' tradable groups by
 * base asset and stores that map in baseAssetSubscribeData. It then sends one OPT_CHAIN request
 * per base asset that has a Bloomberg extension. Each reply is split into option queries, which
 * are parsed into Contract objects, recorded in symbols and reported to the caller's
 * FixDataProcessedListener. requestInstrumentsUpdateForAllMarket reads both baseAssetSubscribeData
 * and symbols, so it must run after processFixedData has set the map.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dorrovan.mmm.api.bloomberg.subscriber.BloombergSubscriberMessage;
import com.dorrovan.mmm.api.bloomberg.subscriber.BloombergSubscriberRabbitUtils;
import com.dorrovan.mmm.api.bloomberg.subscriber.BloombergSubscriberRequest;
import com.dorrovan.mmm.api.bloomberg.subscriber.listener.BloombergSubscriberListener;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class BloombergFeed {
	/**
	 * Called after each OPT_CHAIN reply has been turned into contracts and processed by the
	 * OptionFixDataManager.
	 */
	public interface FixDataProcessedListener{
		void fixDataProcessed();
	}
	
	/**
	 * Maps option query strings from OPT_CHAIN replies to their type; every query is recorded,
	 * even ones that failed the pattern or were dropped as expired, and a repeated query
	 * overwrites its entry.
	 */
	private Map<String, TradableType> symbols = new HashMap<String, TradableType>();
	private boolean loggedIn = false;
	private BasicChannel bloombergChannel;
	private final MarketsManager marketsManager;

	private final IndexesAndWeights indicesAndWeights;
	/**
	 * Group 2 is the MM/dd/yy expiry, group 3 is P or C and group 4 is the strike; an optional
	 * capital word may sit between the ticker and the date. For a query ending in C100 followed by
	 * a space and a word, group 3 is C and group 4 is 100.
	 */
	private static final Pattern optionSymbolExpirationDatePattern = Pattern.compile("^[A-Z\\-0-9]+ ([A-Z]*) ?(\\d\\d/\\d\\d/\\d\\d) ([PC])([\\d\\.]+) .+$");
	
	public BloombergFeed(MarketsManager marketsManager, IndexesAndWeights indicesAndWeights) {
		this.marketsManager = marketsManager;
		this.indicesAndWeights = indicesAndWeights;
	}
	
	public boolean shouldReconnect() {
		return true;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	public void connect(ConnectionListener... listeners) throws IOException, SQLException {
		// The channel is created only once; disconnect leaves it in place, so later connects reuse
		// it.
		if(bloombergChannel == null) bloombergChannel = BloombergSubscriberRabbitUtils.createBasicChannel();

		// Listeners hear of the connection at once, before any option data has been requested.
		loggedIn = true;
		
		for (ConnectionListener listener : listeners)
			listener.connected();
		
	}

	public void processFixedData(final FixDataProcessedListener fixDataProcessedListener) throws IOException, SQLException {
		// One manager collects contracts from the replies of every base asset requested in this
		// call.
		final OptionFixDataManager optionFixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		
	    // Kept in the field because requestInstrumentsUpdateForAllMarket iterates it later.
	    baseAssetSubscribeData = getOptionsBaseAssets();
	    
		for (BaseAsset baseAsset : baseAssetSubscribeData.keySet()) {
			// Every key must be a TABaseAsset whose extension is a BloombergExtension, or the
			// casts throw; assets with no extension get no request.
			final BaseAssetExt bloombergExt = ((TABaseAsset)baseAsset).bloombergExt;
			if (bloombergExt != null) {
				final String indexQuery = ((BloombergExtension) bloombergExt).indexQuery;
				requestOptionsFixedData(indexQuery, baseAsset, optionFixDataManager, fixDataProcessedListener);
			}
		}
	}
	
	private void requestOptionsFixedData(String indexQuery, final BaseAsset baseAsset, final OptionFixDataManager optionFixDataManager, 
			final FixDataProcessedListener fixDataProcessedListener) {
		final String fieldName = "OPT_CHAIN";
		BloombergSubscriberListener.getListener().subscribe(indexQuery, new BloombergSubscriberRabbitUtils.BloombergSubscriptionMessagesHandler() {
			@Override
			public boolean handleMessage(BloombergSubscriberMessage message) {
				// Each OPT_CHAIN message is split on semicolons, so the manager processes and the
				// listener fires once per message, after all of its contracts are added.
				if (message.field.equals("OPT_CHAIN")) {
					String values = message.value;
					String[] queries = values.split(";");
					for (String optionQuery : queries) {
						createOption(optionQuery, optionFixDataManager, baseAsset);
						symbols.put(optionQuery, TradableType.option);
					}
					optionFixDataManager.processCollectedFixData();
					fixDataProcessedListener.fixDataProcessed();
				}
				
				return false;
			}
		});
		try {

			// A failed publish is only printed, so connect still succeeds and no listener call
			// comes for this base asset unless a message arrives anyway.
			BloombergSubscriberRabbitUtils.publishRequest(bloombergChannel, new BloombergSubscriberRequest(indexQuery, fieldName));
        }catch (Exception e){
            System.out.println("Could not send request for options to bloomberg: " + e);
        }
	}
	
	private void createOption(final String optionQuery, final OptionFixDataManager optionFixDataManager, final BaseAsset baseAsset) {
		final Matcher matcher = optionSymbolExpirationDatePattern.matcher(optionQuery);
		// Queries that do not match the pattern produce no contract.
		if (matcher.matches()) {
			final String expirationDateStr = matcher.group(2);
			final String putCallStr = matcher.group(3);
			final String strikeStr = matcher.group(4);
			if (strikeStr != null && putCallStr != null && expirationDateStr != null) {
				final Date expirationDate = DateUtils.stringToDate("MM/dd/yy", expirationDateStr);
				final float strike = Float.parseFloat(strikeStr);
				final boolean isCall = putCallStr.equals("C");
				final ContractType contractType = isCall ? ContractType.Call : ContractType.Put;
				final Contract contract = new Contract(optionQuery, baseAsset.getExchange(), baseAsset, contractType);
				contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
				contract.strike = strike;
				contract.expiryDate = expirationDate;
				DateTime dateTime = new DateTime(expirationDate.getTime());
				final Month month = Month.fromId(dateTime.getMonthOfYear());
				contract.month = month.name();
				contract.year = String.valueOf(dateTime.getYear());
				// Today is the market clock's time set to 00:00:00, so days count from midnight.
				final Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
				final int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
				// Days from that midnight to expiry, less the base asset's configured offset, then
				// rounded: 10 days with an offset of 2 gives 8.
				contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);
				
				// A negative result, such as 1 day with an offset of 2, drops the contract; zero
				// is kept.
				if(contract.daysToExpiry >= 0){
					optionFixDataManager.addContract(contract);
				}
			}
		}
	}
	
	private static class BaseAssetSubscribeData {
		public final BaseAsset baseAsset;
		public final boolean addOptions;
		public final boolean addFuture;
		public final boolean addStocks;
		
		/**
		 * The parameters come in the order future, stocks, options, unlike the fields, so callers
		 * must pass the flags in that order.
		 */
		private BaseAssetSubscribeData(BaseAsset baseAsset, boolean addFuture,
				boolean addStocks, boolean addOptions) {
			this.baseAsset = baseAsset;
			this.addFuture = addFuture;
			this.addStocks = addStocks;
			this.addOptions = addOptions;
		}
	}
	
	/**
	 * Null until processFixedData assigns it.
	 */
	private Map<BaseAsset, BaseAssetSubscribeData> baseAssetSubscribeData = null;
	
	/**
	 * Includes base assets with only future or index groups, so despite its name the result is not
	 * limited to options; base assets with none of the three kinds never appear.
	 */
	public Map<BaseAsset, BaseAssetSubscribeData> getOptionsBaseAssets() {
		// The create override gives each new base asset an empty list, which the get calls below
		// add to.
		final Map<BaseAsset, Collection<TradableGroup>> groupsByBaseAsset = new LazyMap<BaseAsset, Collection<TradableGroup>>() {
			@Override
			protected Collection<TradableGroup> create(final BaseAsset baseAsset) {
				return new ArrayList<TradableGroup>();
			}
		};
		
		for (final TradableGroup tradableGroup : marketsManager.getTradableGroups()) {
			if (tradableGroup instanceof OptionsGroup) {
				groupsByBaseAsset.get(((OptionsGroup) tradableGroup).getBaseAsset()).add(tradableGroup);
			}else if (tradableGroup instanceof FutureGroup) {
				groupsByBaseAsset.get(((FutureGroup) tradableGroup).getBaseAsset()).add(tradableGroup);
			}else if (tradableGroup instanceof IndexGroup) {
				groupsByBaseAsset.get(((IndexGroup) tradableGroup).getBaseAsset()).add(tradableGroup);
			}
		}
		
		final Map<BaseAsset, BaseAssetSubscribeData> baseAssets = new HashMap<BaseAsset, BaseAssetSubscribeData>();
		
		for (BaseAsset baseAsset: groupsByBaseAsset.keySet()) {
			final Collection<TradableGroup> relevantGroups = groupsByBaseAsset.get(baseAsset);
			boolean addStocks = false, addFuture = false, addOptions = false;
			for (final TradableGroup group : relevantGroups) {
				if (group instanceof FutureGroup) {
					addFuture = true;
				} else if (group instanceof IndexGroup) {
					addStocks = true;
				} else if (group instanceof OptionsGroup) {
					addOptions = true;
				}
			}
			baseAssets.put(baseAsset, new BaseAssetSubscribeData(baseAsset, addFuture, addStocks, addOptions));
		}

		return baseAssets;
	}

	public void disconnect() throws IOException {
		// Only the flag changes; the channel and subscriptions are untouched.
		loggedIn = false;
	}

	//send mid price requests for the known options of every base asset
	public void requestInstrumentsUpdateForAllMarket() {
		final String field = "PX_MID";
		// Throws NullPointerException if called before processFixedData, since the map is still
		// null.
		for (BaseAsset baseAsset : baseAssetSubscribeData.keySet()) {
			OptionsMarket optionsMarket = marketsManager.getOptionsMarket(baseAsset);
			if (optionsMarket == null) continue;
			
			// Every recorded query is tried against each base asset's options market; ids from
			// another market give null and are skipped.
			for (final String id : this.symbols.keySet()) {
				if (symbols.get(id).isOption()) {
					final StockOption option = optionsMarket.getById(id);
					if (option == null) continue;
					BloombergSubscriberListener.getListener().subscribe(id, new BloombergSubscriberRabbitUtils.BloombergSubscriptionMessagesHandler() {
						@Override
						public boolean handleMessage(BloombergSubscriberMessage message) {
							if (message.field.equals("PX_MID")) {
								// The mid price is written as both ask and bid, so the option
								// shows a zero spread.
								Float price = Float.parseFloat(message.value);
								option.setAsk(price);
								option.setBid(price);
							}

							return false;
						}
					});
					try {
						// A failed publish is printed and the loop moves on to the next id.
						BloombergSubscriberRabbitUtils.publishRequest(bloombergChannel, new BloombergSubscriberRequest(id, field));
					}catch (Exception e){
						System.out.println("Could not send request for mid price to bloomberg: " + e);
					}
				}
			}
		}
	}

}
