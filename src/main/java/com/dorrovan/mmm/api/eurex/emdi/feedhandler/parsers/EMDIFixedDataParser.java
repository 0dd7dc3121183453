/*
 * Builds Eurex EMDI reference data from FAST-decoded messages. parse opens a cycle on a
 * MarketDataReport whose MDReportEvent is 0 and ends it on the next MarketDataReport, which runs
 * postFixDataProcessing; every later message is then ignored. Inside the cycle, ProductSnapshot
 * messages bind a requested futures or options base asset to its numeric product and register its
 * A and B feed lines. InstrumentSnapshot messages become future, option or multi-leg contracts for
 * the inherited fix-data managers. Simple contracts are kept in processedSimpleContracts so that
 * later multi-leg instruments can resolve their legs.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIProperties;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITradableExtExtractor;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIOptionsExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDISecurityType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class EMDIFixedDataParser extends AbstractFixedDataParser {
    private static final Logger log = Logger
            .getLogger(EMDIFixedDataParser.class);
    /**
     * Read once at construction and used only to choose which MDBookType is kept: below 2.5 only
     * book type 0 passes, and from 2.5 on only book type 1 passes.
     */
    private final float emdiVersion = EMDIProperties.instance.getVersion();

    /**
     * True only between a start report and the closing report; product and instrument snapshots
     * that arrive outside that window are dropped.
     */
    private boolean readRefInfo = false;
    /**
     * Nothing in this class clears this flag once it is set, so one parser instance handles a
     * single reference-data cycle.
     */
    private boolean finishedRefInfo = false;

    public Feed feed;
    /**
     * Keyed by SecurityID as a decimal string. Future and option parsing fill it, and
     * parseMultiLegFixData reads it to find each leg.
     */
    Map<String, Contract> processedSimpleContracts = new HashMap<String, Contract>();


    public EMDIFixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener listener) {
        super(marketsManager, listener, EMDITradableExtExtractor.extractor);
    }

    @Override
    public void registerFeed(Feed feed) {
        this.feed = feed;
    }

    @Override
    public void setPacket(Object packet, String ipAndPort) {
        // no-op
    }

    @Override
	public void parse(Object msgObj) {
        // After the closing report the parser stops doing any work, including template lookup.
        if (finishedRefInfo) {
            return;
        }
        Message message = (Message) msgObj;
        String msgTemplateName = message.getTemplate().getName();

        // MDReportEvent 0 marks the start of a reference-data cycle; any other MarketDataReport is
        // treated as its end.
        if (EMDIMessageTemplate.MarketDataReport.name().equals(msgTemplateName) && message.getInt(EMDIMessageFields.MDReportEvent.name()) == 0) {
            // start packet
            readRefInfo = !finishedRefInfo; // start new cycle
        } else if (EMDIMessageTemplate.MarketDataReport.name().equals(msgTemplateName)) {
            // A closing report seen before any start report does nothing, so a cycle joined midway
            // is skipped until the next start report.
            if (readRefInfo) {
            	finishedRefInfo = true;
	    		readRefInfo = false;
	    		// Runs once per instance, because finishedRefInfo blocks every later call to
	    		// parse.
	    		postFixDataProcessing();
            }
        } else if (EMDIMessageTemplate.ProductSnapshot.name().equals(msgTemplateName)) {
	
	        if (readRefInfo) {
	            parseProductReferenceInfo(message);
	        }
        } else if (EMDIMessageTemplate.InstrumentSnapshot.name().equals(msgTemplateName)) {
            if (readRefInfo) {
	            parseInstrumentReferenceInfo(message);
	        }
        }

    }

    // Force take Main instead of the automatic selection
    private boolean isForceUseMain = EMDIProperties.instance.isForceUseMainForAll();
    /**
     * Used only when isForceUseMain is set: the value "A" makes service A main, "B" makes service
     * B main, and any other value makes neither main.
     */
    private String mainFeed = EMDIProperties.instance.getMainFeed();

    private void parseProductReferenceInfo(Message message) {
        int productStatus = message.getInt(EMDIMessageFields.MarketSegmentStatus.name());
        // Any non-zero MarketSegmentStatus is treated as inactive, and no feeds are registered for
        // it.
        if (productStatus != 0) {
            // skip inactive product
            return;
        }
        // Its parity decides which service is main when the main feed is not forced.
        int partitionID = message.getInt("PartitionID");
        String productId = message.getString(EMDIMessageFields.MarketSegment.name());

        boolean isFuture = false;
        // Futures are searched first, so a product id that matches both a futures and an options
        // base asset is handled as futures.
        BaseAssetFixDataCTX baCTX = findFuturesBaseAssetCTX(productId);
        if (baCTX == null) {
            baCTX = findOptionsBaseAssetCTX(productId);
        } else {
            isFuture = true;
        }

        if (baCTX != null) {
            if (isForceUseMain) {
                log.info("Forcing Main feed " + mainFeed + " for " + baCTX.baseAsset);
            }

            // Stored on the base asset extension because instrument snapshots carry only this
            // number; the int lookups below match against it.
            int productNum = message.getInt(EMDIMessageFields.MarketSegmentID.name());

            TradableType type;
            if (isFuture) {
                ((EMDIBaseAssetExt) baCTX.baseAsset.emdiExt).futuresExt.productNum = productNum;
                type = TradableType.future;
            } else {
                EMDIOptionsExt optionsExt = ((EMDIBaseAssetExt) baCTX.baseAsset.emdiExt).optionsExt;
                // A match with the main options product id records the monthly product number;
                // otherwise the id must be one of the weekly products that
                // findOptionsBaseAssetCTX(String) accepted.
                if (optionsExt.productId.equals(productId)) {
                    optionsExt.productNum = productNum;
                } else {
                    EMDIOptionsExt.EMDIWeeklyProduct emdiWeeklyProduct = optionsExt.weeklyProducts.get(productId);

                    emdiWeeklyProduct.weeklyProductNum = productNum;

                    optionsExt.weeklyProducts.put(productId, emdiWeeklyProduct);
                }

                type = TradableType.option;
            }

            baCTX.fixDataCollected = true;
	
            ProductFeeds productStreams = new ProductFeeds(productNum, baCTX.baseAsset, type);

            SequenceValue seq = message.getSequence(EMDIMessageFields.Feeds.name());
            int length = seq.getLength();
	
            for (int i = 0; i < length; i++) {
                GroupValue gv = seq.get(i);

                // we are interested in book type 0 below version 2.5 or 1 for 2.5 and above
                int bookType = gv.getInt(EMDIMessageFields.MDBookType.name());
                // For example, at version 2.4 a feed group with book type 1 is skipped, while at
                // version 2.5 that same group is kept.
                if (emdiVersion < 2.5 && bookType != 0) {
                    continue;
                } else if ((emdiVersion >= 2.5) && bookType != 1) {
                    continue;
                }

                // 0 maps to Delta and 1 to Snapshot; any other value gives null and the group is
                // skipped.
                FeedType streamType = translateFeedType(gv.getInt(EMDIMessageFields.MDFeedType.name()));
                if (null == streamType) {
                    // unrecognized feed type
                    continue;
                }
                    int marketDepth = gv.getInt(EMDIMessageFields.MarketDepth.name());

                    FeedDesc streamA = new FeedDesc(streamType, FeedService.ServiceA, gv.getString(EMDIMessageFields.MDPrimaryFeedLineID.name()),
                            gv.getInt(EMDIMessageFields.MDPrimaryFeedLineSubID.name()), marketDepth);
                    // For example, with partitionID 3 and no forcing, 3 % 2 is 1, so stream B is
                    // main and stream A is not; with forcing and mainFeed "A", stream A is main
                    // whatever the partition.
                    streamA.isMain = isForceUseMain ? mainFeed.equals("A") : partitionID % 2 == 0;

                    FeedDesc streamB = new FeedDesc(streamType, FeedService.ServiceB, gv.getString(EMDIMessageFields.MDSecondaryFeedLineID.name()),
                            gv.getInt(EMDIMessageFields.MDSecondaryFeedLineSubID.name()), marketDepth);
                    streamB.isMain = isForceUseMain ? mainFeed.equals("B") : partitionID % 2 == 1;  

                    log.info("BaseAsset " + baCTX.baseAsset + " (product " + productId + ") partitionId: " + partitionID + " is main A: " + streamA.isMain + " is main B: " + streamB.isMain);
                    productStreams.registerFeed(streamA);
                    productStreams.registerFeed(streamB);
                    log.info("Market depth for " + baCTX.baseAsset + " type " + type + " is " + marketDepth);
                }

                // Reached only for requested base assets, and also when no feed group passed the
                // filters above.
                addProductIfNotExists(productStreams);
            }
    }

    /**
     * Maps the EMDI MDFeedType code to the generic feed type; unknown codes return null so the
     * caller skips them.
     */
    private static FeedType translateFeedType(int typeInt) {
        switch (typeInt) {
            case 0: return FeedType.Delta;
            case 1: return FeedType.Snapshot;
        }
        return null;
    }


    /**
     * Each call represents single instrument info. Will only process Active instruments.
     *   Functionality in order:
     *   1. Assume instrument is a future so try to find the corresponding futures base asset
     *   2. If found - assume Futures/m.leg depending on security type (report error if other)
     *   3. If not found - try to find corresponding options base asset
     *   4. If found - assume options (option strategies are ignored)
     *   5. If not found base asset for the given product is not requested, ignore
     *
     * @param message - InstrumentSnapshot with instrument reference info.
     */
    private void parseInstrumentReferenceInfo(Message message) {
        // Any non-zero SecurityStatus is treated as inactive, and no contract is built for it.
        int instrStatus = message.getInt(EMDIMessageFields.SecurityStatus.name());
        if (instrStatus != 0) {
            // skip inactive
            return;
        }

        // Only the first entry of this sequence is read.
        SequenceValue prodIdSeq = message.getSequence(EMDIMessageFields.MarketSegmentGrp.name());
        // should be exactly one in the sequence
        int productNum = prodIdSeq.get(0).getInt(EMDIMessageFields.MarketSegmentID.name());

        int securityTypeInt = message.getInt(EMDIMessageFields.SecurityType.name());
        EMDISecurityType securityType = EMDISecurityType.translate(securityTypeInt);

        BaseAssetFixDataCTX baCTX;
        // A security type other than FUT, MLEG or OPT, once translated, matches no branch and is
        // dropped without a report.
        if ((baCTX = findFuturesBaseAssetCTX(productNum)) != null) {
            TABaseAsset baseAsset = baCTX.baseAsset;

            if (null == securityType || securityType.equals(EMDISecurityType.OPT)) {
                PlatformUIUtils.reportErrorMsg("Expecting future/m.leg for base asset " + baseAsset.getName() + " but got " + securityTypeInt);
                return;
            } else if (securityType.equals(EMDISecurityType.FUT)) {
                parseFutureFixData(message, baseAsset);
            } else if (securityType.equals(EMDISecurityType.MLEG)) {
                parseMultiLegFixData(message, baseAsset);
            }

        } else if ((baCTX = findOptionsBaseAssetCTX(productNum)) != null) {
            TABaseAsset baseAsset = baCTX.baseAsset;
            if (null == securityType || !securityType.equals(EMDISecurityType.OPT)) {
                if (EMDISecurityType.MLEG.equals(securityType)) {
                    log.info("Received option strategy, ignoring. message=" + message);
                } else {
                    PlatformUIUtils.reportErrorMsg("Expecting option for base asset " + baseAsset.getName() + " but got " + securityTypeInt);
                }
                return;
            }

            // The product number decides whether the option is monthly or weekly.
            parseOptionFixData(message, baseAsset, productNum);
        }
    }

    private void parseFutureFixData(Message message, TABaseAsset baseAsset) {
        // The SecurityID string is the contract id and also the key that multi-leg legs are looked
        // up by.
        Contract contract = new Contract("" + message.getLong(EMDIMessageFields.SecurityID.name()), baseAsset.exchange, baseAsset, ContractType.Future);
        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        contract.tradingPhase = TradingPhase.Normal;
        contract.tradingStatus = TradingStatus.Traded;


        GroupValue simpleInstr = message.getGroup(EMDIMessageFields.SimpleInstrumentDescriptorGroup.name());

        String monthYear = simpleInstr.getString(EMDIMessageFields.MaturityMonthYear.name());
        // 201702 -> 02
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
        contract.month = month.name();
        contract.year = monthYear.substring(0, 4);

        String expDateStr = simpleInstr.getString(EMDIMessageFields.MaturityDate.name());
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expDateStr);

        // Market time truncated to midnight, so the day difference is counted from the start of
        // the market day.
        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        // For example, 30 days to expiry minus 2 configured days for the base asset gives 28.
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
                - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        // A rejected future is neither added nor recorded, so any multi-leg that uses it reports a
        // missing leg.
        if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
            return;
        }

        futFixDataManager.addContract(contract);
        processedSimpleContracts.put(contract.id, contract);
    }

    /**
     * This is a multi-leg contract. Its legs are expected to have been received earlier;
     *  if a leg is missing, an error is reported and this contract is ignored.
     */
    private void parseMultiLegFixData(Message message, TABaseAsset baseAsset) {
        List<MultiLegFixDataManager.LegContract> legs = new LinkedList<>();
        long multiLegId = message.getLong(EMDIMessageFields.SecurityID.name());
        GroupValue complexInstr = message.getGroup(EMDIMessageFields.ComplexInstrumentDescriptorGroup.name());
        SequenceValue seq = complexInstr.getSequence(EMDIMessageFields.InstrmtLegGrp.name());

        int length = seq.getLength();
        // The first leg that cannot be found aborts the whole multi-leg, so no partial contract is
        // added.
        for (int i = 0; i < length; i++) {
            GroupValue gv = seq.get(i);

            String legId = "" + gv.getLong(EMDIMessageFields.LegSecurityID.name());
            Contract contract = processedSimpleContracts.get(legId);
            if (null == contract) {
                PlatformUIUtils.reportErrorMsg("Couldn't find the multi leg (" + multiLegId + ") leg (" + legId + "), ignoring");
                return;
            }

            // 0 means buy, anything else sell
            BuySell side = gv.getInt(EMDIMessageFields.LegSide.name()) == 0 ? BuySell.buy : BuySell.sell;

            int quantity = gv.getInt(EMDIMessageFields.LegRatioQty.name());

            // The leg's MonthYear is rebuilt from the month name and year string that the simple
            // contract parser stored.
            legs.add(new MultiLegFixDataManager.LegContract(contract, side,
                    new MonthYear(Month.fromString(contract.month), Integer.parseInt(contract.year)), quantity));
        }

        // Legs keep the order in which they arrive in InstrmtLegGrp.
        MultiLegFixDataManager.MultiLegContract mlContract = new MultiLegFixDataManager.MultiLegContract(
                baseAsset, "" + multiLegId, baseAsset.exchange, legs.toArray(new MultiLegFixDataManager.LegContract[legs.size()]));

        mlFixDataManager.addContract(mlContract);
    }

    private void parseOptionFixData(Message message, TABaseAsset baseAsset, int productNum) {
        GroupValue simpleInstr = message.getGroup(EMDIMessageFields.SimpleInstrumentDescriptorGroup.name());
            
        // The text "0" means Put; any other value is taken as Call.
        ContractType contractType = simpleInstr.getString(EMDIMessageFields.PutOrCall.name()).equals("0") ? ContractType.Put : ContractType.Call;

        Contract contract = new Contract("" + message.getLong(EMDIMessageFields.SecurityID.name()), baseAsset.exchange, baseAsset, contractType);
        contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
        contract.tradingPhase = TradingPhase.Normal;
        contract.tradingStatus = TradingStatus.Traded;

        String monthYear = simpleInstr.getString(EMDIMessageFields.MaturityMonthYear.name());
        // 201702 -> 02
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
        contract.month = month.name();
        contract.year = monthYear.substring(0, 4);

        String expDateStr = simpleInstr.getString(EMDIMessageFields.MaturityDate.name());
        contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expDateStr);

        Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
        contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())
                - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));

        // Options rejected for their expiry are not recorded either, unlike options rejected by
        // the strike range below.
        if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
            return;
        }

        contract.strike = (float) simpleInstr.getDouble(EMDIMessageFields.StrikePrice.name());

        EMDIOptionsExt optionsExt = ((EMDIBaseAssetExt) baseAsset.emdiExt).optionsExt;
        // The main options product number gives Monthly; any other number is resolved through the
        // weekly product mapping.
        contract.periodType = optionsExt.productNum == productNum? OptionPeriodType.Monthly : optionsExt.getPeriodTypeByProductNum(productNum);

        DerivativesProperties derivativesProperties = DerivativesProperties.getInstance();

        // The bounds depend on base asset, month and expiry year, and a null bound leaves that
        // side open; for example, with bounds 100 and 200 a strike of 150 is added and 250 is not.
        Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        Float toStrike = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
        if ((fromStrike == null || contract.strike >= fromStrike) && (toStrike == null || contract.strike <= toStrike)) {
            optFixDataManager.addContract(contract);
        }
        // Recorded even when the strike range filtered the option out, so multi-legs can still
        // resolve it as a leg.
        processedSimpleContracts.put(contract.id, contract);
    }

    private BaseAssetFixDataCTX findFuturesBaseAssetCTX(String prodId) {
        // Walks the inherited list from the node after the header until the header comes round
        // again.
        for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            EMDIBaseAssetExt ext = (EMDIBaseAssetExt) node.value.baseAsset.emdiExt;
            // futuresExt can be null for a base asset without futures data, and such a base asset
            // is passed over.
            if (ext.futuresExt != null && ext.futuresExt.productId.equals(prodId)) {
                return node.value;
            }
        }
        return null;
    }

    private BaseAssetFixDataCTX findFuturesBaseAssetCTX(int productNum) {
        for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            EMDIBaseAssetExt ext = (EMDIBaseAssetExt) node.value.baseAsset.emdiExt;
            if (ext.futuresExt != null && ext.futuresExt.productNum == productNum) {
                return node.value;
            }
        }
        return null;
    }

    private BaseAssetFixDataCTX findOptionsBaseAssetCTX(String prodId) {
        for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            EMDIBaseAssetExt ext = (EMDIBaseAssetExt) node.value.baseAsset.emdiExt;
            if (ext.optionsExt.productId.equals(prodId)) {
                return node.value;
            } else if (GlobalProperties.getInstance().useWeeklyOptions().containsKey(node.value.baseAsset) && ext.optionsExt.weeklyProducts.containsKey(prodId)) {
                return node.value;
            }
        }
        return null;
    }

    private BaseAssetFixDataCTX findOptionsBaseAssetCTX(int productNum) {
        for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
            EMDIBaseAssetExt ext = (EMDIBaseAssetExt) node.value.baseAsset.emdiExt;
            if (ext.optionsExt.productNum == productNum) {
                return node.value;
            } else if (GlobalProperties.getInstance().useWeeklyOptions().containsKey(node.value.baseAsset) && null != ext.optionsExt.getPeriodTypeByProductNum(productNum)) {
                return node.value;
            }
        }
        return null;
    }

    @Override
    protected Integer getFeedDepth(Tradable tradable) {
        // The same Eurex futures layer count is returned for every tradable.
        return Exchange.Eurex.futureLayers;
    }

    @Override
    protected Integer getFeedImpliedDepth(Tradable tradable) {
        // The same Eurex implied layer count is returned for every tradable.
        return Exchange.Eurex.impliedLayers;
    }
}
