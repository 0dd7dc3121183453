/*
 * Checks two results of OptionPositionAggregatorImpl: the delta of a monthly long ETF held through
 * a map of ETF settings, and the position value of a stock priced at its strike group's market
 * value. The first test writes the K2I settlement market into the shared settlement properties.
 * The second builds the strike group as a dynamic proxy that answers only a few calls with fixed
 * values.
 */
package com.dorrovan.mmm.modules.utils;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.etf.EtfSettings;
import com.dorrovan.mmm.model.etf.formulas.EtfFairValueFormulaEnum;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import org.junit.Test;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class OptionPositionAggregatorImplTest {

    @Test
    public void monthlyEtfDeltaUsesTheIndexClose() {
        // The expected delta below divides by this index close of 1000, set for K2I in the shared
        // settlement properties.
        SettlementProperties.getInstance().getOrCreateSettlementMarketModel(TABaseAsset.K2I).setSettlementMarket(1000f);
        EtfSettings settings = new EtfSettings();
        settings.setFairValueFormula(EtfFairValueFormulaEnum.monthlyLongEtf);
        settings.setManagementFee(0f);
        settings.setIssueDate(new Date());
        settings.setInterestConst(1f);
        settings.setLastClosingFairValue(50f);
        Stock etf = new Stock();
        // 300 units held at the start are the amount the aggregator converts through the ETF
        // delta.
        etf.getPosition().getOnlinePosition().setStartAmount(300);
        Map<Tradable, EtfSettings> etfs = Collections.<Tradable, EtfSettings>singletonMap(etf, settings);

        OptionPositionAggregatorImpl aggregator = new OptionPositionAggregatorImpl(null, TABaseAsset.K2I, null, false, null, null, etfs);

        // ETF delta = last fair value 50 * 2 / index close 1000 = 0.1, so 300 units count 300 / 0.1
        assertEquals(3000f, aggregator.getDelta(), 0.01f);
    }

    @Test
    public void strikeGroupAggregatorValuesTheStockAtTheNearGroupMarket() {
        final OptionsMarket market = new OptionsMarket(null, null, null);
        StrikeGroup sg = (StrikeGroup) Proxy.newProxyInstance(StrikeGroup.class.getClassLoader(),
                new Class<?>[] {StrikeGroup.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getOptions": return Collections.emptySet();
                        case "getOptionsMarket": return market;
                        case "getMarketValue": return 100f;
                        default: return method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                                ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null;
                    }
                });
        // Month index 0 of the market maps to the proxy, so the group can be reached through its
        // market.
        market.getMonthMapping().put(0, sg);
        Stock stock = new Stock();
        stock.getPosition().getOnlinePosition().setStartAmount(10);

        OptionPositionAggregatorImpl aggregator = new OptionPositionAggregatorImpl(sg, null, false, stock, 1f, null);

        // 10 shares times the group's market value of 100 give the expected 1000.
        assertEquals(1000f, aggregator.getPositionValue(), 0.01f);
    }
}
