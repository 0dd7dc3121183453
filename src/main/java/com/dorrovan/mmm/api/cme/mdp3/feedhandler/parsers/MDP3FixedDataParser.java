/*
 * Turns CME MDP3 security-definition messages into option, future and multi-leg contracts for the
 * configured base assets, and finishes fixed-data collection once every registered feed has
 * delivered the total number of reports it announced. The constructor links each base asset to a
 * channel's product feeds, built once from properties. Feeds are then registered by channel id,
 * and setDictionaryVersion must choose a FieldFactory before parse runs, because every field read
 * goes through it. Options and plain futures are parsed as they arrive. Spread definitions are
 * held back until all channels complete, since their legs are resolved from the futures collected
 * in futureContracts; only then do postFixDataProcessing and the multi-leg parsing run.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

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
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.feedhandler.feed.player.CMEEmptyPlayerFeed;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEMLegExt;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.MDP3FeedHandler;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3LoopDataFeed;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TemplatesProvider;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TradableExt;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TradableExtExtractor;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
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

public class MDP3FixedDataParser extends AbstractFixedDataParser {
	private static final Logger log = Logger.getLogger(MDP3FixedDataParser.class);
	/**
	 * Built once when the class loads, from the MDP3 properties; inconsistent properties fail
	 * class initialization with a fatal PlatformException.
	 */
	private static final Map<Integer, ProductFeeds> productFeedsByChannelId = loadProductDescs();

	/**
	 * Counts the security definitions received per channel (ApplID), so the count can be compared
	 * with the message's TotNumReports.
	 */
	private Map<Integer, Integer> feedToNumOfMessagesMap = new HashMap<Integer, Integer>();
	/**
	 * Keyed by the channel id from getFeedChannelId; registering a second feed with the same id
	 * replaces the first.
	 */
	private Map<Integer, Feed> feeds = new HashMap<Integer, Feed>();
	private MDP3FeedHandler feedHandler;

	public MDP3FixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener listener,
			MDP3FeedHandler feedHandler) {
		// The MDP3 extractor is handed to the base parser, which uses it to read MDP3TradableExt
		// data from tradables.
		super(marketsManager, listener, MDP3TradableExtExtractor.extractor);
		this.feedHandler = feedHandler;
		createProductFeed();
	}

	/**
	 * Walks the inherited circular lists from the node after the header until it comes back to the
	 * header, so that each option base asset, and then each future base asset, is linked to its
	 * channel's product feeds.
	 */
	private void createProductFeed() {
		for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next())
			createProductFeed(node.value.baseAsset, TradableType.option);
		for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next())
			createProductFeed(node.value.baseAsset, TradableType.future);
	}

	// ---------------------------------------------------------

	@Override
	public void registerFeed(Feed feed) {
		feeds.put(getFeedChannelId(feed), feed);
	}

	/**
	 * Any feed type other than the two checked maps to channel 0.
	 */
	private int getFeedChannelId(Feed feed) {
		if (feed instanceof MDP3LoopDataFeed)
			return ((MDP3LoopDataFeed) feed).feedChannelId;
		else if (feed instanceof CMEEmptyPlayerFeed)
			return ((CMEEmptyPlayerFeed) feed).feedChannelId;
		return 0;
	}

	/**
	 * Has no body; this parser works only on decoded Groups passed to parse.
	 */
	@Override
	public void setPacket(Object packet, String ipAndPort) {
	}

	/**
	 * Caches one FieldFactory per dictionary version; ff is the one in use, and it stays null
	 * until setDictionaryVersion is called.
	 */
	private Map<String, FieldFactory> ffMap = new HashMap<>();
	private FieldFactory ff = null;

	@Override
	public void parse(Object msgObj) {
		// Once the inherited fixedDataProcessed flag is set, later messages are ignored.
		if (fixedDataProcessed)
			return;
		Group message = (Group) msgObj;
		MDP3MessageType messageType = MDP3MessageType.translate(message.getKey());
		// Message types are compared by enum name; messages of other types fall through untouched.
		if (MDP3MessageType.SecurityDefinition.name().equals(messageType.name())) {
			parseFixData(message);
			// ApplID is read as a short and widened to the channel id that the feeds are keyed by.
			Integer channelID = (int) ff.getShort(message, CMEMessageFields.ApplID.name()).shortValue();
			// The count goes up for every security definition on the channel, including ones
			// skipped for lack of a base asset, so it can reach TotNumReports.
			int totalNumOfMessages = increaseTotalMessagesForChannel(channelID);

			// For example, with TotNumReports = 250, the channel's feed is marked finished when
			// its 250th definition arrives.
			if (ff.getLong(message, CMEMessageFields.TotNumReports.name()) == totalNumOfMessages) {
				Feed feed = feeds.get(channelID);
				if (feed instanceof MDP3LoopDataFeed)
					((MDP3LoopDataFeed) feed).finishedFixedDataProcess = true;
				else if (feed instanceof CMEEmptyPlayerFeed) {
					((CMEEmptyPlayerFeed) feed).finishedFixedDataProcess = true;
				}
				// only when need to wait for all feeds
				for (Feed fd : feeds.values()) {
					// Returns at the first loop or player feed that is not yet finished; feeds of
					// other types never hold up completion.
					if (fd instanceof MDP3LoopDataFeed) {
						MDP3LoopDataFeed MDP3LoopDataFeed = (MDP3LoopDataFeed) fd;
						if (!MDP3LoopDataFeed.finishedFixedDataProcess)
							return;
					}

					else if (fd instanceof CMEEmptyPlayerFeed) {
						CMEEmptyPlayerFeed cmeEmptyPlayerFeed = (CMEEmptyPlayerFeed) fd;
						if (!cmeEmptyPlayerFeed.finishedFixedDataProcess)
							return;
					}
				}
				// Runs only after every feed is finished, so every future leg from every channel
				// is already in futureContracts when the spreads are resolved.
				parseMultiLegMessages();
				postFixDataProcessing();
			}
		}
	}

	public Feed getFeedByChannelID(int channelID) {
		return feeds.get(channelID);
	}

	private void parseFixData(Group message) {
		String securityGroup = ff.getString(message, CMEMessageFields.Asset.name());
		// Only the first CFI character is used here: "F" means future, and anything else is looked
		// up as an option product.
		String CFICode = ff.getString(message, CMEMessageFields.CFICode.name()).substring(0, 1);

		// The lookups match the Asset field against the futures or options symbol of the base
		// asset's MDP3 extension, and they mark the matched asset as having collected fix data.
		BaseAsset baseAsset = CFICode.equals("F") ? getFutureBaseAsset(securityGroup)
				: getOptionBaseAsset(securityGroup);

		if (baseAsset != null) {
			// we care only for product definitions of the current product
			if (CFICode.equals("F")) {
				// A future definition with a SecuritySubType is a spread; a copy is kept so it can
				// be parsed later, once its leg futures are known.
				if (ff.getString(message, CMEMessageFields.SecuritySubType.name()) != null)
					multiLegMessages.get(baseAsset).add(message.copy());
				else
					parseFutureFixedData(message, baseAsset);
			} else if (CFICode.equals("O"))
				parseOptionFixedData(message, baseAsset);
		} else
			log.debug("Not handling fix data for product " + securityGroup
					+ " (can't find corresponding base asset)");
	}

	private void parseOptionFixedData(Group message, BaseAsset baseAsset) {
		// Option definitions that carry a SecuritySubType are skipped entirely.
		if (ff.getString(message, CMEMessageFields.SecuritySubType.name()) == null) {
			String symbol = String.valueOf(ff.getInt(message, CMEMessageFields.SecurityID.name()));
			// The second CFI character picks the side: "C" gives Call, and any other character
			// gives Put.
			ContractType contractType = (ff.getString(message, CMEMessageFields.CFICode.name()).substring(1, 2)
					.equals("C")) ? ContractType.Call : ContractType.Put;

			Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);
			DateTime expiryDate = null;
			Sequence events = ff.getSequence(message, CMEMessageFields.NoEvents.name());
			for (int i = 0; i < events.getNumOfElems(); i++) {
				Group group = (Group) events.getGrp(i);
				Short eventType = ff.getShort(group, CMEMessageFields.EventType.name());
				// Event type 7 supplies the expiry time in nanoseconds; if several type-7 events
				// appear, the last one wins.
				if (eventType == 7) {
					expiryDate = MDP3ParseUtils.getDateFromNanos(ff.getLong(group, CMEMessageFields.EventTime.name()));
				}
			}

			String monthYear = getMaturityMonthYear(message);
			if (expiryDate == null) {
				// Without an expiry event, the expiry comes from the base asset and the YYYYMM
				// maturity string; if neither yields a date, the contract is dropped.
				expiryDate = MDP3ParseUtils.getDate(baseAsset, monthYear);
				if (expiryDate == null) {
					log.error("Couldn't find expiration day for tradable " + symbol + ", ignoring");
					return;
				}
			}

			Month month = Month.fromId(expiryDate.getMonthOfYear());
			contract.month = month.name();
			contract.year = String.valueOf(expiryDate.getYear());
			contract.expiryDate = expiryDate.toDate();
			contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
			// Today is the current market time truncated to midnight, so the day count does not
			// depend on the time of day. For example, a 10-day difference with 1 day to subtract
			// for the base asset gives daysToExpiry = 9.
			Date today = DateUtils.timeStrToTargetDate("00:00:00",
					new Date(MarketTimeManager.instance.getMarketTime()));
			contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(),
					contract.expiryDate.getTime()) - GlobalProperties.getInstance()
							.daysToSubtractInExpirationByBaseAsset(baseAsset));
			// Options that fail the days-to-expiry filter are dropped without a log entry, unlike
			// futures.
			if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry))
				return;
			contract.tradingPhase = TradingPhase.Normal;
			contract.tradingStatus = TradingStatus.Traded;
			float displayFactor = ff.getFloat(message, CMEMessageFields.DisplayFactor.name());
			// The strike is the raw StrikePrice scaled by DisplayFactor, then passed to
			// Stuff.removeFloatBullshit together with that same factor.
			contract.strike = Stuff
					.removeFloatBullshit(
							ff.getFloat(message, CMEMessageFields.StrikePrice.name()) * displayFactor,
							displayFactor);

			// get tradable Extension
			MDP3TradableExt ext = new MDP3TradableExt();

			// get feedType and depth
			Sequence feedTypes = ff.getSequence(message, CMEMessageFields.NoMDFeedTypes.name());
			// Only the GBX feed-type entry sets depth; without one, depth keeps the default of
			// MDP3TradableExt.
			for (int i = 0; i < feedTypes.getNumOfElems(); i++) {
				Group feedTypesGroup = (Group) feedTypes.getGrp(i);
				String feedType = ff.getString(feedTypesGroup, CMEMessageFields.MDFeedType.name());
				if (feedType.equals("GBX"))
					ext.depth = ff.getByte(feedTypesGroup, CMEMessageFields.MarketDepth.name());
			}

			// populate tradable with info
			ext.cmeTradableGroup = ff.getString(message, CMEMessageFields.SecurityGroup.name());
			ext.securityDesc = ff.getString(message, CMEMessageFields.Symbol.name());
			ext.displayFactor = displayFactor;
			ext.CFICode = ff.getString(message, CMEMessageFields.CFICode.name());
			ext.marketSegmentID = ff.getShort(message, CMEMessageFields.MarketSegmentID.name());
			// Stores the YYYYMM string built by getMaturityMonthYear.
			ext.maturityDate = monthYear;

			contract.extension = ext;
			// Options are not put into futureContracts, so they can never resolve as spread legs.
			optFixDataManager.addContract(contract);
		}
	}

	/**
	 * Follows the same steps as the option parser, but the month and year may come from the
	 * MaturityMonthYear field, and the contract is recorded so that spreads can use it as a leg.
	 */
	private void parseFutureFixedData(Group message, BaseAsset baseAsset) {
		String symbol = String.valueOf(ff.getInt(message, CMEMessageFields.SecurityID.name()));
		Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);

		DateTime expiryDate = null;
		Sequence events = ff.getSequence(message, CMEMessageFields.NoEvents.name());
		for (int i = 0; i < events.getNumOfElems(); i++) {
			Group group = (Group) events.getGrp(i);
			Short eventType = ff.getShort(group, CMEMessageFields.EventType.name());
			if (eventType == 7)
				expiryDate = MDP3ParseUtils
						.getDateFromNanos(ff.getLong(group, CMEMessageFields.EventTime.name()));
		}
		CMEBaseAssetExt baseAssetExt = (CMEBaseAssetExt) baseAsset
				.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.MDP3);
		String monthYear = getMaturityMonthYear(message);
		if (expiryDate == null) {
			expiryDate = MDP3ParseUtils.getDate(baseAsset, monthYear);
			if (expiryDate == null) {
				log.error("Couldn't find expiration day for tradable " + symbol + ", ignoring");
				return;
			}
		}
		// With useMonthYear, for example "202503" gives month id 3 and year "2025"; otherwise both
		// come from the expiry date.
		Month month = baseAssetExt.useMonthYear ? Month.fromId(Integer.parseInt(monthYear.substring(4, 6)))
				: Month.fromId(expiryDate.getMonthOfYear());

		contract.month = month.name();
		contract.year = baseAssetExt.useMonthYear ? monthYear.substring(0, 4)
				: String.valueOf(expiryDate.getYear());
		contract.expiryDate = expiryDate.toDate();
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

		Date today = DateUtils.timeStrToTargetDate("00:00:00",
				new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(),
				contract.expiryDate.getTime()) - daysToSubtract);

		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			// Unlike options, a future rejected by the days-to-expiry filter is logged with the
			// values that produced the count.
			log.error("baseAsset=" + baseAsset + ", month=" + month + ", year=" + contract.year
					+ ", expiryDate=" + expiryDate + " - Days to exp illegal, contract.daysToExpiry="
					+ contract.daysToExpiry + ", daysToSubtract=" + daysToSubtract);

			return;
		}

		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;

		// get tradable Extension
		MDP3TradableExt ext = new MDP3TradableExt();
		// get feedType and depth
		Sequence feedTypes = ff.getSequence(message, CMEMessageFields.NoMDFeedTypes.name());
		for (int i = 0; i < feedTypes.getNumOfElems(); i++) {
			Group feedTypesGroup = (Group) feedTypes.getGrp(i);
			String feedType = ff.getString(feedTypesGroup, CMEMessageFields.MDFeedType.name());
			if (feedType.equals("GBX"))
				ext.depth = ff.getByte(feedTypesGroup, CMEMessageFields.MarketDepth.name());
		}

		// populate tradable with info
		ext.cmeTradableGroup = ff.getString(message, CMEMessageFields.SecurityGroup.name());
		ext.securityDesc = ff.getString(message, CMEMessageFields.Symbol.name());
		ext.displayFactor = ff.getFloat(message, CMEMessageFields.DisplayFactor.name());
		ext.CFICode = ff.getString(message, CMEMessageFields.CFICode.name());
		ext.marketSegmentID = ff.getShort(message, CMEMessageFields.MarketSegmentID.name());
		ext.maturityDate = monthYear;
		contract.extension = ext;
		// The base32 flag is copied from the base asset's CME extension and decides how the
		// settlement below is formatted.
		if (((CMEBaseAssetExt) ((TABaseAsset) baseAsset).cmeExt).isBase32)
			ext.isBase32 = true;

		// get contract settlement (if exists in fix data)
		Float tradingRefPrice = ff.getFloat(message, CMEMessageFields.TradingReferencePrice.name());
		if (tradingRefPrice != null) {
			// The settlement is price × display factor, either converted to base 32 or passed to
			// Stuff.removeFloatBullshit with the factor.
			float priceMultiplied = tradingRefPrice * ext.displayFactor;
			contract.settlement = ext.isBase32 ? BaseConversionUtils.convertToBase32(priceMultiplied)
					: Stuff.removeFloatBullshit(priceMultiplied, ext.displayFactor);
		}

		futFixDataManager.addContract(contract);
		// Keyed by the SecurityID string, which is exactly what spread legs look up through
		// LegSecurityID.
		futureContracts.put(symbol, contract);
	}

	/**
	 * Builds a multi-leg contract from a deferred spread definition. Every leg must resolve to a
	 * future of the same base asset, or the whole spread is dropped.
	 */
	private void parseSpreadFixedData(Group message, BaseAsset baseAsset) {
		String symbol = String.valueOf(ff.getInt(message, CMEMessageFields.SecurityID.name()));

		List<LegContract> legContracts = new LinkedList<>();

		Sequence legs = ff.getSequence(message, CMEMessageFields.NoLegs.name());
		CMEBaseAssetExt cmeBAExt = (CMEBaseAssetExt) ((TABaseAsset) baseAsset).cmeExt;
		CMEMLegExt mLegExt = cmeBAExt.mLegExt;
		boolean spreadLegsOpposite = mLegExt.spreadLegsOpposite;
		for (int i = 0; i < legs.getNumOfElems(); i++) {
			Group leg = (Group) legs.getGrp(i);
			String legSymbol = String.valueOf(ff.getInt(leg, CMEMessageFields.LegSecurityID.name()));
			Contract legContract = futureContracts.get(legSymbol);

			// A return here drops the spread even if earlier legs resolved, because nothing is
			// added to the manager.
			if (legContract == null || !legContract.baseAsset.equals(baseAsset))
				return;

			int legRatio = ff.getByte(leg, CMEMessageFields.LegRatioQty.name());
			// LegSide 1 means buy; any other value means sell.
			BuySell legBuySell = ff.getShort(leg, CMEMessageFields.LegSide.name()) == 1 ? BuySell.buy
					: BuySell.sell;
			Month month = Month.fromString(legContract.month);
			int year = Integer.parseInt(legContract.year);
			// The leg's MonthYear is rebuilt from the month name and year string that the future
			// parser stored.
			LegContract legContractObj = new LegContract(legContract, legBuySell, new MonthYear(month, year),
					legRatio);
			// if leg order is different from ascending maturity
			if (spreadLegsOpposite)
				legContracts.add(0, legContractObj);
			else
				legContracts.add(legContractObj);
		}
		// The list is turned into an array in its final order, which was reversed if
		// spreadLegsOpposite was set.
		MultiLegContract multiLegContract = new MultiLegContract(baseAsset, symbol, baseAsset.getExchange(),
				legContracts.toArray(new LegContract[legContracts.size()]));
		multiLegContract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		// TODO: maybe it's better to copy the tradingPhase/tradingStatus from
		// the legs
		multiLegContract.tradingPhase = TradingPhase.Normal;
		multiLegContract.tradingStatus = TradingStatus.Traded;

		// get tradable Extension
		MDP3TradableExt ext = new MDP3TradableExt();
		// get feedType and depth
		Sequence feedTypes = ff.getSequence(message, CMEMessageFields.NoMDFeedTypes.name());
		for (int i = 0; i < feedTypes.getNumOfElems(); i++) {
			Group feedTypesGroup = (Group) feedTypes.getGrp(i);
			String feedType = ff.getString(feedTypesGroup, CMEMessageFields.MDFeedType.name());
			if (feedType.equals("GBX"))
				ext.depth = ff.getByte(feedTypesGroup, CMEMessageFields.MarketDepth.name());
		}

		// populate tradable with info
		ext.cmeTradableGroup = ff.getString(message, CMEMessageFields.SecurityGroup.name());
		String securityDesc = ff.getString(message, CMEMessageFields.Symbol.name());
		// The plain Symbol is extended with the legs' descriptions, which only works because the
		// leg futures already carry their MDP3TradableExt.
		securityDesc = decorateSecurityDescForMLeg(legContracts, ext, securityDesc);
		ext.securityDesc = securityDesc;
		// The spread's display factor is the message factor times the base asset's multi-leg
		// additionMultiplier, and the settlement below is scaled by this product.
		ext.displayFactor = ff.getFloat(message, CMEMessageFields.DisplayFactor.name())
				* mLegExt.additionMultiplier;
		ext.CFICode = ff.getString(message, CMEMessageFields.CFICode.name());
		ext.marketSegmentID = ff.getShort(message, CMEMessageFields.MarketSegmentID.name());
		ext.maturityDate = getMaturityMonthYear(message);
		multiLegContract.extension = ext;
		if (((CMEBaseAssetExt) ((TABaseAsset) baseAsset).cmeExt).isBase32)
			ext.isBase32 = true;

		// get contract settlement (if exists in fix data)
		Float tradingRefPrice = ff.getFloat(message, CMEMessageFields.TradingReferencePrice.name());
		if (tradingRefPrice != null) {
			float priceMultiplied = tradingRefPrice * ext.displayFactor;
			// Unlike futures, spread settlement never takes the base-32 path; the isBase32 flag is
			// only recorded on the extension.
			multiLegContract.settlement = Stuff.removeFloatBullshit(priceMultiplied, ext.displayFactor);
		}
		mlFixDataManager.addContract(multiLegContract);
	}

	private String decorateSecurityDescForMLeg(List<LegContract> legContracts, MDP3TradableExt ext,
			String securityDesc) {
		// The suffix decides the format. For example, with group "XYZ", "XYZ:BF" and legs "XYZH5",
		// "XYZM5", "XYZU5" becomes "XYZ:BF H5-M5-U5".
		if (securityDesc.endsWith(":BF")) {
			// handling :BF (butterfly spreads): append the legs' descriptions joined by "-"
			securityDesc += " ";
			for (LegContract legContract : legContracts) {
				String legSecurityDesc = ((MDP3TradableExt) legContract.contract.extension).securityDesc;
				// replace removes every occurrence of the tradable group from the leg description,
				// not just a prefix.
				securityDesc += legSecurityDesc.replace(ext.cmeTradableGroup, "") + "-";
			}
			// Removes the trailing "-", or the added space when there are no legs.
			securityDesc = securityDesc.substring(0, securityDesc.length() - 1);

		} else if (securityDesc.endsWith(":PK") || securityDesc.endsWith(":FB")) {
			// handling :PK and :FB (strips, packs, bundles): append duration in years and first leg
			LegContract firstLeg = legContracts.get(0);
			LegContract lastLeg = legContracts.get(legContracts.size() - 1);
			// Whole years from the month span plus 3, using integer division. For example, first
			// leg Mar 2025 and last leg Dec 2025 give (0 × 12 + 9 + 3) / 12 = 1, so "01Y".
			int durationInYears = ((lastLeg.monthYear.year - firstLeg.monthYear.year) * 12
					+ (lastLeg.monthYear.month.getId() - firstLeg.monthYear.month.getId()) + 3) / 12;
			// Pads to two digits, giving for example "01Y" or "10Y".
			String durationInYearsStr = StringUtils.addLeadingZeros(String.valueOf(durationInYears), 2);
			String firstLegSecurityDesc = ((MDP3TradableExt) firstLeg.contract.extension).securityDesc
					.replace(ext.cmeTradableGroup, "");
			securityDesc = securityDesc + " " + durationInYearsStr + "Y " + firstLegSecurityDesc;
		} else if (securityDesc.endsWith(":DF")) {
			// handling :DF: append the legs' descriptions
			securityDesc += " ";
			for (LegContract legContract : legContracts) {
				String legSecurityDesc = ((MDP3TradableExt) legContract.contract.extension).securityDesc;
				securityDesc += legSecurityDesc.replace(ext.cmeTradableGroup, "");
			}
		}
		return securityDesc;
	}

	/**
	 * Filled by the future parser and read by the spread parser, so it must be complete before
	 * parseMultiLegMessages runs.
	 */
	private Map<String, Contract> futureContracts = new HashMap<>();

	/**
	 * The create override hands back an empty list for a base asset not seen before, which lets
	 * parseFixData add to get(baseAsset) without checking for null.
	 */
	private Map<BaseAsset, List<Group>> multiLegMessages = new LazyMap<BaseAsset, List<Group>>() {
		@Override
		protected List<Group> create(BaseAsset baseAsset) {
			return new ArrayList<>();
		}
	};

	/**
	 * Spreads are parsed per base asset in the map's iteration order, and within one asset in
	 * arrival order.
	 */
	private void parseMultiLegMessages() {
		for (BaseAsset baseAsset : multiLegMessages.keySet()) {
			List<Group> messages = multiLegMessages.get(baseAsset);
			for (Group message : messages) {
				parseSpreadFixedData(message, baseAsset);
			}
		}
	}

	/**
	 * A linear scan over the future base assets that returns the first match, or null. As a side
	 * effect it sets fixDataCollected on the matching entry.
	 */
	private BaseAsset getFutureBaseAsset(String code) {
		for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
			TABaseAsset ba = node.value.baseAsset;
			BaseAssetExt ext = ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.MDP3);
			if (ext instanceof CMEBaseAssetExt) {
				CMEBaseAssetExt cmeExt = (CMEBaseAssetExt) ext;
				if (cmeExt.futuresExt.symbol.equals(code)) {
					node.value.fixDataCollected = true;
					return ba;
				}
			}
		}
		return null;
	}

	/**
	 * Same as getFutureBaseAsset, but matches the options symbol of the MDP3 extension across the
	 * option base-asset list.
	 */
	private BaseAsset getOptionBaseAsset(String code) {
		for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
			TABaseAsset ba = node.value.baseAsset;
			BaseAssetExt ext = ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.MDP3);
			if (ext instanceof CMEBaseAssetExt) {
				CMEBaseAssetExt cmeExt = (CMEBaseAssetExt) ext;
				if (cmeExt.optionsExt.symbol.equals(code)) {
					node.value.fixDataCollected = true;
					return ba;
				}
			}
		}
		return null;
	}

	private String getMaturityMonthYear(Group message) {
		// Entries 1 and 3 of the MaturityMonthYear composite are read as the year and the month.
		String yearStr = String.valueOf(
				ff.getGroup(message, CMEMessageFields.MaturityMonthYear.name()).get(1).getValue());
		Short value = (Short) ff.getGroup(message, CMEMessageFields.MaturityMonthYear.name()).get(3).getValue();
		// Pads the month to two digits, so year 2025 and month 3 give "202503", the layout the
		// substring(0, 4) and substring(4, 6) calls depend on.
		String monthStr = value < 10 ? "0" + String.valueOf(value) : String.valueOf(value);
		return yearStr + monthStr;
	}

	// ---------------------------------------------------------

	private int increaseTotalMessagesForChannel(int channelId) {
		if (feedToNumOfMessagesMap.containsKey(channelId)) {
			Integer numOfMessages = feedToNumOfMessagesMap.get(channelId);
			feedToNumOfMessagesMap.put(channelId, ++numOfMessages);
		} else
			feedToNumOfMessagesMap.put(channelId, 1);
		return feedToNumOfMessagesMap.get(channelId);
	}

	// ---------------------------------------------------------

	private void createProductFeed(BaseAsset baseAsset, TradableType optionOrFuture) {
		int channelId = feedHandler.getChannelId(baseAsset, optionOrFuture);
		ProductFeeds feeds = productFeedsByChannelId.get(channelId);
		if (feeds != null)
			addProductIfNotExists(feeds);
	}

	private static Map<Integer, ProductFeeds> loadProductDescs() {
		// The property arrays are parallel, and index i of each describes the same channel.
		String[] channelIds = MDP3Properties.instance.getChannelIds();
		String[] dictionaryVersions = MDP3Properties.instance.getDictionaryVersions();
		String[] marketSnapshotAddressA = MDP3Properties.instance.getMarketSnapshotAddressA();
		String[] marketSnapshotPortA = MDP3Properties.instance.getMarketSnapshotPortA();
		String[] marketSnapshotAddressB = MDP3Properties.instance.getMarketSnapshotAddressB();
		String[] marketSnapshotPortB = MDP3Properties.instance.getMarketSnapshotPortB();
		String[] marketAddressA = MDP3Properties.instance.getMarketAddressA();
		String[] marketPortA = MDP3Properties.instance.getMarketPortA();
		String[] marketAddressB = MDP3Properties.instance.getMarketAddressB();
		String[] marketPortB = MDP3Properties.instance.getMarketPortB();

		// All address and port arrays must have as many entries as there are channel ids.
		if (channelIds.length != marketSnapshotAddressA.length
				|| channelIds.length != marketSnapshotPortA.length
				|| channelIds.length != marketSnapshotAddressB.length
				|| channelIds.length != marketSnapshotPortB.length
				|| channelIds.length != marketAddressA.length || channelIds.length != marketPortA.length
				|| channelIds.length != marketAddressB.length || channelIds.length != marketPortB.length) {
			throw new PlatformException("Illegal MDP3 Properties !!", ExceptionSeverity.fatal);
		}

		Map<Integer, ProductFeeds> productFeedsMap = new HashMap<Integer, ProductFeeds>();

		for (int i = 0; i < channelIds.length; i++) {

			// Integer.parseInt throws NumberFormatException for non-numeric channel ids or ports,
			// which also fails class initialization.
			int channelId = Integer.parseInt(channelIds[i]);
			// Each channel gets four feed descriptions: snapshot and delta (incremental) feeds on
			// services A and B, all with the channel's dictionary version.
			ProductFeeds product = new ProductFeeds(channelId, null, null);
			product.registerFeed(new CMEFeedDesc(FeedType.Snapshot, FeedService.ServiceA,
					marketSnapshotAddressA[i], Integer.parseInt(marketSnapshotPortA[i]), channelId,
					dictionaryVersions[i]));
			product.registerFeed(new CMEFeedDesc(FeedType.Snapshot, FeedService.ServiceB,
					marketSnapshotAddressB[i], Integer.parseInt(marketSnapshotPortB[i]), channelId,
					dictionaryVersions[i]));
			product.registerFeed(new CMEFeedDesc(FeedType.Delta, FeedService.ServiceA, marketAddressA[i],
					Integer.parseInt(marketPortA[i]), channelId, dictionaryVersions[i]));
			product.registerFeed(new CMEFeedDesc(FeedType.Delta, FeedService.ServiceB, marketAddressB[i],
					Integer.parseInt(marketPortB[i]), channelId, dictionaryVersions[i]));
			// A channel id listed twice keeps only its last ProductFeeds.
			productFeedsMap.put(channelId, product);
		}

		return productFeedsMap;
	}

	/**
	 * Builds the FieldFactory for a version only once and reuses it afterward; the selected
	 * factory stays in effect for all later parse calls until this is called again.
	 */
	public void setDictionaryVersion(String dictionaryVersion) {
		if (!ffMap.containsKey(dictionaryVersion)) {
			FieldFactory fieldFactory = new FieldFactory(
					MDP3TemplatesProvider.getInstance().getDictionaryByVersion(dictionaryVersion));
			ffMap.put(dictionaryVersion, fieldFactory);
		}
		ff = ffMap.get(dictionaryVersion);
	}

	@Override
	protected Integer getFeedDepth(Tradable tradable) {
		// Options always get 10 layers; futures use the CME exchange's configured number of future
		// layers.
		return tradable.isOption() ? 10 : Exchange.CME.futureLayers;
	}

	@Override
	protected Integer getFeedImpliedDepth(Tradable tradable) {
		// Options get 1 implied layer; futures use the CME exchange's implied-layer setting.
		return tradable.isOption() ? 1 : Exchange.CME.impliedLayers;
	}
}
