/*
 * Builds futures and option contracts and per-product stream lists from two reference-data cycles
 * of a FAST message feed, then stops listening to that feed. The constructor gathers the distinct
 * base assets of the markets manager's future and option groups. parse routes each message by
 * template name and reads records only between a cycle's start and end markers. Product records
 * yield ENBSProductStreams and settlement prices, and single-leg records yield contracts for the
 * two fix-data managers. Once both cycles are complete, postFixDataProcessing sets every
 * tradable's trading phase, disconnects the feed and hands the product list to the listener; all
 * later messages are ignored.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageFields;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTradableExtExtractor;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets.ENBSBaseAssetExt;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams.ENBSProductStreams;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams.ENBSStream;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams.ENBSStreamService;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams.ENBSStreamType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.Date;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class ENBSFixedDataProcessor implements FASTMessageParser {
	private static final Logger log = Logger.getLogger(ENBSFixedDataProcessor.class);

	/**
	 * Called with the collected product streams when both reference cycles have completed; the
	 * list is empty if no product record matched a known base asset.
	 */
	public static interface Listener {
		public void fixDataProcessed(Header<ENBSProductStreams> products);
	}

	private final MarketsManager marketsManager;
	private final TradingPhase initTradingPhase;
	private final Listener listener;

	/**
	 * Set once both cycles are done; from then on parse returns at once and postFixDataProcessing
	 * does nothing, so the listener is notified at most once.
	 */
	private boolean fixedDataProcessed = false;

	/**
	 * The read flag is true only between a Start marker and its End marker. The finished flag
	 * becomes true only when an End follows a seen Start, so a cycle joined midway is discarded
	 * and the next full cycle is read.
	 */
	private boolean readProductRefInfo = false;
	private boolean finishedProductRefInfo = false;

	private boolean readSingleLegRefInfo = false;
	private boolean finishedSingleLegRefInfo = false;

	/**
	 * Base assets of future groups, distinct by object identity; product ids in incoming records
	 * are matched against their futures extension.
	 */
	private final Header<BaseAssetFixDataCTX> futBaseAssets = new Header<BaseAssetFixDataCTX>();
	private final FuturesFixDataManager futFixDataManager;

	private final Header<BaseAssetFixDataCTX> optBaseAssets = new Header<BaseAssetFixDataCTX>();
	private final OptionFixDataManager optFixDataManager;

	/**
	 * Product stream lists in order of first arrival, without duplicates by equals; handed to the
	 * listener on completion.
	 */
	private final Header<ENBSProductStreams> products = new Header<ENBSProductStreams>();
	/**
	 * postFixDataProcessing disconnects this feed, so it must be assigned before the reference
	 * cycles end; an exception from disconnecting is only logged.
	 */
	public ENBSFeed feed;

	public ENBSFixedDataProcessor(MarketsManager marketsManager,
			TradingPhase initTradingPhase, Listener listener) {
		this.marketsManager = marketsManager;
		this.initTradingPhase = initTradingPhase;
		this.listener = listener;

		Iterable<TradableGroup> tradableGroups = marketsManager
				.getTradableGroups();
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup instanceof FutureGroup) {
				FutureGroup futureGroup = (FutureGroup) tradableGroup;
				TABaseAsset baseAsset = (TABaseAsset) futureGroup
						.getBaseAsset();
				addBaseAssetIfNotExist(futBaseAssets, baseAsset);
			} else if (tradableGroup instanceof OptionsGroup) {
				OptionsGroup optionsGroup = (OptionsGroup) tradableGroup;
				TABaseAsset baseAsset = (TABaseAsset) optionsGroup
						.getBaseAsset();
				addBaseAssetIfNotExist(optBaseAssets, baseAsset);
			}
		}

		futFixDataManager = new FuturesFixDataManager(marketsManager,
				BaseAssetMultiplierCalculator.defaltCalculator);
		optFixDataManager = new OptionFixDataManager(marketsManager,
				BaseAssetMultiplierCalculator.defaltCalculator);
		// With no future or option base assets no record can match, so both cycles are marked done
		// and completion runs right away, inside the constructor.
		if (futBaseAssets.size() == 0 && optBaseAssets.size() == 0) {
			finishedProductRefInfo = true;
			finishedSingleLegRefInfo = true;
			postFixDataProcessing();
		}
	}

	@Override
	public void parse(Message message) {
		if (fixedDataProcessed) {
			return;
		}

		final String msgTemplateName = message.getTemplate().getName();

		if (ENBSMessageTemplate.StartProductReferenceInformation.name()
				.equals(msgTemplateName)) {
			// A Start arriving after the cycle has finished leaves reading off, so a repeated
			// cycle is not parsed a second time.
			readProductRefInfo = !finishedProductRefInfo;
		} else if (ENBSMessageTemplate.EndProductReferenceInformation.name()
				.equals(msgTemplateName)) {
			if (!finishedProductRefInfo) {
				// If no Start was seen because the feed was joined mid-cycle, readProductRefInfo
				// is false and the cycle stays unfinished until the next full Start/End pair.
				finishedProductRefInfo = readProductRefInfo;
				readProductRefInfo = false;

				postFixDataProcessing();
			}
		} else if (ENBSMessageTemplate.ProductReferenceInformation.name()
				.equals(msgTemplateName)) {
			if (readProductRefInfo) {
				parseProductReferenceInfo(message);
			}
		} else if (ENBSMessageTemplate.StartSingleLegReferenceInformation.name()
				.equals(msgTemplateName)) {
			readSingleLegRefInfo = !finishedSingleLegRefInfo;
		} else if (ENBSMessageTemplate.EndSingleLegReferenceInformation.name()
				.equals(msgTemplateName)) {
			if (!finishedSingleLegRefInfo) {
				boolean oldFinishedSingleLegRefInfo = finishedSingleLegRefInfo;
				finishedSingleLegRefInfo = readSingleLegRefInfo;
				readSingleLegRefInfo = false;
				// Only a completed single-leg cycle triggers processing. Both managers handle
				// their collected contracts with the ENBS extractor before completion is checked.
				if (finishedSingleLegRefInfo
						&& oldFinishedSingleLegRefInfo == false) {
					futFixDataManager
							.processCollectedFixData(ENBSTradableExtExtractor.extractor);
					optFixDataManager
							.processCollectedFixData(ENBSTradableExtExtractor.extractor);
					postFixDataProcessing();
				}
			}
		} else if (ENBSMessageTemplate.SingleLegReferenceInformation.name()
				.equals(msgTemplateName)) {
			if (readSingleLegRefInfo) {
				parseSingleLegReferenceInfo(message);
			}
		}
	}

	private void parseProductReferenceInfo(Message message) {
		final String productId = message.getString(ENBSMessageFields.prodId
				.name());
		// Futures base assets are tried first; a product id matching neither list is ignored
		// entirely.
		BaseAssetFixDataCTX baCTX = findFuturesBaseAssetCTX(productId);
		if (baCTX == null) {
			baCTX = findOptionsBaseAssetCTX(productId);
		}
		if (baCTX != null) {
			ENBSProductStreams productStreams = new ENBSProductStreams(
					productId, baCTX.baseAsset);
			SequenceValue seq = message
					.getSequence(ENBSMessageFields.streams.name());
			// Each stream group gives its type and service from the first character of their
			// fields, plus address, port and market depth.
			for (int length = seq.getLength(), i = 0; i < length; i++) {
				GroupValue gv = seq.get(i);
				ENBSStream stream = new ENBSStream(ENBSStreamType
						.translate(gv.getString(
								ENBSMessageFields.streamType.name()).charAt(0)),
						ENBSStreamService.translate(gv.getString(
								ENBSMessageFields.streamService.name())
								.charAt(0)), gv
								.getString(ENBSMessageFields.streamAddr.name()),
						gv.getInt(ENBSMessageFields.streamPort.name()),
						gv.getInt(ENBSMessageFields.mktDpth.name()));
				productStreams.registerStream(stream);
			}
			// A product already present by equals is not added again.
			addProductIfNotExists(productStreams);
			// create settlement market
			SettlementMarketModel settlementMarketModel = SettlementProperties
					.getInstance().getSettlementMarketModel(baCTX.baseAsset);
			// One settlement model per base asset: it is created and registered only if none
			// exists, so later products of the same base asset reuse it.
			if (settlementMarketModel == null) {
				settlementMarketModel = new SettlementMarketModel(
						baCTX.baseAsset);
				SettlementProperties.getInstance().setSettlementMarketModel(
						baCTX.baseAsset, settlementMarketModel);
			}
			// The previous underlying closing price is optional. When present, it is stored as a
			// float settlement price; otherwise any earlier value stays.
			if (message.getValue(ENBSMessageFields.prevUndrClsPrc.name()) != null) {
				double indexLastClosing = message
						.getDouble(ENBSMessageFields.prevUndrClsPrc.name());
				settlementMarketModel.setSettlementMarket((float) indexLastClosing);
			}
		}
	}

	private void addProductIfNotExists(ENBSProductStreams productStreams) {
		for (Node<ENBSProductStreams> node = products.next(); node
				.isNotHeader(); node = node.next()) {
			if (node.value.equals(productStreams)) {
				return;
			}
		}
		products.addLast(productStreams);
	}

	private void parseSingleLegReferenceInfo(Message message) {
		final String productId = message.getString(ENBSMessageFields.prodId
				.name());
		BaseAssetFixDataCTX baCTX;
		// If a product id matches both lists, the futures branch wins and no option contract is
		// built.
		if ((baCTX = findFuturesBaseAssetCTX(productId)) != null) {
			TABaseAsset baseAsset = baCTX.baseAsset;

			Contract contract = new Contract(message
					.getString(ENBSMessageFields.cntrId.name()),
					baseAsset.exchange, baseAsset, ContractType.Future);
			contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
			String expDateStr = message.getString(ENBSMessageFields.cntrExpDate
					.name());
			// The expiry string is parsed as yyyyMMdd, for example "20240315".
			contract.expiryDate = DateUtils.stringToDate("yyyyMMdd",
					expDateStr);

			Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(
					MarketTimeManager.instance.getMarketTime()));
			// Whole-day difference from market-time midnight to expiry, minus the base asset's
			// configured days, then rounded. For example, 10 days minus 1 gives 9. An expiry
			// tomorrow minus 2 gives -1, and that contract is dropped.
			contract.daysToExpiry = Math.round(DateUtils
					.calcDayDiffBetweenDates(today.getTime(),
							contract.expiryDate.getTime())
					- GlobalProperties.getInstance()
							.daysToSubtractInExpirationByBaseAsset(baseAsset));
			// if expired do not insert contract
			if (contract.daysToExpiry < 0) {
				return;
			}
			// From "20240315", substring(4,6) is "03", giving month index 3 and year "2024". An
			// index that ExpiryMonth does not translate leaves month as "".
			int monthIndex = Integer.valueOf(expDateStr.substring(4, 6));
			ExpiryMonth month = ExpiryMonth.translate(monthIndex);
			contract.month = month != null ? month.name() : "";
			contract.year = expDateStr.substring(0, 4);
			// Futures take their base price from the previous settlement price field.
			contract.basePrice = (float) message
					.getDouble(ENBSMessageFields.prvSttlPrc.name());

			futFixDataManager.addContract(contract);
		} else if ((baCTX = findOptionsBaseAssetCTX(productId)) != null) {
			TABaseAsset baseAsset = baCTX.baseAsset;

			// skip not active tradables
			String instrStatusStr = message
					.getString(ENBSMessageFields.instrStatus.name());
			// Only records whose instrument status starts with '1' are kept.
			if (instrStatusStr.charAt(0) != '1') {
				return;
			}

			String cntrTypeStr = message
					.getString(ENBSMessageFields.cntrType.name());
			// Only "OC" (Call) and "OP" (Put) are accepted; any other contract type skips the
			// record.
			ContractType contractType = cntrTypeStr.equals("OC") ? ContractType.Call
					: (cntrTypeStr.equals("OP") ? ContractType.Put : null);
			if (contractType == null) {
				return;
			}

			Contract contract = new Contract(message
					.getString(ENBSMessageFields.cntrId.name()),
					baseAsset.exchange, baseAsset, contractType);
			contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
			String expDateStr = message.getString(ENBSMessageFields.cntrExpDate
					.name());
			contract.expiryDate = DateUtils.stringToDate("yyyyMMdd",
					expDateStr);

			Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(
					MarketTimeManager.instance.getMarketTime()));
			contract.daysToExpiry = Math.round(DateUtils
					.calcDayDiffBetweenDates(today.getTime(),
							contract.expiryDate.getTime())
					- GlobalProperties.getInstance()
							.daysToSubtractInExpirationByBaseAsset(baseAsset));
			// if expired do not insert contract
			if (contract.daysToExpiry < 0) {
				return;
			}
			int monthIndex = Integer.valueOf(expDateStr.substring(4, 6));
			ExpiryMonth month = ExpiryMonth.translate(monthIndex);
			contract.month = month != null ? month.name() : "";
			contract.year = expDateStr.substring(0, 4);
			// Option contracts are marked Traded and get their strike from the exercise price
			// field.
			contract.tradingStatus = TradingStatus.Traded;
			contract.strike = (float) message
					.getDouble(ENBSMessageFields.cntrExerPrc.name());

			optFixDataManager.addContract(contract);
		}
	}

	/**
	 * Runs completion only after both cycles have finished. The flag is set before the work, so a
	 * call made during it returns at once.
	 */
	private void postFixDataProcessing() {
		if (fixedDataProcessed) {
			return;
		}

		if (finishedProductRefInfo && finishedSingleLegRefInfo) {
			fixedDataProcessed = true;

			// manually set the trading phase of all tradables to initTradingPhase
			for (Tradable tradable : marketsManager.getMasterOfTradables()
					.getAllTradables()) {
				// Every tradable of the markets manager gets initTradingPhase, not only those
				// built from this feed.
				tradable.setTradingPhase(initTradingPhase);
			}

			// we don't need to listen for updates anymore
			destroyFixDataStream();

			// call listener
			listener.fixDataProcessed(products);
		}
	}

	/**
	 * Linear scan returning the first futures base asset whose futures product id equals prodId,
	 * or null. The cast expects each base asset to carry an ENBSBaseAssetExt.
	 */
	private BaseAssetFixDataCTX findFuturesBaseAssetCTX(String prodId) {
		for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node
				.isNotHeader(); node = node.next()) {
			ENBSBaseAssetExt ext = (ENBSBaseAssetExt) node.value.baseAsset.enbsExt;
			if (ext.futuresExt.productId.equals(prodId)) {
				return node.value;
			}
		}
		return null;
	}

	/**
	 * Same scan over option base assets, comparing the options product id.
	 */
	private BaseAssetFixDataCTX findOptionsBaseAssetCTX(String prodId) {
		for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node
				.isNotHeader(); node = node.next()) {
			ENBSBaseAssetExt ext = (ENBSBaseAssetExt) node.value.baseAsset.enbsExt;
			if (ext.optionsExt.productId.equals(prodId)) {
				return node.value;
			}
		}
		return null;
	}

	private void addBaseAssetIfNotExist(
			Header<BaseAssetFixDataCTX> baseAssets, TABaseAsset baseAsset) {
		boolean found = false;
		for (Node<BaseAssetFixDataCTX> node = baseAssets.next(); node
				.isNotHeader(); node = node.next()) {
			// Comparison is by identity, so distinct but equal base asset objects each get an
			// entry.
			if (node.value.baseAsset == baseAsset) {
				found = true;
				break;
			}
		}
		if (!found) {
			baseAssets.addLast(new BaseAssetFixDataCTX(baseAsset));
		}
	}

	/**
	 * Disconnect errors are logged and swallowed, so postFixDataProcessing still goes on to notify
	 * the listener.
	 */
	private void destroyFixDataStream() {
		try {
			feed.disconnect();
		} catch (Exception ex) {
			log.error("Error disconnecting after end of fix data processing",
					ex);
		}

	}
}
