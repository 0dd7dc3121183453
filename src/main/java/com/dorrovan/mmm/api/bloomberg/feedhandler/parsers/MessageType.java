/*
 * Defines the kinds of feed message and converts between them and a flat text form of key=value
 * pairs joined by "@@". Serialising takes a payload object through one of the create...String
 * helpers and then through flatMap. Parsing takes the map from buildMap through transformTOObject
 * to a payload or, for instrument messages, to a stock, future or option held by the
 * MarketsManager. Instrument parsing updates the prices of instruments that are already
 * registered. When the fixData flag is set, unknown stocks are created and registered, while
 * unknown futures and options become Contracts handed to the fix data managers, and null is
 * returned.
 */
package com.dorrovan.mmm.api.bloomberg.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public enum MessageType {

	instrument,
	fixdata,
	stockOptions,
	index,
	instruments;
	
	private static final Logger log = Logger.getLogger(MessageType.class);
	
	/**
	 * Header keys that every serialised message starts with and that Message.create reads first.
	 */
	public static final String DRIVER_ID = "driverId";
	public static final String MESSAGE_TYPE = "messageType";

	public static final String BID = "bid";
	public static final String BID_AMOUNT = "bidAmount";
	public static final String ASK_AMOUNT = "AskAmount";
	public static final String ASK = "ask";
	public static final String LAST_DEAL_PRICE = "lastDealPrice";
	public static final String BASE_PRICE = "basePrice";

	public static final String INSTRUMENT_ID = "tradableID";
	public static final String ASSET = "asset";
	public static final String MONTH = "month";
	public static final String INSTRUMENT_TYPE = "instrumentType";
	public static final String EXPIRATION_DATE = "expirationDate";
	public static final String IS_CALL = "isCall";
	public static final String STRIKE = "strike";

	public static final String EQUAL = "=";
	public static final String SEPARATOR = "@@";

	private static final String CONTRACT_SIZE = "ContractSize";
	private static final String SYMBOL = "Symbol";
	private static final String VALUE_OF_ONE_POINT = "valueOfOnePoint";
	private static final String ROUTING_KEY = "routingKey";
	private static final String UNDERLINE_SECURITY_DESCRIPTION = "underlineSecurityDescription ";
	private static final String VOLUME = "volume";



	/**
	 * Maps the exchange code taken from the second space-separated token of a stock id to an
	 * exchange. createStock uses it only when no base asset matches, and any code other than "LI"
	 * maps to null.
	 */
	private static final Map<String, Exchange> exchangeMapping = new HashMap<String, Exchange>();
	static {
		exchangeMapping.put("LI", Exchange.LSE);
	}
	
	/**
	 * Fallback names tried after BaseAssetUtils.getBaseAssetByHebName finds nothing, both for
	 * stock ids and for future assets.
	 */
	private static final Map<String, BaseAsset> baseAssetMapping = new HashMap<String, BaseAsset>();
	static {
		baseAssetMapping.put("OGZD", TABaseAsset.GAZPROM);
		baseAssetMapping.put("LKOD", TABaseAsset.LUKOIL);
		baseAssetMapping.put("SBN", TABaseAsset.SBER);
		baseAssetMapping.put("NIFTY", TABaseAsset.NIFTY_MUMBAI);
	}

	public String transformTOString(Integer driverId, Object data) {
		String basicMassage = DRIVER_ID + "=" + driverId + "@@" + MESSAGE_TYPE + "=";
		switch (this) {
		case fixdata:
			return (basicMassage + this.name() + SEPARATOR + createFixDataString((FixDataMessage) data));
		case stockOptions:
			return (basicMassage + this.name() + SEPARATOR + createStockOptionsString((StockOptionsMessage) data));
		case index:
			return (basicMassage + this.name() + SEPARATOR + createIndexString((IndexMessage) data));
		case instruments:
			return (basicMassage + this.name() + SEPARATOR + createInstrumentsString((InstrumentsMessage) data));
		}
		return null;
	}

	/**
	 * Only the fixdata form is written here. transformTOObject has no fixdata case, so a parsed
	 * fixdata message carries null data.
	 */
	private String createFixDataString(FixDataMessage fixDataMessage) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SYMBOL, createSymbolsStr(fixDataMessage.getSymbols()));
		map.put(INSTRUMENT_TYPE, fixDataMessage.getTradableType().name());
		map.put(ROUTING_KEY, fixDataMessage.getRoutingKey());
		return flatMap(map);
	}

	/**
	 * Each symbol is followed by "%%", including the last, so ["A", "B"] becomes "A%%B%%" and an
	 * empty collection gives an empty string.
	 */
	private String createSymbolsStr(Collection<String> symbols) {
		StringBuffer s = new StringBuffer();
		for (String symbol : symbols) {
			s.append(symbol).append("%%");
		}
		return s.toString();
	}

	private String createStockOptionsString(StockOptionsMessage stockOptionsMessage) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SYMBOL, stockOptionsMessage.getSymbol());
		map.put(ROUTING_KEY, stockOptionsMessage.getRoutingKey());
		map.put(ASSET, stockOptionsMessage.getBaseAssetName());
		return flatMap(map);
	}
	
	private String createIndexString(IndexMessage indexMessage) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SYMBOL, indexMessage.getSymbol());
		map.put(ROUTING_KEY, indexMessage.getRoutingKey());
		map.put(ASSET, indexMessage.getBaseAssetName());
		return flatMap(map);
	}
	
	private String createInstrumentsString(InstrumentsMessage instrumentsMessage) {
		Map<String, String> map = new HashMap<String, String>();
		for (String symbol : instrumentsMessage.getInstrumentSymbols()) {
			map.put(symbol, symbol);
		}
		return flatMap(map);
	}

	/**
	 * Only stockOptions, index and instrument produce an object; fixdata and instruments return
	 * null. The markets manager, the fixData flag and the fix data managers are used only on the
	 * instrument path.
	 */
	public Object transformTOObject(Map<String, String> map, MarketsManager marketsManager, boolean fixData, OptionFixDataManager optionFixDataManager, FuturesFixDataManager futuresFixDataManager) {
		switch (this) {
		case stockOptions:
			return createStockOptionsObject(map);
		case index:
			return createIndexObject(map);
		case instrument:
			return createInstrumentObject(map, marketsManager, fixData, optionFixDataManager, futuresFixDataManager);
		}
		return null;
	}
	
	public static Map<String, String> buildMap(String s) {
		Map<String, String> map = new HashMap<String, String>();
		String[] strings = s.split(SEPARATOR);
		for (String str : strings) {
			if (str == null || str.isEmpty()) {
				continue;
			}
			String[] fields = str.split(EQUAL);
			String value = null;
			if (fields.length > 1 && fields[1] != null && !fields[1].equals("null") && !fields[1].isEmpty()) {
				value = fields[1];
			}
			map.put(fields[0], value);
		}
		return map;
	}

	/**
	 * Dispatches on the instrumentType field; types other than option, stock and future give null.
	 */
	private Object createInstrumentObject(Map<String, String> m, MarketsManager marketsManager, boolean fixData, OptionFixDataManager optionFixDataManager, FuturesFixDataManager futuresFixDataManager) {
		String type = m.get(INSTRUMENT_TYPE);
		TradableType typeJPM = TradableType.fromString(type);

		switch (typeJPM) {
		case option:
			return createOption(m, marketsManager, fixData, optionFixDataManager);
		case stock:
			return createStock(m, marketsManager, fixData);
		case future:
			return createFuture(m, marketsManager, fixData, futuresFixDataManager);
		default:
			return null;

		}
	}

	/**
	 * Works on a copy, so the caller's map is left untouched. After the header, symbol, routing
	 * key and asset are removed, every remaining key (not its value) is taken as an option symbol.
	 */
	private Object createStockOptionsObject(Map<String, String> map) {
		Map<String, String> m = new HashMap<String, String>(map);
		m.remove(DRIVER_ID);
		m.remove(MESSAGE_TYPE);
		String symbol = m.remove(SYMBOL);
		String routingKey = m.remove(ROUTING_KEY);
		String baseAssetName = m.remove(ASSET);
		Collection<String> options = new ArrayList<String>();
		for (String option : m.keySet()) {
			options.add(option);
		}
		return new StockOptionsMessage(symbol, routingKey, options, baseAssetName);
	}
	
	/**
	 * Sorts the remaining entries by the first letter of the key: O goes to options, F to futures,
	 * S to stocks, and any other key is dropped. Unlike createStockOptionsObject, this collects
	 * the values, so "O1=ABC" adds "ABC" to the options.
	 */
	private Object createIndexObject(Map<String, String> map) {
		Map<String, String> m = new HashMap<String, String>(map);
		m.remove(DRIVER_ID);
		m.remove(MESSAGE_TYPE);
		String symbol = m.remove(SYMBOL);
		String routingKey = m.remove(ROUTING_KEY);
		String baseAssetName = m.remove(ASSET);
		Collection<String> options = new ArrayList<String>();
		Collection<String> futures = new ArrayList<String>();
        Collection<String> stocks = new ArrayList<String>();
		for (String key : m.keySet()) {
			if (key.charAt(0) == 'O') {
				options.add(m.get(key));
			} else {
				if (key.charAt(0) == 'F') {
					futures.add(m.get(key));
				} else {
					if (key.charAt(0) == 'S') {
                        stocks.add(m.get(key));
                    }
				}
			}
		}
		return new IndexMessage(symbol, routingKey, baseAssetName, options, futures, stocks);
	}

	/**
	 * A null, blank or unparsable string gives 0, because both the NullPointerException from trim
	 * and the NumberFormatException are caught. Surrounding spaces are removed before parsing.
	 */
	private float getFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns the registered stock with its prices refreshed from the message, or null when the
	 * stock is unknown and fixdata is false.
	 */
	private Instrument createStock(Map<String, String> m, MarketsManager marketsManager, boolean fixdata) {
		String tradableId = m.get(INSTRUMENT_ID);
		String basePrice = m.get(BASE_PRICE);
		String bid = m.get(BID);
		String ask = m.get(ASK);
		String bidAmount = m.get(BID_AMOUNT);
		String askAmount = m.get(ASK_AMOUNT);
		String lastDealPrice = m.get(LAST_DEAL_PRICE);
		String volume = m.get(VOLUME);
		String name;
		Exchange exchange;

		// A known base asset supplies the name and exchange. Otherwise the id is read as "<name>
		// <exchange code> Equity", so "ABC LI Equity" gives the name "ABC" and, through
		// exchangeMapping, the LSE exchange. This fallback needs " Equity" in the id; without it
		// indexOf returns -1 and substring throws.
		BaseAsset baseAsset = getBaseAssetFromStockId(tradableId);
		if (baseAsset != null) {
			name = baseAsset.getHebName();
			exchange = baseAsset.getExchange();
		} else {
			name = tradableId.substring(0, tradableId.indexOf(" Equity"));

			String[] fields = tradableId.split(" ");
			exchange = exchangeMapping.get(fields[1]);
		}
		Stock stock = marketsManager.getStockMarket().getById(tradableId);
		// New stocks are created only for fix data. They get a minimum amount of 1, the Normal
		// trading phase and a generated Bloomberg symbol, and are registered under their id so
		// that later messages take the update path.
		if (stock == null) {
			if (fixdata == false) {
				return null;
			}
			stock = TradableFactory.createTradable(new StockTradableIdentifier(tradableId, name, TradableType.stock, exchange));
			stock.setMinimumAmount(1);
			stock.setTradingPhase(TradingPhase.Normal);
			stock.setBloombergSymbol(BloombergSymbolGenerator.generateStockSymbol(stock, ""));
			marketsManager.getStockMarket().register(stock.getId(), stock);
		}
		// Missing or unparsable price fields become 0 through getFloat and getInt, and they
		// overwrite earlier values.
		stock.setBasePrice(getFloat(basePrice));
		stock.setBid(getFloat(bid));
		stock.setAsk(getFloat(ask));
		stock.setBidAmount(getInt(bidAmount));
		stock.setAskAmount(getInt(askAmount));
		stock.setLastDealPrice(getFloat(lastDealPrice));
		stock.setVolume(getInt(volume));
		return stock;
	}

	/**
	 * Futures are only updated here, never created. An unknown future with fixdata set becomes a
	 * Contract for the futures fix data manager, and the method still returns null.
	 */
	private Object createFuture(Map<String, String> m, MarketsManager marketsManager, boolean fixdata, FuturesFixDataManager futuresFixDataManager) {
		String tradableId = m.get(INSTRUMENT_ID);
		String asset = m.get(ASSET);
		String basePrice = m.get(BASE_PRICE);
		String bid = m.get(BID);
		String ask = m.get(ASK);
		String bidAmount = m.get(BID_AMOUNT);
		String askAmount = m.get(ASK_AMOUNT);
		String lastDealPrice = m.get(LAST_DEAL_PRICE);
		Date expirationDate = DateUtils.stringToDate(m.get(EXPIRATION_DATE));

		// A leading "F" is stripped from the asset, so "FNIFTY" is looked up as "NIFTY".
		if (asset.startsWith("F")) {
			asset = asset.substring(1);
		}
		BaseAsset baseAsset = getFutureBaseAsset(asset);
		// A future whose asset matches no base asset stops parsing with an exception, which
		// propagates out of Message.create.
		if (baseAsset == null) {
			throw new UnsupportedOperationException("Future without base asset: " + asset);
		}
		FutureMarket futureMarket = marketsManager.getFutureMarket(baseAsset);
		if (futureMarket != null) {
			Future future = futureMarket.getById(tradableId);
			if (future == null) {
				if (fixdata == false) {
					return null;
				}
				Contract contract = new Contract(tradableId, baseAsset.getExchange(), baseAsset, ContractType.Future);
				contract.baseAssetMult = baseAsset.getBaseAssetMultiplier(); 
				contract.expiryDate = expirationDate;
				// Month and year are taken from the expiry date in the JVM default time zone,
				// through Joda DateTime.
				DateTime dateTime = new DateTime(expirationDate.getTime());
				Month month = Month.fromId(dateTime.getMonthOfYear());
				contract.month = month.name();
				contract.year = String.valueOf(dateTime.getYear());
				// Days to expiry are counted from the market clock's date at 00:00:00 to the
				// expiry, less a per-asset offset from GlobalProperties. For example, 10 days with
				// an offset of 2 gives 8. A negative result means the contract is not added.
				Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
				int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
				contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);
				if (contract.daysToExpiry >= 0) {
					futuresFixDataManager.addContract(contract);
				}
				return null;
			}
			future.setBasePrice(getFloat(basePrice));
			future.setBid(getFloat(bid));
			future.setAsk(getFloat(ask));
			future.setBidAmount(getInt(bidAmount));
			future.setAskAmount(getInt(askAmount));
			future.setLastDealPrice(getFloat(lastDealPrice));
			return future;
		}
		return null;
	}

	/**
	 * Mirrors createFuture for options. Here the base asset comes from the underlying security
	 * description, and the new Contract also carries the strike, Call or Put, and the message
	 * prices.
	 */
	private Object createOption(Map<String, String> m, MarketsManager marketsManager, boolean fixData, OptionFixDataManager optionFixDataManager) {
		String tradableId = m.get(INSTRUMENT_ID);
		String asset = m.get(ASSET);
		String basePrice = m.get(BASE_PRICE);
		String bid = m.get(BID);
		String ask = m.get(ASK);
		String bidAmount = m.get(BID_AMOUNT);
		String askAmount = m.get(ASK_AMOUNT);
		String lastDealPrice = m.get(LAST_DEAL_PRICE);
		String underlyingSecurityDescription = m.get(UNDERLINE_SECURITY_DESCRIPTION);
		Date expirationDate = DateUtils.stringToDate(m.get(EXPIRATION_DATE));

		BaseAsset baseAsset = getBaseAssetFromStockId(underlyingSecurityDescription);
		if (baseAsset == null) {
			throw new UnsupportedOperationException("Option without base asset: " + asset + ", underlying= " + underlyingSecurityDescription);
		}
		// Boolean.parseBoolean treats anything except a case-insensitive "true", including a
		// missing field, as false, so such options become Put contracts.
		boolean isCall = Boolean.parseBoolean(m.get(IS_CALL));
		float strike = getFloat(m.get(STRIKE));
		OptionsMarket optionsMarket = marketsManager.getOptionsMarket(baseAsset);
		if (optionsMarket != null) {
			StockOption option = optionsMarket.getById(tradableId);
			if (option == null) {
				if (fixData) {
					ContractType ct = isCall ? ContractType.Call : ContractType.Put;
					Contract contract = new Contract(tradableId, baseAsset.getExchange(), baseAsset, ct);
					contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
					contract.strike = strike;
					contract.expiryDate = expirationDate;
					DateTime dateTime = new DateTime(expirationDate.getTime());
					Month month = Month.fromId(dateTime.getMonthOfYear());
					contract.month = month.name();
					contract.year = String.valueOf(dateTime.getYear());
					Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
					int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
					contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);

					contract.basePrice = getFloat(basePrice);
					contract.bid = getFloat(bid);
					contract.ask = getFloat(ask);
					contract.bidAmount = getInt(bidAmount);
					contract.askAmount = getInt(askAmount);
					contract.lastDealPrice = getFloat(lastDealPrice);
					
					if (contract.daysToExpiry >= 0) {
						optionFixDataManager.addContract(contract);
					}
				}
				return null;
			}
			option.setBasePrice(getFloat(basePrice));
			option.setBid(getFloat(bid));
			option.setAsk(getFloat(ask));
			option.setBidAmount(getInt(bidAmount));
			option.setAskAmount(getInt(askAmount));
			option.setLastDealPrice(getFloat(lastDealPrice));
			return option;
		}
		return null;
	}

	/**
	 * Ids containing "Equity" use the text before the first space, so "ABC LI Equity" gives "ABC".
	 * Other ids drop " Index" and are trimmed, so "NIFTY Index" gives "NIFTY", which the fallback
	 * map resolves to NIFTY_MUMBAI when getBaseAssetByHebName returns null.
	 */
	private BaseAsset getBaseAssetFromStockId(String tradableId) {
		String name;
		if (tradableId.contains("Equity")) {
			name = tradableId.substring(0, tradableId.indexOf(" "));
		} else {
			name = tradableId.replace(" Index", "").trim();
		}
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByHebName(name);
		if (baseAsset == null && baseAssetMapping.containsKey(name)) {
			baseAsset = baseAssetMapping.get(name);
		}
		return baseAsset;
	}

	/**
	 * Tries three lookups in order: getBaseAssetByHebName, then baseAssetMapping, then a scan of
	 * all base assets for one whose Bloomberg future prefix equals the asset. In the scan, the
	 * first match wins.
	 */
	private BaseAsset getFutureBaseAsset(String asset) {
		BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByHebName(asset);
		if (baseAsset == null && baseAssetMapping.containsKey(asset)) {
			baseAsset = baseAssetMapping.get(asset);
		}
		if (baseAsset == null) {
			for (BaseAsset innerBaseAsset : BaseAssetUtils.getAllBaseAssets()) {
				if (innerBaseAsset.getBloombergFutPrefix().equals(asset)) {
					baseAsset = innerBaseAsset;
					break;
				}
			}
		}
		return baseAsset;
	}

	/**
	 * Same fallback rule as getFloat: null, blank or non-integer text such as "1.5" gives 0.
	 */
	private int getInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Joins the entries as key=value with "@@" and drops the final "@@". A null value is written
	 * as the text "null", which buildMap reads back as null. Entry order follows HashMap iteration
	 * and is not fixed, and an empty or null map gives an empty string.
	 */
	@SuppressWarnings("unchecked")
	private String flatMap(Map map) {
		String s = "";
		if (map != null) {
			for (Object s1 : map.keySet()) {
				s += s1 + "=" + map.get(s1) + "@@";
			}
			if (!s.isEmpty()) {
				s = s.substring(0, s.length() - 2);
			}
		}
		return s;
	}
}
