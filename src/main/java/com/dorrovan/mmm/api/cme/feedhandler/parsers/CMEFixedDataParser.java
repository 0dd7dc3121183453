/*
 * Turns CME security-definition FAST messages into contract fix data for futures, options and
 * multi-leg spreads, and sets up each channel's snapshot and delta feed descriptors from
 * CMEProperties. The constructor registers a product feed for every channel used by a configured
 * option or future base asset. parse routes each security definition by its CFI code: options and
 * plain futures are parsed at once, and multi-leg futures are buffered per base asset. The spreads
 * are parsed only after every registered CME feed has received its channel's full report count,
 * followed by postFixDataProcessing. That order matters because spread legs are resolved against
 * the futures collected in futureContracts.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.cme.feedhandler.CMEFeedHandler;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMELoopDataFeed;
import com.dorrovan.mmm.api.cme.feedhandler.feed.player.CMEEmptyPlayerFeed;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageType;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExtExtractor;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEMLegExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType.FeedHandlerTypeEnum;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

/**
 * Fills the inherited optFixDataManager, futFixDataManager and mlFixDataManager while walking the
 * inherited optBaseAssets and futBaseAssets lists.
 */
public class CMEFixedDataParser extends AbstractFixedDataParser {

	private static final Logger log = Logger.getLogger(CMEFixedDataParser.class);

	/**
	 * Built once at class load, so a property set with mismatched lengths throws during class
	 * initialisation and no parser can be constructed.
	 */
	private static final Map<Integer, ProductFeeds> productFeedsByChannelId = loadProductDescs();

	/**
	 * Counts the security definitions seen per channel id; parse compares the count with
	 * TotNumReports to detect when a channel's full definition set has arrived.
	 */
	private Map<Integer, Integer> feedToNumOfMessagesMap = new HashMap<Integer, Integer>();
	/**
	 * Keyed by the channel id from getFeedChannelId; feeds of any other type all map to 0, so each
	 * such feed replaces the previous one.
	 */
	private Map<Integer, Feed> feeds = new HashMap<Integer, Feed>();
	private CMEFeedHandler feedHandler;
	/**
	 * Futures by symbol, filled only by parseFutureFixedData after the expiry filter passes;
	 * spread legs are looked up here, so a filtered-out future also drops every spread that uses
	 * it.
	 */
	private Map<String, Contract> futureContracts = new HashMap<String, Contract>();
	/**
	 * The create override supplies an empty ArrayList for a base asset with no entry yet, which
	 * lets parseFixData add to multiLegMessages.get(baseAsset) without a presence check.
	 */
	private Map<BaseAsset, List<Message>> multiLegMessages = new LazyMap<BaseAsset, List<Message>>() {
		@Override
		protected List<Message> create(BaseAsset key) {
			return new ArrayList<Message>();
		}
	};
	
	/**
	 * createProductFeed runs after the super call and walks optBaseAssets and futBaseAssets, so
	 * those lists must already be filled by then.
	 */
	public CMEFixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener listener, CMEFeedHandler feedHandler) {
		super(marketsManager, listener, CMETradableExtExtractor.extractor);
		this.feedHandler = feedHandler;
		createProductFeed();
	}
	
	/**
	 * Iteration starts at the node after the header and stops on reaching a header node again;
	 * options are visited before futures.
	 */
	private void createProductFeed() {
		for (Node<BaseAssetFixDataCTX> current = optBaseAssets.next(); current.isNotHeader(); current = current.next()) {
			createProductFeed(current.value.baseAsset, TradableType.option);
		}
		for (Node<BaseAssetFixDataCTX> current = futBaseAssets.next(); current.isNotHeader(); current = current.next()) {
			createProductFeed(current.value.baseAsset, TradableType.future);
		}

	}

	@Override
	public void registerFeed(Feed feed) {
		// The key must match the ApplID value that parse reads from messages, or completion for
		// that feed is never flagged.
		feeds.put(getFeedChannelId(feed), feed);
	}

	@Override
	public void setPacket(Object msg, String userData) {
		
	}
	
	/**
	 * Only SecurityDefinition messages are handled and all other types are ignored; once
	 * fixedDataProcessed is true, every message is ignored.
	 */
	@Override
	public void parse(Object obj) {
		if (fixedDataProcessed) {
			return;
		}
		Message message = (Message) obj;
		String msgType = message.getString(CMEMessageFields.MessageType.name());
		if (CMEMessageType.SecurityDefinition.getId().equals(msgType)) {
			parseFixData(message);
			// Counting happens after parseFixData, so a definition that was rejected (no base
			// asset, no expiry, failed filter) still counts toward the channel total.
			Integer channelID = Integer.valueOf(message.getString(CMEMessageFields.ApplID.name()));
			int totalNumOfMessages = increaseTotalMessagesForChannel(channelID);
			// Completion needs an exact match: with TotNumReports 120, only the 120th definition
			// counted on that channel triggers the steps below; a 121st definition never matches
			// again.
			if (message.getInt(CMEMessageFields.TotNumReports.name()) == totalNumOfMessages) {
				// If no feed is registered for this channel, currentFeed is null, neither branch
				// sets a flag, and the check below still runs over the other feeds.
				Feed currentFeed = feeds.get(channelID);
				if (currentFeed instanceof CMELoopDataFeed) {
					((CMELoopDataFeed) currentFeed).finishedFixedDataProcess = true;
				} else if (currentFeed instanceof CMEEmptyPlayerFeed) {
					((CMEEmptyPlayerFeed) currentFeed).finishedFixedDataProcess = true;
				}
				// Wait until every registered feed has finished its fix data
				for (Feed feed : feeds.values()) {
					// Only the two CME feed types carry a finished flag; any other feed type never
					// holds up completion. Returning here leaves the buffered spreads for the call
					// that completes the last channel.
					if (feed instanceof CMELoopDataFeed) {
						if (!((CMELoopDataFeed) feed).finishedFixedDataProcess)
							return;
					} else if (feed instanceof CMEEmptyPlayerFeed){
						if (!((CMEEmptyPlayerFeed) feed).finishedFixedDataProcess)
							return;
					}
				}
				// Spreads wait until now because their legs must already be in futureContracts;
				// parsing them on arrival could drop spreads whose leg futures come later on
				// another channel.
				parseMultiLegMessages();
				postFixDataProcessing();
			}
		}
	}
	
	public Feed getFeedByChannelID(int channelID){
		return feeds.get(channelID);
	}

	/**
	 * The first CFI character picks the lookup: "F" searches future base assets and anything else
	 * searches option base assets, but only "O" is then parsed, so other letters are dropped even
	 * when a base asset matches. The lookup also marks the matched base asset as fixDataCollected.
	 */
	private void parseFixData(Message message) {
		String securityGroup = message.getString(CMEMessageFields.SecurityGroup.name());
		String CFICode = message.getString(CMEMessageFields.CFICode.name()).substring(0, 1);
		BaseAsset baseAsset = CFICode.equals("F") ? getFutureBaseAsset(securityGroup) : getOptionBaseAsset(securityGroup);
		if (baseAsset != null) {
			if (CFICode.equals("F")) {
				// A future definition with SecuritySubType is treated as multi-leg and buffered
				// until all channels complete, instead of being parsed now.
				if (message.isDefined(CMEMessageFields.SecuritySubType.name())) {
					multiLegMessages.get(baseAsset).add(message);
				} else {
					parseFutureFixedData(message, baseAsset);
				}
			} else if (CFICode.equals("O")) {
				parseOptionFixedData(message, baseAsset);
			}
		} else {
			log.debug("Not handling fix data for product " + securityGroup + " (can't find corresponding base asset)");
		}
	}

	private void parseOptionFixedData(Message message, BaseAsset baseAsset) {
		// Option definitions carrying SecuritySubType are skipped entirely.
		if (!message.isDefined(CMEMessageFields.SecuritySubType.name())) {
			String symbol = CMEParseUtils.getSymbol(message);
			// The second CFI character "C" gives a Call; any other character gives a Put.
			ContractType contractType = message.getString(CMEMessageFields.CFICode.name()).substring(1, 2).equals("C") ? ContractType.Call : ContractType.Put;
			Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);
	
			DateTime expiryDate = null;
			SequenceValue events = message.getSequence(CMEMessageFields.Events.name());
			// When several events have type 7, the last one wins; its EventDate is read as
			// yyyyMMdd. Without one, CMEParseUtils.getDate is tried, and if that also yields null
			// the contract is logged and dropped.
			for (GroupValue groupValue : events.getValues()) {
				if (groupValue.getInt(CMEMessageFields.EventType.name()) == 7) {
					expiryDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", groupValue.getString(CMEMessageFields.EventDate.name())));
				}
			}
			if (expiryDate == null) {
				expiryDate = CMEParseUtils.getDate(baseAsset, message);
				if (expiryDate==null) {
					log.error("Couldn't find expiration day for tradable " + symbol + ", ignoring");
					return;
				}
			}
			
			Month month = Month.fromId(expiryDate.getMonthOfYear());
			contract.month = month.name();
			contract.year = String.valueOf(expiryDate.getYear());
			contract.expiryDate = expiryDate.toDate();
			contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
			// today is the market-time date set to 00:00:00. With a day difference of 20 and a
			// configured subtraction of 1 for this base asset, daysToExpiry becomes 19 before the
			// filter below.
			Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
			contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
			// Contracts outside the range allowed by OptionFixDataFilter return before being added
			// to any manager; futures use the same filter.
			if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
				return;
			}
			contract.tradingPhase = TradingPhase.Normal;
			contract.tradingStatus = TradingStatus.Traded;
			// Strike is the raw StrikePrice times DisplayFactor in float, e.g. 2100000 × 0.001 =
			// 2100, then passed with the factor to Stuff.removeFloatBullshit.
			float displayFactor = (float) message.getDouble(CMEMessageFields.DisplayFactor.name());
			contract.strike = Stuff.removeFloatBullshit((float) (message.getDouble(CMEMessageFields.StrikePrice.name()) * displayFactor), displayFactor);
	
			CMETradableExt ext = new CMETradableExt();
			// Only the MarketDepth of a "GBX" entry sets ext.depth; without such an entry depth
			// keeps the CMETradableExt default, and with several the last one wins.
			SequenceValue mdFeedTypes = message.getSequence(CMEMessageFields.MDFeedTypes.name());
			for (GroupValue groupValue : mdFeedTypes.getValues()) {
				String feedType = groupValue.getString(CMEMessageFields.MDFeedType.name());
				if (feedType.equals("GBX")) {
					ext.depth = groupValue.getInt(CMEMessageFields.MarketDepth.name()); 
				}
			}
			ext.cmeTradableGroup = message.getString(CMEMessageFields.Symbol.name());
			ext.securityDesc = message.getString(CMEMessageFields.SecurityDesc.name());
			ext.displayFactor = displayFactor;
			ext.CFICode = message.getString(CMEMessageFields.CFICode.name());
			// MaturityMonthYear is optional and becomes an empty string when absent.
			ext.maturityDate = message.isDefined(CMEMessageFields.MaturityMonthYear.name()) ? message.getString(CMEMessageFields.MaturityMonthYear.name()) : "";
			contract.extension = ext;
			// Option contracts go only to optFixDataManager and are never placed in
			// futureContracts, so they cannot be resolved as spread legs.
			optFixDataManager.addContract(contract);
		}
	}

	private void parseFutureFixedData(Message message, BaseAsset baseAsset) {
		// Futures follow the same expiry lookup, days-to-expiry calculation and filter as options.
		String symbol = CMEParseUtils.getSymbol(message);
		Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);

		DateTime expiryDate = null;
		SequenceValue events = message.getSequence(CMEMessageFields.Events.name());
		for (GroupValue groupValue : events.getValues()) {
			if (groupValue.getInt(CMEMessageFields.EventType.name()) == 7) {
				expiryDate = new DateTime(DateUtils.stringToDate("yyyyMMdd", groupValue.getString(CMEMessageFields.EventDate.name())));
			}
		}
		if (expiryDate == null) {
			expiryDate = CMEParseUtils.getDate(baseAsset, message);
			if (expiryDate==null) {
				log.error("Couldn't find expiration day for tradable " + symbol + ", ignoring");
				return;
			}
		}
		
		Month month = Month.fromId(expiryDate.getMonthOfYear());
		contract.month = month.name();
		contract.year = String.valueOf(expiryDate.getYear());
		contract.expiryDate = expiryDate.toDate();
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			return;
		}
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;
		
		CMETradableExt ext = new CMETradableExt();
		SequenceValue mdFeedTypes = message.getSequence(CMEMessageFields.MDFeedTypes.name());
		for (GroupValue groupValue : mdFeedTypes.getValues()) {
			String feedType = groupValue.getString(CMEMessageFields.MDFeedType.name());
			if (feedType.equals("GBX")) {
				ext.depth = groupValue.getInt(CMEMessageFields.MarketDepth.name()); 
			}
		}
		ext.cmeTradableGroup = message.getString(CMEMessageFields.Symbol.name());
		ext.securityDesc = message.getString(CMEMessageFields.SecurityDesc.name());
		ext.displayFactor = (float) message.getDouble(CMEMessageFields.DisplayFactor.name());
		ext.CFICode = message.getString(CMEMessageFields.CFICode.name());
		ext.maturityDate = message.isDefined(CMEMessageFields.MaturityMonthYear.name()) ? message.getString(CMEMessageFields.MaturityMonthYear.name()) : "";
		contract.extension = ext;
		
		// The casts require baseAsset to be a TABaseAsset whose cmeExt is a CMEBaseAssetExt,
		// otherwise a ClassCastException is thrown. isBase32 must be set before the settlement
		// block, which reads it.
		if (((CMEBaseAssetExt) ((TABaseAsset) baseAsset).cmeExt).isBase32) {
			ext.isBase32 = true;
		}

		// Settlement is set only when TradingReferencePrice is present: the price times
		// displayFactor, then either converted to base 32 or passed through the same rounding
		// helper as option strikes.
		if (message.isDefined(CMEMessageFields.TradingReferencePrice.name())) {
			float priceMultiplied = (float) (message.getDouble(CMEMessageFields.TradingReferencePrice.name()) * ext.displayFactor);
			contract.settlement = ext.isBase32
					? BaseConversionUtils.convertToBase32(priceMultiplied)
					: Stuff.removeFloatBullshit(priceMultiplied, ext.displayFactor);
		}

		futFixDataManager.addContract(contract);
		// Stored by symbol after being added to the manager; a later definition with the same
		// symbol replaces the earlier entry in this map.
		futureContracts.put(symbol, contract);
	}
	
	/**
	 * Each leg symbol must match a future already in futureContracts; if any leg is missing, the
	 * whole spread returns without logging and nothing is added.
	 */
	private void parseSpreadFixedData(Message message, BaseAsset baseAsset) {
		String symbol = CMEParseUtils.getSymbol(message);
		List<LegContract> legContracts = new LinkedList<LegContract>();
		SequenceValue legs = message.getSequence(CMEMessageFields.Legs.name());
		CMEMLegExt mLegExt = ((CMEBaseAssetExt)((TABaseAsset)baseAsset).cmeExt).mLegExt;
		boolean spreadLegsOpposite = mLegExt.spreadLegsOpposite;
		for (GroupValue leg : legs.getValues()) {
			String legSymbol = CMEParseUtils.getSymbol(leg, true);
			Contract futureContract = futureContracts.get(legSymbol);
			if (futureContract  == null){
				return;
			}
			int legRatio = leg.getInt(CMEMessageFields.LegRatioQty.name());
			// LegSide "1" means buy and any other value means sell; the leg's month and year are
			// parsed back from the future contract's string fields.
			BuySell legBuySell = leg.getString(CMEMessageFields.LegSide.name()).equals("1") ? BuySell.buy : BuySell.sell;
			Month month = Month.fromString(futureContract.month);
			int year = Integer.parseInt(futureContract.year);
			LegContract legContract = new LegContract(futureContract, legBuySell, new MonthYear(month, year), legRatio);
			// With spreadLegsOpposite, each leg is inserted at the front, reversing message order:
			// legs A, B, C end up as C, B, A.
			if (spreadLegsOpposite) {
				legContracts.add(0, legContract);
			} else {
				legContracts.add(legContract);
			}
		}
		
		MultiLegContract multiLegContract = new MultiLegContract(baseAsset, symbol, baseAsset.getExchange(), legContracts.toArray(new LegContract[legContracts.size()]));
		multiLegContract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		multiLegContract.tradingPhase = TradingPhase.Normal;
		multiLegContract.tradingStatus = TradingStatus.Traded;
		
		CMETradableExt ext = new CMETradableExt();
		SequenceValue mdFeedTypes = message.getSequence(CMEMessageFields.MDFeedTypes.name());
		for (GroupValue groupValue : mdFeedTypes.getValues()) {
			String feedType = groupValue.getString(CMEMessageFields.MDFeedType.name());
			if (feedType.equals("GBX")) {
				ext.depth = groupValue.getInt(CMEMessageFields.MarketDepth.name()); 
			}
		}
		ext.cmeTradableGroup = message.getString(CMEMessageFields.Symbol.name());
		ext.securityDesc = message.getString(CMEMessageFields.SecurityDesc.name());
		// The spread display factor is scaled by mLegExt.additionMultiplier, e.g. 0.01 × 100 =
		// 1.0, and this scaled factor also multiplies the settlement price below.
		ext.displayFactor = (float) message.getDouble(CMEMessageFields.DisplayFactor.name()) * mLegExt.additionMultiplier;
		ext.CFICode = message.getString(CMEMessageFields.CFICode.name());
		ext.maturityDate = message.isDefined(CMEMessageFields.MaturityMonthYear.name()) ? message.getString(CMEMessageFields.MaturityMonthYear.name()) : "";
		multiLegContract.extension = ext;
		
		if (((CMEBaseAssetExt) ((TABaseAsset) baseAsset).cmeExt).isBase32) {
			ext.isBase32 = true;
		}

		if (message.isDefined(CMEMessageFields.TradingReferencePrice.name())) {
			float priceMultiplied = (float) (message.getDouble(CMEMessageFields.TradingReferencePrice.name()) * ext.displayFactor);
			multiLegContract.settlement = ext.isBase32
					? BaseConversionUtils.convertToBase32(priceMultiplied)
					: Stuff.removeFloatBullshit(priceMultiplied, ext.displayFactor);
		}
		
		mlFixDataManager.addContract(multiLegContract);
	}
	
	/**
	 * Walks every buffered message of every base asset in map order; the lists are not cleared
	 * afterwards.
	 */
	private void parseMultiLegMessages(){
		for(BaseAsset asset : multiLegMessages.keySet()){
			List<Message> messages = multiLegMessages.get(asset);
			for(Message message : messages){
				parseSpreadFixedData(message, asset);
			}
		}
	}
	
	/**
	 * Linear scan matching the security group against futuresExt.symbol; the first match is marked
	 * fixDataCollected and returned, base assets without a CMEBaseAssetExt are skipped, and null
	 * means no match.
	 */
	private BaseAsset getFutureBaseAsset(String code) {
		for (Node<BaseAssetFixDataCTX> current = futBaseAssets.next(); current.isNotHeader(); current = current.next()) {
			TABaseAsset baseAsset = current.value.baseAsset;
			BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerTypeEnum.CME);
			if (ext instanceof CMEBaseAssetExt) {
				if (((CMEBaseAssetExt)ext).futuresExt.symbol.equals(code)) {
					current.value.fixDataCollected = true;
					return baseAsset;
				}
			}
		}

		return null;
	}
	
	/**
	 * Same scan as getFutureBaseAsset, but over option base assets and matched against
	 * optionsExt.symbol.
	 */
	private BaseAsset getOptionBaseAsset(String code) {
		for (Node<BaseAssetFixDataCTX> current = optBaseAssets.next(); current.isNotHeader(); current = current.next()) {
			TABaseAsset baseAsset = current.value.baseAsset;
			BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerTypeEnum.CME);
			if (ext instanceof CMEBaseAssetExt) {
				if (((CMEBaseAssetExt)ext).optionsExt.symbol.equals(code)) {
					current.value.fixDataCollected = true;
					return baseAsset;
				}
			}
		}

		return null;
	}
	
	/**
	 * Channels with no configured ProductFeeds are ignored; an option and a future base asset on
	 * the same channel both pass the same ProductFeeds object to addProductIfNotExists.
	 */
	private void createProductFeed(BaseAsset baseAsset, TradableType type) {
		int channelId = feedHandler.getChannelId(baseAsset, type);
		ProductFeeds feeds = productFeedsByChannelId.get(channelId);
		if (null != feeds) {
			addProductIfNotExists(feeds);
		}
	}
	
	/**
	 * The nine property arrays are parallel and indexed together, so any length mismatch is fatal.
	 * Each index yields snapshot A/B and delta A/B descriptors for one channel. A non-numeric
	 * channel id or port throws NumberFormatException, and a repeated channel id replaces the
	 * earlier entry.
	 */
	private static Map<Integer, ProductFeeds> loadProductDescs() {
		String[] channelIds = CMEProperties.instance.getChannelIds();
		String[] marketSnapshotAddressA = CMEProperties.instance.getMarketSnapshotAddressA();
		String[] marketSnapshotPortA = CMEProperties.instance.getMarketSnapshotPortA();
		String[] marketSnapshotAddressB = CMEProperties.instance.getMarketSnapshotAddressB();
		String[] marketSnapshotPortB = CMEProperties.instance.getMarketSnapshotPortB();
		
		String[] marketAddressA = CMEProperties.instance.getMarketAddressA();
		String[] marketPortA = CMEProperties.instance.getMarketPortA();
		String[] marketAddressB = CMEProperties.instance.getMarketAddressB();
		String[] marketPortB = CMEProperties.instance.getMarketPortB();
		
		if (channelIds.length != marketSnapshotAddressA.length || channelIds.length != marketSnapshotPortA.length
				|| channelIds.length != marketSnapshotAddressB.length || channelIds.length != marketSnapshotPortB.length
				|| channelIds.length != marketAddressA.length || channelIds.length != marketPortA.length
				|| channelIds.length != marketAddressB.length || channelIds.length != marketPortB.length) {
			throw new PlatformException("Illegal CME Properties !!", ExceptionSeverity.fatal);
		}
		
		Map<Integer, ProductFeeds> productFeedsMap = new HashMap<Integer, ProductFeeds>();
		for (int i = 0; i < channelIds.length; i++) {
			int channelId = Integer.parseInt(channelIds[i]);
			ProductFeeds product = new ProductFeeds(channelId, null, null);
			product.registerFeed(new CMEFeedDesc(FeedType.Snapshot, FeedService.ServiceA, marketSnapshotAddressA[i], Integer.parseInt(marketSnapshotPortA[i]), channelId, null));
			product.registerFeed(new CMEFeedDesc(FeedType.Snapshot, FeedService.ServiceB, marketSnapshotAddressB[i], Integer.parseInt(marketSnapshotPortB[i]), channelId, null));
			product.registerFeed(new CMEFeedDesc(FeedType.Delta, FeedService.ServiceA, marketAddressA[i], Integer.parseInt(marketPortA[i]), channelId, null));
			product.registerFeed(new CMEFeedDesc(FeedType.Delta, FeedService.ServiceB, marketAddressB[i], Integer.parseInt(marketPortB[i]), channelId, null));
			productFeedsMap.put(channelId, product);
		}
		return productFeedsMap;
	}
	
	/**
	 * The first message on a channel stores 1; each later one increments the stored count, and the
	 * new count is returned.
	 */
	private int increaseTotalMessagesForChannel(int channelId) {
		if (feedToNumOfMessagesMap.containsKey(channelId)) {
			Integer numOfMessages = feedToNumOfMessagesMap.get(channelId);
			feedToNumOfMessagesMap.put(channelId, ++numOfMessages);
		} else {
			feedToNumOfMessagesMap.put(channelId, 1);
		}
		return feedToNumOfMessagesMap.get(channelId);
	}
	
	/**
	 * Feeds of any other type get channel id 0.
	 */
	private int getFeedChannelId(Feed feed) {
		if (feed instanceof CMELoopDataFeed) {
			return ((CMELoopDataFeed)feed).feedChannelId;
		} else if (feed instanceof CMEEmptyPlayerFeed) {
			return ((CMEEmptyPlayerFeed)feed).feedChannelId;
		}
		return 0;
	}
	
	/**
	 * Returns the same CME future layer count for every tradable, whatever its type.
	 */
	@Override
	protected Integer getFeedDepth(Tradable tradable) {
		return Exchange.CME.futureLayers;
	}
	
	/**
	 * Likewise returns the CME implied layer count for every tradable.
	 */
	@Override
	protected Integer getFeedImpliedDepth(Tradable tradable) {
		return Exchange.CME.impliedLayers;
	}
}
