/*
 * Does the actual morning work for OptionMorningDataProviderImpl: it builds the map from
 * StockOption to OptionMorningData for a base asset's options market, and saves or reloads skew,
 * future month settings and OTC vol history. The provider treats a null map as a reason to keep
 * its previous data.
 */
package com.dorrovan.mmm.modules.utils.morningvalue;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;

import java.util.Map;

public interface OptionsMorningValueCalculator {
    Map<StockOption, OptionMorningDataProviderImpl.OptionMorningData> createOptionsMorningValueAndVolMaps(BaseAsset baseAsset, OptionsMarket optionsMarket, boolean useFutureAsSynthetic);

    void saveSkewParametersToHistory(OptionsMarket optionsMarket);

    void saveFutureParametersToHistory(FutureMarket futureMarket);

    MonthSettingsImpl getFutureMorningMonthSettings(Future future);

    void reloadFutureMonthSettingsToHistory(FutureMarket futureMarket);

    void saveOTCVol(BaseAsset baseAsset);
}
