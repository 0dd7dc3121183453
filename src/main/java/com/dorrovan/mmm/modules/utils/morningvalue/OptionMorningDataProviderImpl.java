/*
 * Keeps morning data for one base asset's options and hands most work to an
 * OptionsMorningValueCalculator that is created on first use. recalcMorningValues asks the
 * calculator for a map keyed by StockOption and keeps it. The four per-option getters read from
 * that map, so they return 0 or null until a recalculation has produced a non-null map. The save,
 * reload and month-settings methods forward to the same calculator and do nothing, or return null,
 * while it cannot be created. The settlement value comes from SettlementProperties, not from the
 * calculator.
 */
package com.dorrovan.mmm.modules.utils.morningvalue;

import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.util.ReflectionException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.academy.AcademyOptionMorningValueCalculator;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.Map;

public class OptionMorningDataProviderImpl implements OptionMorningDataProvider {
    /**
     * Outside academy mode, the calculator class is loaded by this name through reflection. If the
     * name does not resolve, the ReflectionException is caught and the calculator stays null, so
     * every delegating method does nothing.
     */
    private static final String optionsMorningValueCalculatorClassName = "com.dorrovan.mmm.modules.utils.morningvalue.OptionsMorningValueCalculatorImpl";
    /**
     * Cached once created. It stays null while creation fails, so each later call tries again.
     */
    private OptionsMorningValueCalculator morningValueCalculator = null;

    private final BaseAsset baseAsset;
    private final boolean useFutureAsSynthetic;
    /**
     * The last non-null map from recalcMorningValues, null before that. Each recalculation
     * replaces the whole map rather than merging, so an option missing from the newest map reads
     * as 0 or null.
     */
    private Map<StockOption, OptionMorningData> optionsMorningData;

    public OptionMorningDataProviderImpl(BaseAsset baseAsset, boolean useFutureAsSynthetic) {
        this.baseAsset = baseAsset;
        this.useFutureAsSynthetic = useFutureAsSynthetic;
    }

    @Override
    public void recalcMorningValues(MarketsManager marketsManager) {
        OptionsMorningValueCalculator morningValueCalculator = getOrCreateOptionsMorningValueCalculator();
        if(morningValueCalculator != null){
            // The options market is looked up for this provider's own base asset field.
            Map<StockOption, OptionMorningData> optionsMorningData = morningValueCalculator.createOptionsMorningValueAndVolMaps(baseAsset, marketsManager.getOptionsMarket(baseAsset), useFutureAsSynthetic);
            // A null result keeps the previous map, so the getters go on serving the earlier
            // values instead of dropping to 0.
            if(optionsMorningData != null){
                this.optionsMorningData = optionsMorningData;
            }
        }
    }

    @Override
    public float getOptionMorningValue(StockOption option) {
        // A null map and an option missing from the map both give 0, so a 0 can mean either no
        // data or a stored zero.
        return optionsMorningData != null ? (optionsMorningData.containsKey(option) ? optionsMorningData.get(option).fairValue : 0) : 0;
    }

    @Override
    public double getOptionMorningVol(StockOption option) {
        return optionsMorningData != null ? (optionsMorningData.containsKey(option) ? optionsMorningData.get(option).vol : 0) : 0;
    }

    @Override
    public float getOptionMorningDelta(StockOption option) {
        return optionsMorningData != null ? (optionsMorningData.containsKey(option) ? optionsMorningData.get(option).delta : 0) : 0;
    }

    @Override
    public BlackScholesCalculator getOptionMorningBSCalculator(StockOption option) {
        // The same two missing cases give null here instead of 0.
        return optionsMorningData != null ? (optionsMorningData.containsKey(option) ? optionsMorningData.get(option).bsCalculator : null) : null;
    }

    @Override
    public float getSettlementMarket() {
        BaseAsset baseAssetToUse = baseAsset;

        // When the main base asset entry exists and has useForPnl set, the settlement is read for
        // getMainBaseAsset().main instead of for this asset.
        if(baseAsset.getMainBaseAsset() != null && baseAsset.getMainBaseAsset().useForPnl){
            baseAssetToUse = baseAsset.getMainBaseAsset().main;
        }

        SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAssetToUse);
        // With no settlement model for the chosen asset the result is 0f; otherwise the stored
        // value is narrowed with floatValue().
        return settlementMarketModel != null ? settlementMarketModel.getSettlementMarket().floatValue() : 0f;
    }

    @Override
    public void saveSkewParametersToHistory(OptionsMarket optionsMarket) {
        OptionsMorningValueCalculator morningValueCalculator = getOrCreateOptionsMorningValueCalculator();
        if(morningValueCalculator != null){
            morningValueCalculator.saveSkewParametersToHistory(optionsMarket);
        }
    }

    @Override
    public void saveFutureMonthSettingsToHistory(FutureMarket futureMarket) {
        OptionsMorningValueCalculator morningValueCalculator = getOrCreateOptionsMorningValueCalculator();
        if(morningValueCalculator != null){
            morningValueCalculator.saveFutureParametersToHistory(futureMarket);
        }
    }

    @Override
    public MonthSettingsImpl getFutureMorningMonthSettings(Future future) {
        OptionsMorningValueCalculator morningValueCalculator = getOrCreateOptionsMorningValueCalculator();
        if(morningValueCalculator != null){
            return morningValueCalculator.getFutureMorningMonthSettings(future);
        }else{
            // Returned when no calculator could be created, on top of any null the calculator
            // itself returns.
            return null;
        }
    }

    @Override
    public void reloadFutureMonthSettingsToHistory(FutureMarket futureMarket) {
        OptionsMorningValueCalculator morningValueCalculator = getOrCreateOptionsMorningValueCalculator();
        if(morningValueCalculator != null){
            morningValueCalculator.reloadFutureMonthSettingsToHistory(futureMarket);
        }
    }

    @Override
    public void saveOTCVol(BaseAsset baseAsset) {
        OptionsMorningValueCalculator morningValueCalculator = getOrCreateOptionsMorningValueCalculator();
        if(morningValueCalculator != null){
            morningValueCalculator.saveOTCVol(baseAsset);
        }
    }


    private OptionsMorningValueCalculator getOrCreateOptionsMorningValueCalculator() {
        if(morningValueCalculator == null){
            try {
                // Academy mode is read only when the calculator is first created successfully, so
                // changing it later does not replace the cached calculator.
                if(GlobalProperties.getInstance().isAcademy()){
                    morningValueCalculator = new AcademyOptionMorningValueCalculator();
                }else {
                    Class clazz = ReflectionUtil.getClassForName(optionsMorningValueCalculatorClassName);
                    morningValueCalculator = (OptionsMorningValueCalculator) ReflectionUtil.create(clazz);
                }
            } catch (ReflectionException e) {
                //ignore
            }
        }
        return morningValueCalculator;
    }

    /**
     * Holds one option's morning results as filled in by the calculator. Its fields are public and
     * can be changed after construction.
     */
    public static class OptionMorningData{
        public double vol;
        public float fairValue;
        public float delta;
        public BlackScholesCalculator bsCalculator;

        public OptionMorningData(double vol, float fairValue, float delta, BlackScholesCalculator bsCalculator) {
            this.vol = vol;
            this.fairValue = fairValue;
            this.delta = delta;
            this.bsCalculator = bsCalculator;
        }
    }
}
