/*
 * Supplies academy option morning values from the fair values stored by AcademyDBUtils. Every
 * other part of the OptionsMorningValueCalculator contract is left empty: the save and reload
 * methods do nothing and getFutureMorningMonthSettings returns null.
 */
package com.dorrovan.mmm.modules.academy;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.utils.morningvalue.OptionMorningDataProviderImpl;
import com.dorrovan.mmm.modules.utils.morningvalue.OptionsMorningValueCalculator;

import java.util.HashMap;
import java.util.Map;

public class AcademyOptionMorningValueCalculator implements OptionsMorningValueCalculator {

    /**
     * baseAsset and useFutureAsSynthetic are ignored. Options with no fair value stored on an
     * earlier day are absent from the result rather than mapped to zero.
     */
    @Override
    public Map<StockOption, OptionMorningDataProviderImpl.OptionMorningData> createOptionsMorningValueAndVolMaps(BaseAsset baseAsset, OptionsMarket optionsMarket, boolean useFutureAsSynthetic) {
        // The loaded map is copied into a new HashMap before it is iterated.
        HashMap<StockOption, Float> optionsFV = new HashMap<StockOption, Float>(AcademyDBUtils.loadOptionsFairValues(optionsMarket));

        Map<StockOption, OptionMorningDataProviderImpl.OptionMorningData> map = new HashMap<StockOption, OptionMorningDataProviderImpl.OptionMorningData>();
        for (StockOption stockOption : optionsFV.keySet()) {
            Float fv = optionsFV.get(stockOption);
            // Only the second argument carries data, the fair value; the others are passed as 0, 0
            // and null.
            map.put(stockOption, new OptionMorningDataProviderImpl.OptionMorningData(0, fv, 0, null));
        }
        return map;
    }

    @Override
    public void saveSkewParametersToHistory(OptionsMarket optionsMarket) {
    }

    @Override
    public void saveFutureParametersToHistory(FutureMarket futureMarket) {
    }

    @Override
    public MonthSettingsImpl getFutureMorningMonthSettings(Future future) {
        return null;
    }

    @Override
    public void reloadFutureMonthSettingsToHistory(FutureMarket futureMarket) {
    }

    @Override
    public void saveOTCVol(BaseAsset baseAsset) {
    }
}
