/*
 * Registry of tradables and contract summaries for one IB connection, keyed by a caller-chosen
 * string id. It also holds the two-way mapping between tradable ids and market-data ticker
 * numbers. registerTradable and registerOption fill the tradable maps, and registerContract fills
 * contractMap. setTradableFromContract then combines an entry from each. addTicker must run before
 * getTradableFromTicker can resolve a ticker number. The MarketsManager and the options groups are
 * fetched lazily from the trading connection on first use.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.api.ConnectionSettings;
import com.dorrovan.mmm.api.ib.api.ContractDetails;
import com.dorrovan.mmm.api.ib.api.IBContract;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class IBDataCollector {

	private static Logger log = Logger.getLogger(IBDataCollector.class);
	/**
	 * Maps a tradable id to its ticker number. addTicker fills this together with
	 * tickerToTradableIdMap.
	 */
	private Map<String, Integer> tickersMap;

	private Map<Integer, String> tickerToTradableIdMap;

	private ConnectionSettings connectionSettings;

	private IBAgent dataAgent;

	private IBTradingConnection tradingConnection;

	/**
	 * Keyed by the id passed to registerTradable or registerOption.
	 */
	private HashMap<String, Tradable> tradableMap = new HashMap<String, Tradable>();

	private HashMap<String, IBContract> contractMap = new HashMap<String, IBContract>();

	/**
	 * registerTradable keys this by the tradable's own getId(), while registerOption keys it by
	 * the passed id. getTradableById reads only this map.
	 */
	private HashMap<String, Tradable> idToTradable;

	/**
	 * Maps a base asset to its options groups by month-and-year key. initOptionsMarket builds it
	 * from the connection's asset types.
	 */
	private HashMap<BaseAsset, Map<String, OptionsGroup>> optionsGroupMap;

	/**
	 * Every ContractDetails passed to registerOption, grouped by the base asset created for it.
	 */
	private Map<BaseAsset, List<ContractDetails>> baseAssetContractDetailsMap;

	/**
	 * This may be set through setMarketsManager. If it is still null, the first registerTradable
	 * or registerOption call fetches it from the trading connection.
	 */
	private MarketsManager marketsManager;

	private StockAsUnderlyingBaseAsset stockAsUnderlyingBaseAsset;

	/**
	 * The connection settings are read from the trading connection once, here.
	 */
	public IBDataCollector(IBAgent dataAgent, IBTradingConnection tradingConnection) {
		tickersMap = new HashMap<String, Integer>();
		tickerToTradableIdMap = new HashMap<Integer, String>();

		this.dataAgent = dataAgent;
		this.tradingConnection = tradingConnection;
		connectionSettings = tradingConnection.getConnectionSettings();
		idToTradable = new HashMap<String, Tradable>();
		optionsGroupMap = new HashMap<BaseAsset, Map<String, OptionsGroup>>();
		baseAssetContractDetailsMap = new HashMap<BaseAsset, List<ContractDetails>>();
		stockAsUnderlyingBaseAsset = StockAsUnderlyingBaseAsset.getInst();
	}

	public void setMarketsManager(MarketsManager marketsManager) {
		this.marketsManager = marketsManager;
	}

	public Map<BaseAsset, List<ContractDetails>> getBaseAssetContractDetailsMap() {
		return baseAssetContractDetailsMap;
	}

	public HashMap<String, Tradable> getTradableMap() {
		return tradableMap;
	}

	public Map<String, Integer> getTickersMap() {
		return tickersMap;
	}

	/**
	 * The first registration of a tradable id wins. For example, addTicker("A", 5) followed by
	 * addTicker("A", 7) logs an error and leaves ticker 7 unmapped, so getTradableFromTicker(7)
	 * throws.
	 */
	public void addTicker(String tradableid, int ticker) {
		if (!tickersMap.containsKey(tradableid)) {
			tickersMap.put(tradableid, ticker);
			tickerToTradableIdMap.put(ticker, tradableid);
		} else {
			log.error("This tradable is already in the Map:" + tradableid);
		}
	}

	/**
	 * Only the tradable-id-to-ticker entry is removed. An unknown id does nothing.
	 */
	public void removeTicker(String tradableid) {
		if (tickersMap.containsKey(tradableid)) {
			tickersMap.remove(tradableid);
		}
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	public IBTradingConnection getTradingConnection() {
		return tradingConnection;
	}

	/**
	 * A Stock is also registered in the markets manager's stock market under the passed id. That
	 * makes a non-null markets manager a precondition for stocks.
	 */
	public void registerTradable(String id, Tradable tradable) {
		if (marketsManager == null) {
			marketsManager = tradingConnection.getMarketsManager();
		}
		getTradableMap().put(id, tradable);
		idToTradable.put(tradable.getId(), tradable);
		if (tradable instanceof Stock) {
			marketsManager.getStockMarket().register(id, (Stock) tradable);
		}
	}

	/**
	 * Only OptionsGroup asset types are collected. A later group with the same base asset and
	 * month-and-year key replaces an earlier one.
	 */
	private void initOptionsMarket() {
		Set<TradableGroup> assetTypes = tradingConnection.getAssetTypes();
		for (TradableGroup assetType : assetTypes) {
			if (assetType instanceof OptionsGroup) {
				OptionsGroup og = (OptionsGroup) assetType;
				BaseAsset baseAsset = og.getBaseAsset();
				Map<String, OptionsGroup> baseAssetsOGs = optionsGroupMap.get(baseAsset);
				if (baseAssetsOGs == null) {
					baseAssetsOGs = new HashMap<String, OptionsGroup>();
					optionsGroupMap.put(baseAsset, baseAssetsOGs);
				}
				String key = og.getMonthSettings().getMonthAndYearKey();
				baseAssetsOGs.put(key, og);
			}

		}
	}

	/**
	 * Builds a StockOption from the contract summary, stores it under the id in both tradable
	 * maps, and records the details under its base asset. Because the map is scanned only while
	 * empty, a connection with no options groups rescans on every call.
	 */
	public void registerOption(String id, ContractDetails contractDetails) {
		if (optionsGroupMap.isEmpty()) {
			initOptionsMarket();
		}
		if (marketsManager == null) {
			marketsManager = tradingConnection.getMarketsManager();
		}
		IBContract ibContract = contractDetails.getM_summary();
		// A right of "C" in any case marks a call. Any other value marks a put.
		boolean isCall = ibContract.getM_right().equalsIgnoreCase("C");
		String expiry = ibContract.getM_expiry();

		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );

		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("****************************DO NOT FORGET TO FIX THIS BUG*********************************************"  );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );

		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );

		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		log.fatal("**********************************************************************************************************************" );
		// The multiplier string is parsed here as a Float and below as an Integer. So a value such
		// as "100.5" passes here but throws NumberFormatException at the setBaseAssetMultiplier
		// call.
		StockAsUnderlyingBaseAsset baseAsset = stockAsUnderlyingBaseAsset.createBaseAsset(ibContract.getM_conId(),
				ibContract.getM_symbol(), BaseAssetType.Stock, Float.valueOf(ibContract.getM_multiplier()), 1);
		baseAsset.setBaseAssetMultiplier(Integer.valueOf(ibContract.getM_multiplier()));
		baseAsset.setIndexMultiplier(1);
		MonthSettingsImpl monthSettings = new MonthSettingsImpl();
		// monthSettings is filled only after the identifier is built and is shared by reference.
		StockOptionTradableIdentifier stockOptionTradableIdentifier = new StockOptionTradableIdentifier(
				ibContract.getStringM_conId(), Exchange.valueOf(ibContract.getM_exchange()), baseAsset,
				(float) ibContract.getM_strike(), monthSettings, isCall);
		// The expiry must be in yyyyMMdd form. Days to expiration are counted from the day of
		// registration and are not recalculated here later.
		Date experationDate = DateUtils.stringToDate("yyyyMMdd", expiry);
		int daysToExpiry = DateUtils.calcDayDiffFromToday(experationDate);
		monthSettings.setDaysToExpiration(daysToExpiry);
		monthSettings.setExpirationDate(experationDate);

		// Exchange.valueOf in the identifier above throws IllegalArgumentException if the
		// contract's exchange string is not an Exchange constant name.
		StockOption option = TradableFactory.createTradable(stockOptionTradableIdentifier);
		option.setMinTick(contractDetails.getM_minTick());
		getTradableMap().put(id, option);
		idToTradable.put(id, option);

		// Details for a base asset that is already a key are appended to its existing list. A new
		// key gets a fresh list.
		List<ContractDetails> detailsList = baseAssetContractDetailsMap.get(baseAsset);
		if (detailsList == null) {
			ArrayList<ContractDetails> arrayList = new ArrayList<ContractDetails>();
			arrayList.add(contractDetails);
			baseAssetContractDetailsMap.put(baseAsset, arrayList);
		} else {
			detailsList.add(contractDetails);
		}
	}

	/**
	 * Only the contract summary is kept. A second call with the same id replaces the first.
	 */
	public void registerContract(String id, ContractDetails contractDetails) {
		contractMap.put(id, contractDetails.getM_summary());
	}

	public Tradable getTradableById(String id) {
		return idToTradable.get(id);
	}

	public IBContract getIBContractById(String id) {
		return contractMap.get(id);
	}

	/**
	 * Both a tradable and a contract must already be registered under this id. With no contract,
	 * the updateTradable call throws NullPointerException.
	 */
	public void setTradableFromContract(String id) {
		Tradable tradable = tradableMap.get(id);
		IBContract contract = contractMap.get(id);
		contract.updateTradable(tradable);
	}

	public Map<Integer, String> getTickerToTradableIdMap() {
		return tickerToTradableIdMap;
	}

	/**
	 * An unknown ticker throws PlatformException with error severity. A known ticker whose
	 * tradable id is not in tradableMap returns null.
	 */
	public Tradable getTradableFromTicker(int tickerId) {
		String tradableId = tickerToTradableIdMap.get(tickerId);
		if (tradableId != null) {
			return tradableMap.get(tradableId);
		} else {
			String message = "could not find ticker in the tickerToTradableIdMap: tickerNumber " + tickerId;
			throw new PlatformException(message, com.dalrolio.capital.model.exception.ExceptionSeverity.error, new Exception(message));
		}
	}

	/**
	 * Turns month numbers 1 to 12 into upper-case three-letter names, for example 3 gives "MAR".
	 * Any other number gives an empty string.
	 */
	private String monthIntToAbr(int monthIndex) {
		if (monthIndex == 1) {
			return "JAN";
		}
		if (monthIndex == 2) {
			return "FEB";
		}
		if (monthIndex == 3) {
			return "MAR";
		}
		if (monthIndex == 4) {
			return "APR";
		}
		if (monthIndex == 5) {
			return "MAY";
		}
		if (monthIndex == 6) {
			return "JUN";
		}
		if (monthIndex == 7) {
			return "JUL";
		}
		if (monthIndex == 8) {
			return "AUG";
		}
		if (monthIndex == 9) {
			return "SEP";
		}
		if (monthIndex == 10) {
			return "OCT";
		}
		if (monthIndex == 11) {
			return "NOV";
		}
		if (monthIndex == 12) {
			return "DEC";
		}
		return "";
	}

}
