/*
 * Predicates over Instrument that test its kind (option, stock, bond, OTC, tradable,
 * non-tradable), plus transformers for its identifier, string id and last-update date. For option
 * details held in a StockOptionTradableIdentifier, there are four nested predicate classes. Each
 * captures one criterion in its constructor: base asset, call or put side, strike, or month. Each
 * nested class checks isOption before casting the identifier, and && short-circuits, so a
 * non-option evaluates to false and never reaches the cast. The constant instances keep no state
 * of their own.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.entity.InstrumentIdentifier;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.Date;

public class InstrumentClosures {

    public static final Predicate<Instrument> isOptionTradable =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    return tradable.isOption();
                }
            };
    public static final Predicate<Instrument> isStockTradable =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    return tradable.isStock();
                }
            };
    public static final Predicate<Instrument> isBond =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    return tradable.isBond();
                }
            };
    public static final Predicate<Instrument> isOptionOrStockTradable =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    // Reuses the two constants above: a bond that is neither option nor stock
                    // evaluates to false.
                    return isOptionTradable.evaluate(tradable) || isStockTradable.evaluate(tradable);
                }
            };
    public static final Predicate<Instrument> isOTC =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    return tradable.isOTC();
                }
            };
    public static final Predicate<Instrument> isTa25Option =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    // The option check here goes through getType().isOption(), and the cast runs
                    // only when it is true. An option whose identifier is not a
                    // StockOptionTradableIdentifier throws ClassCastException. The asset must
                    // equal TABaseAsset.TA25.
                    return tradable.getType().isOption()
                            && ((StockOptionTradableIdentifier) tradable.getInstrumentIdentifier()).getBaseAsset().equals(TABaseAsset.TA25);
                }
            };
    public static final Predicate<Instrument> isTradable =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    return tradable.isTradable();
                }
            };
    public static final Predicate<Instrument> isNonTradable =
            new Predicate<Instrument>() {
                @Override
                public boolean evaluate(Instrument tradable) {
                    return tradable.isNonTradable();
                }
            };
    public static final Transformer<Instrument, InstrumentIdentifier> getInstrumentIdentifier =
            new Transformer<Instrument, InstrumentIdentifier>() {

                @Override
                public InstrumentIdentifier transform(Instrument tradable) {
                    return tradable.getInstrumentIdentifier();
                }
            };
    public static final Transformer<Instrument, Date> getLastUpdateDate =
            new Transformer<Instrument, Date>() {
                @Override
                public Date transform(Instrument tradable) {
                    return tradable.getLastUpdate();
                }
            };
    public static Transformer<Instrument, String> stringId =
            new Transformer<Instrument, String>() {
                @Override
                public String transform(Instrument tradable) {
                    // An instrument with a null identifier throws a NullPointerException here.
                    return tradable.getInstrumentIdentifier().getStringId();
                }
            };

    /**
     * Matches options whose identifier's base asset equals the asset given at construction. The
     * asset is fixed for the life of the instance.
     */
    public static class BaseAssetPredicate implements Predicate<Instrument> {

        private BaseAsset baseAsset;

        public BaseAssetPredicate(BaseAsset baseAsset) {
            this.baseAsset = baseAsset;
        }

        @Override
        public boolean evaluate(Instrument instrument) {
            return instrument.isOption() &&
                    ((StockOptionTradableIdentifier) instrument.getInstrumentIdentifier()).getBaseAsset().equals(baseAsset);
        }
    }

    public static class OptionTypePredicate implements Predicate<Instrument> {

        private boolean isCall;

        public OptionTypePredicate(OptionType optionType) {
            // Call and Call1 both count as a call. Any other option type sets isCall false, so the
            // predicate then matches only options whose isCallOption is false. A null optionType
            // throws here, in the constructor.
            this.isCall = optionType.equals(OptionType.Call) || optionType.equals(OptionType.Call1);
        }

        @Override
        public boolean evaluate(Instrument instrument) {
            return instrument.isOption() &&
                    ((StockOptionTradableIdentifier) instrument.getInstrumentIdentifier()).isCallOption() == isCall;
        }
    }

    public static class StrikePredicate implements Predicate<Instrument> {

        private int strike;

        public StrikePredicate(int strike) {
            this.strike = strike;
        }

        @Override
        public boolean evaluate(Instrument instrument) {
            // Exact equality against the captured strike, so a strike of 1500 does not match 1501.
            return instrument.isOption() &&
                    ((StockOptionTradableIdentifier) instrument.getInstrumentIdentifier()).getStrike() == strike;
        }
    }

    public static class MonthPredicate implements Predicate<Instrument> {

        private Month month;

        public MonthPredicate(Month month) {
            this.month = month;
        }

        @Override
        public boolean evaluate(Instrument instrument) {
            return instrument.isOption() &&
                    ((StockOptionTradableIdentifier) instrument.getInstrumentIdentifier()).getMonthSettings().getMonth().equals(month.getName());
        }
    }
}
