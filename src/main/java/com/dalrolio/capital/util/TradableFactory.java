/*
 * Builds tradable entities through createTradable overloads, one per entity type, from identifiers
 * or raw fields. The bond, stock option, stock, future, multi-leg and inter-commodity multi-leg
 * builders pass the new object to the shared static extFactory before returning it. The forward,
 * OTC, cash, FX pair and FX currency builders return the bare constructor result and skip that
 * hook. Because extFactory is a public static field, whatever is assigned to it applies to every
 * later creation in the process, so it has to be set before the tradables it should reach are
 * built.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.entity.Bond;
import com.dalrolio.capital.model.entity.BondTradableIdentifier;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.Cash;
import com.dalrolio.capital.model.entity.CashInstrumentIdentifier;
import com.dalrolio.capital.model.entity.Forward;
import com.dalrolio.capital.model.entity.ForwardInstrumentIdentifier;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.FxCurrency;
import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.InterCommodityMultiLeg;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.OTC;
import com.dalrolio.capital.model.entity.OTCInstrumentIdentifier;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;

import java.util.Date;

public class TradableFactory {

    /**
     * The default is TradableWithoutExtFactory, whose createTradableExt does nothing, so until
     * this field is replaced the hooked overloads behave like plain constructors.
     */
    public static TradableExtFactory extFactory = new TradableWithoutExtFactory();

    public static Bond createTradable(BondTradableIdentifier tradableIdentifier) {
        Bond tradable = new Bond(tradableIdentifier);
        // The hook runs after construction, so the extension sees a fully built Bond, and the
        // caller receives it only after the hook returns.
        extFactory.createTradableExt(tradable);
        return tradable;
    }

    public static StockOption createTradable(StockOptionTradableIdentifier tradableIdentifier) {
        StockOption tradable;
        // The identifier alone picks the subtype: isCallOption true gives a Call and anything else
        // gives a Put, and both receive null as the second constructor argument.
        if (tradableIdentifier.isCallOption()) {
            tradable = new Call(tradableIdentifier, null);
        } else {
            tradable = new Put(tradableIdentifier, null);
        }
        extFactory.createTradableExt(tradable);
        return tradable;
    }

    public static Stock createTradable(StockTradableIdentifier tradableIdentifier) {
        Stock tradable = new Stock(tradableIdentifier);
        extFactory.createTradableExt(tradable);
        return tradable;
    }

    public static Future createTradable(String ice, Exchange exchange,
                                            MonthSettingsImpl monthSettings,
                                            BaseAsset baseAsset, FutureMarket futureMarket) {
        Future tradable = new Future(ice, exchange, monthSettings, baseAsset, futureMarket);
        extFactory.createTradableExt(tradable);
        return tradable;
    }

    public static  MultiLeg createTradable(String ice, Exchange exchange,
                                            BaseAsset baseAsset,
                                            MultiLegType type, MonthSettingsImpl[] months,
                                            BuySell[] actions, Future[] tradables,
                                            float[] originalRatio, MultiLegMarket multiLegMarket){
        // The leg arrays (months, actions, tradables, originalRatio) go to the constructor as
        // given, and this method checks neither their lengths nor null entries.
        MultiLeg tradable = new MultiLeg(ice, exchange, baseAsset, type, months, actions, tradables, originalRatio, multiLegMarket);
        extFactory.createTradableExt(tradable);
        return tradable;
    }

    public static  InterCommodityMultiLeg createTradable(String ice, Exchange exchange,
                                                    BaseAsset baseAsset, BaseAsset[] baseAssets,
                                                    MonthSettingsImpl[] months,
                                                    BuySell[] actions, Future[] tradables,
                                                    float[] originalRatios, float[] ticks, MultiLegMarket multiLegMarket) {
        InterCommodityMultiLeg tradable = new InterCommodityMultiLeg(ice, exchange, baseAsset, baseAssets, months, actions, tradables, originalRatios, ticks, multiLegMarket);
        extFactory.createTradableExt(tradable);
        return tradable;
    }


    /**
     * Unlike the overloads above, this builder and the ones after it never call extFactory, so a
     * replaced extension does not see forwards, OTC, cash or FX instruments.
     */
    public static Forward createTradable(ForwardInstrumentIdentifier tradableIdentifier) {
        return new Forward(tradableIdentifier);
    }

    public static OTC createTradable(OTCInstrumentIdentifier tradableIdentifier) {
        return new OTC(tradableIdentifier);
    }

    public static Cash createTradable(CashInstrumentIdentifier tradableIdentifier) {
        return new Cash(tradableIdentifier);
    }

    public static FxPair createTradable(String ccy1, Currency currency1, Currency currency2,
                                          Exchange exchange) {
        return new FxPair(ccy1, currency1, currency2, exchange);
    }

    public static FxCurrency createTradable(String ccy1,
                                          Currency currency, Exchange exchange, Date expirationDate) {
        return new FxCurrency(ccy1, currency, exchange, expirationDate);
    }
}
