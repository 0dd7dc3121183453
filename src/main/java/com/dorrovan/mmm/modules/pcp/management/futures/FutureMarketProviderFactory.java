package com.dorrovan.mmm.modules.pcp.management.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * Chooses which synthetic future market provider prices a base asset.
 */
public class FutureMarketProviderFactory {

    /**
     * Creates a market provider for the future. When configured to use a reference future and the base asset
     * has a main base asset, the provider is based on the main base asset's future.
     */
    public static SyntheticFuturesMarketProvider createSyntheticFutureMarketProvider(
            ModuleImpl module, BaseAsset baseAsset, Future future, OptionMonthSettings monthSettings) {
        // The reference path is taken only when the global flag is on and the base asset has a
        // main base asset; otherwise the given future and month settings are used unchanged.
        if (GlobalProperties.getInstance().useRefFutureAsMarketProvider() && baseAsset.getMainBaseAsset() != null) {
            BaseAsset refBaseAsset = baseAsset.getMainBaseAsset().main;
            MarketsManager marketsManager = module.getMarketsManager(TradableType.future, refBaseAsset, refBaseAsset.getExchange());
            FutureMarket futureMarket = marketsManager.getFutureMarket(refBaseAsset);
            // The reference future is the one the main base asset marks for the market, and its
            // own month settings replace the passed-in ones.
            int futureForMarket = Future.getFutureForMarket(refBaseAsset);
            Future refFuture = futureMarket.getFuture(futureForMarket);
            return new SyntheticRefFuturesMarketProvider(
                    refFuture, refFuture.getMonthSettings(), baseAsset);
        } else {
            return new SyntheticFuturesMarketProvider(future, monthSettings);
        }
    }
}
