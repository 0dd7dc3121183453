/*
 * Declares what a per-asset morning data provider offers: a recalculation over the markets
 * manager, lookups of each option's fair value, volatility, delta and Black-Scholes calculator, a
 * settlement market value, and calls that save or reload skew, future month settings and OTC vol.
 * In the shown implementation, the lookups return only what the last successful
 * recalcMorningValues stored.
 */
package com.dorrovan.mmm.modules.utils.morningvalue;

import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

public interface OptionMorningDataProvider {
    void recalcMorningValues(MarketsManager marketsManager);

    float getOptionMorningValue(StockOption option);

    double getOptionMorningVol(StockOption option);

    float getOptionMorningDelta(StockOption option);

    BlackScholesCalculator getOptionMorningBSCalculator(StockOption option);

    float getSettlementMarket();

    void saveSkewParametersToHistory(OptionsMarket optionsMarket);

    void saveFutureMonthSettingsToHistory(FutureMarket futureMarket);

    MonthSettingsImpl getFutureMorningMonthSettings(Future future);

    void reloadFutureMonthSettingsToHistory(FutureMarket futureMarket);

    void saveOTCVol(BaseAsset baseAsset);
}
