/*
 * Tracks, for each distinct base asset of the market's futures and options groups, whether its
 * fixed data has been collected, and then finishes the collection in one pass. The constructor
 * builds the two base-asset lists from the markets manager. Because the lists and the product list
 * are protected, subclasses can set each context's fixDataCollected flag and add products through
 * addProductIfNotExists before they call postFixDataProcessing. That pass reports missing base
 * assets and runs the futures, options and multi-leg fix data managers. It then stamps every
 * tradable with the feed depths the subclass supplies and either hands the products to the
 * listener or raises a fatal platform exception.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import org.apache.log4j.Logger;

public abstract class AbstractFixedDataParser extends AbstractParser {
    protected static final Logger log = Logger.getLogger(AbstractFixedDataParser.class);
    private MarketsManager marketsManager;
    protected final FixedDataCollectedListener listener;
    private TradableExtExtractor extractor;
    /**
     * Guards postFixDataProcessing so its body runs once per instance; it is set before any work
     * starts, so a failed pass is never retried.
     */
    protected boolean fixedDataProcessed = false;
    /**
     * One context per distinct future base asset, matched by reference; each context's
     * fixDataCollected flag decides whether the asset counts as missing. optBaseAssets works the
     * same way for options.
     */
    protected final Header<BaseAssetFixDataCTX> futBaseAssets = new Header<BaseAssetFixDataCTX>();
    protected final FuturesFixDataManager futFixDataManager;
    protected final Header<BaseAssetFixDataCTX> optBaseAssets = new Header<BaseAssetFixDataCTX>();
    protected final OptionFixDataManager optFixDataManager;
    protected final MultiLegFixDataManager mlFixDataManager;
    /**
     * Distinct products, compared with equals; the whole list goes to the listener only when
     * processing succeeds.
     */
    protected final Header<ProductFeeds> products = new Header<ProductFeeds>();

    public AbstractFixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener listener,
                                   TradableExtExtractor extractor) {
        this.marketsManager = marketsManager;
        this.listener = listener;
        this.extractor = extractor;

        // Groups that are neither FutureGroup nor OptionsGroup are skipped; a base asset that has
        // both futures and options gets one context in each list.
        Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();
        for (TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof FutureGroup) {
                FutureGroup futureGroup = (FutureGroup) tradableGroup;
                BaseAsset baseAsset = futureGroup.getBaseAsset();
                addBaseAssetIfNotExist(futBaseAssets, baseAsset);
            } else if (tradableGroup instanceof OptionsGroup) {
                OptionsGroup optionsGroup = (OptionsGroup) tradableGroup;
                BaseAsset baseAsset = optionsGroup.getBaseAsset();
                addBaseAssetIfNotExist(optBaseAssets, baseAsset);
            }
        }

        // The managers must exist before the check below, because postFixDataProcessing calls
        // processCollectedFixData on all three.
        futFixDataManager = new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
        optFixDataManager = new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
        mlFixDataManager = new MultiLegFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);

        // With no base assets there is nothing to wait for, so the pass runs at once: both loops
        // are empty, success stays true and the listener receives the empty product list. The
        // subclass depth methods are then called while this constructor is still running.
        if (futBaseAssets.size() == 0 && optBaseAssets.size() == 0) {
            postFixDataProcessing();
        }
    }

    protected void postFixDataProcessing() {
        if (!fixedDataProcessed) {
            fixedDataProcessed = true;
            // Success survives only if every option base asset was collected and every missing
            // future base asset is accepted by handleMissingFutureBaseAsset; errorMsg gets one
            // line per missing asset, handled futures included.
            boolean success = true;
            StringBuilder errorMsg = new StringBuilder();
            for (Node<BaseAssetFixDataCTX> node = optBaseAssets.next(); node.isNotHeader(); node = node.next()) {
                if (!node.value.fixDataCollected) {
                    errorMsg.append("Missing ").append(node.value.baseAsset.getName()).append(" (").
                            append(node.value.baseAsset.getPegasusId()).
                            append(") options\n");
                    success = false;
                }
            }
            for (Node<BaseAssetFixDataCTX> node = futBaseAssets.next(); node.isNotHeader(); node = node.next()) {
                if (!node.value.fixDataCollected) {
                    errorMsg.append("Missing ").append(node.value.baseAsset.getName()).
                            append(" (").
                            append(node.value.baseAsset.getPegasusId()).
                            append(") futures\n");
                    // Example: two futures missing, the override accepts one and rejects the
                    // other, so success becomes false and both lines appear in the message.
                    if (!handleMissingFutureBaseAsset(node.value.baseAsset)) {
                        success = false;
                    }
                }
            }

            // The managers run even when success is false, and before the depths are set on the
            // tradables.
            futFixDataManager.processCollectedFixData(extractor);
            optFixDataManager.processCollectedFixData(extractor);
            mlFixDataManager.processCollectedFixData(extractor);

            // Both depth values for each tradable come from the subclass's abstract methods.
            for (Tradable tradable : marketsManager.getAllTradablesFromMasterOfTradables()) {
                tradable.setFeedDepth(getFeedDepth(tradable));
                tradable.setFeedImpliedDepth(getFeedImpliedDepth(tradable));
            }

            // On failure the listener is not called; the fatal exception built from errorMsg goes
            // to the platform environment instead.
            if (success) {
                listener.fixDataCollected(products);
            } else {
                PlatformEnvironment.getInstance().handleException(
                        new PlatformException(errorMsg.toString(), ExceptionSeverity.fatal));
            }
        }
    }

    protected abstract Integer getFeedDepth(Tradable tradable);

    protected abstract Integer getFeedImpliedDepth(Tradable tradable);

    /**
     * Linear scan with reference equality. The cast means a base asset that is not a TABaseAsset
     * throws ClassCastException. Returns true when a context was added; the constructor ignores
     * the result.
     */
    private boolean addBaseAssetIfNotExist(Header<BaseAssetFixDataCTX> baseAssets, BaseAsset baseAsset) {
        boolean found = false;
        for (Node<BaseAssetFixDataCTX> node = baseAssets.next(); node.isNotHeader(); node = node.next()) {
            if (node.value.baseAsset == baseAsset) {
                found = true;
                break;
            }
        }
        if (!found) {
            baseAssets.addLast(new BaseAssetFixDataCTX((TABaseAsset) baseAsset));
        }
        return !found;
    }

    /**
     * Each call scans the whole list, and the first equal instance added is the one kept.
     */
    protected void addProductIfNotExists(ProductFeeds productFeeds) {
        // Check that we don't already have the product in our list
        for (Node<ProductFeeds> node = products.next(); node.isNotHeader(); node = node.next()) {
            if (node.value.equals(productFeeds)) {
                return;
            }
        }
        products.addLast(productFeeds);
    }

    /**
     * Called for a future base asset whose fixed data was not collected from the feed.
     * The default implementation returns false, which makes the fixed data processing fail;
     * overriding classes may handle the missing base asset and return true.
     *
     * @param baseAsset the future base asset missing from the feed
     * @return true if the missing base asset was handled
     */
    protected boolean handleMissingFutureBaseAsset(BaseAsset baseAsset) {
        return false;
    }
}
