/*
 * Collects shared predicates and transformers over Instrument and Tradable. They cover type tests
 * (option, stock, bond, OTC, future, multi-leg and TA25 options), identifier and id readers,
 * option and future detail extractors, and checks on the amounts of the tradable's position.
 * isOptionOrStockTradable passes a Tradable to predicates typed on Instrument, so a Tradable is
 * accepted wherever an Instrument is expected. Some detail extractors test the runtime type first
 * and return null or 0 for other tradables. getOptionType instead casts unconditionally and
 * requires an option identifier, and SomeMakerClosures calls it as well.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.entity.InstrumentIdentifier;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableIdentifier;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public abstract class TradableClosures {

    /**
     * Forwards to the instrument's own type flag; isStockTradable, isBond and isOTC below follow
     * the same pattern.
     */
    public final static Predicate<Instrument> isOptionTradable = new Predicate<Instrument>() {
        @Override
        public boolean evaluate(Instrument tradable) {
            return tradable.isOption();
        }
    };

    public final static Predicate<Instrument> isStockTradable = new Predicate<Instrument>() {
        @Override
        public boolean evaluate(Instrument tradable) {
            return tradable.isStock();
        }
    };

    public final static Predicate<Tradable> isTa25Option = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            // The && short-circuits, so the cast to StockOptionTradableIdentifier runs only after
            // the type reports an option. The base asset is then compared with TABaseAsset.TA25
            // through equals, so a null base asset throws.
            return tradable.getType().isOption() && ((StockOptionTradableIdentifier)tradable.getTradableIdentifier()).getBaseAsset().equals(TABaseAsset.TA25);
        }
    };

    public final static Predicate<Instrument> isBond = new Predicate<Instrument>() {
        @Override
        public boolean evaluate(Instrument tradable) {
            return tradable.isBond();
        }
    };

    public final static Predicate<Instrument> isOTC = new Predicate<Instrument>() {
        @Override
        public boolean evaluate(Instrument tradable) {
            return tradable.isOTC();
        }
    };

    public final static Predicate<Tradable> isOptionOrStockTradable = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            // Combines the two Instrument predicates, passing the Tradable argument to both
            // unchanged.
            return isOptionTradable.evaluate(tradable) || isStockTradable.evaluate(tradable);
        }
    };

    public final static Transformer<Tradable, TradableType> getTradableType = new Transformer<Tradable, TradableType>() {
        @Override
        public TradableType transform(Tradable tradable) {
            // The type comes from the tradable identifier, not from the Tradable.getType() used in
            // isTa25Option.
            return tradable.getTradableIdentifier().getType();
        }
    };

    public static final Transformer<Tradable, String> tradableStringId = new Transformer<Tradable, String>() {

        @Override
        public String transform(Tradable tradable) {
            // Reads getStringId from the identifier, whereas stringId below reads getStringID from
            // the tradable itself.
            return tradable.getTradableIdentifier().getStringId();
        }
    };

    public static final Transformer<Tradable, String> tradableStringName = new Transformer<Tradable, String>() {

        @Override
        public String transform(Tradable tradable) {
            return tradable.getTradableIdentifier().getName();
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<Instrument, BaseAsset> getBaseAsset = new com.dalrolio.capital.util.predicates.F<Instrument, BaseAsset>() {
        @Override
        public BaseAsset transform(Instrument tradable) {
            // Tests the Java class with instanceof instead of isOption(), so any instrument that
            // is not a StockOption gives null.
            if (tradable instanceof StockOption) {
                return ((StockOption)tradable).getTradableIdentifier().getBaseAsset();
            }
            return null;
        }
    };

    public final static Transformer<Tradable, TradableIdentifier> getTradableIdentifier = new Transformer<Tradable, TradableIdentifier>() {
        @Override
        public TradableIdentifier transform(Tradable tradable) {
            return tradable.getTradableIdentifier();
        }
    };

    public static Transformer<Tradable, String> stringId = new Transformer<Tradable, String>() {
        @Override
        public String transform(Tradable tradable) {
            return tradable.getStringID();
        }
    };

    public final static Transformer<Tradable, OptionType> getOptionType = new Transformer<Tradable, OptionType>() {
        @Override
        public OptionType transform(Tradable tradable) {
            // Casts unconditionally, so a tradable whose identifier is not a
            // StockOptionTradableIdentifier throws ClassCastException. A strike of 0 maps to
            // Future and a strike of 1 to Call1 before the call flag is read. For instance, a
            // strike of 100 with the call flag false gives Put.
            StockOptionTradableIdentifier op = (StockOptionTradableIdentifier) tradable.getTradableIdentifier();
            return op.getStrike() == 0 ? OptionType.Future :
                    op.getStrike() == 1 ? OptionType.Call1 :
                            op.isCallOption() ? OptionType.Call : OptionType.Put;
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<Instrument, Month> getMonth = new com.dalrolio.capital.util.predicates.F<Instrument, Month>() {
        @Override
        public Month transform(Instrument instrument) {
            InstrumentIdentifier ii = instrument.getInstrumentIdentifier();
            // Option identifiers are matched by class, and futures by isFuture() followed by a
            // cast to Future. The month string of the matching month settings is parsed, and any
            // other instrument gives null.
            if (ii instanceof StockOptionTradableIdentifier) {
                return Month.fromString(((StockOptionTradableIdentifier) ii).getMonthSettings().getMonth());
            } else if (instrument.isFuture()) {
                return Month.fromString(((Future)instrument).getMonthSettings().getMonth());
            }
            return null;
        }
    };

   public final static com.dalrolio.capital.util.predicates.F<Instrument, MonthYear> getMonthYear = new com.dalrolio.capital.util.predicates.F<Instrument, MonthYear>() {
        @Override
        public MonthYear transform(Instrument instrument) {
            // Options build a MonthYear from the option's own month string plus the strike group's
            // year and period type. Futures use the two-argument constructor with the future's
            // year and no period type, and other instruments yield null. Each branch casts after a
            // flag check, so an option must be a StockOption and a future must be a Future.
            if (instrument.isOption()) {
                StockOption option = ((StockOption)instrument);
                return new MonthYear(Month.fromString(option.getMonth()), option.getStrikeGroup().getYear(), option.getStrikeGroup().getPeriodType());
            } else if (instrument.isFuture()) {
                Future future = ((Future)instrument);
                return new MonthYear(Month.fromString(future.getMonthSettings().getMonth()), future.getYear());
            }
            return null;
        }
    };

    public final static Transformer<Tradable, Double> baseAssetMultiplier = new Transformer<Tradable, Double>() {
        @Override
        public Double transform(Tradable tradable) {
            // Widens the base asset multiplier to double for StockOption instances and returns 0
            // for anything else, such as a stock or a future.
            if (tradable instanceof StockOption)
               return (double) ((StockOption)tradable).getTradableIdentifier().getBaseAsset().getBaseAssetMultiplier();
            else
                return 0d;
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<Tradable, String> getId = new com.dalrolio.capital.util.predicates.F<Tradable, String>() {
        @Override
        public String transform(Tradable tradable) {
            return tradable.getId();
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<Tradable, Float> getStrike = new com.dalrolio.capital.util.predicates.F<Tradable, Float>() {
        @Override
        public Float transform(Tradable tradable) {
            // Returns null for non-options, where the position strike extractors in
            // PositionClosures return -1.
            if (tradable instanceof StockOption)
                return ((StockOption)tradable).getStrikeValue();
            else
                return null;
        }
    };

    public final static com.dalrolio.capital.util.predicates.F<Tradable, Integer> getStartAmount = new com.dalrolio.capital.util.predicates.F<Tradable, Integer>() {
        @Override
        public Integer transform(Tradable tradable) {
            // Dereferences getPosition(), so the tradable must have a position; the start amount
            // is boxed.
            return tradable.getPosition().getStartAmount();
        }
    };

    public final static Predicate<Tradable> startAmountNotEmpty = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            // Any nonzero amount passes, including a short one such as -3; only 0 fails.
            return tradable.getPosition().getStartAmount() != 0;
        }
    };

    public final static Predicate<Tradable> totalAmountNotEmpty = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            // Same nonzero test as startAmountNotEmpty, applied to the total amount instead of the
            // start amount.
            return tradable.getPosition().getTotalAmount() != 0;
        }
    };

    public final static Predicate<Tradable> optionPredicate = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            // Same test as isOptionTradable, but typed on Tradable.
            return tradable.isOption();
        }
    };

    public final static Predicate<Tradable> stockPredicate = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            return tradable.isStock();
        }
    };

    public final static Predicate<Tradable> futurePredicate = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            return tradable.isFuture();
        }
    };

    public final static Predicate<Tradable> spreadOrFuturePredicate = new Predicate<Tradable>() {
        @Override
        public boolean evaluate(Tradable tradable) {
            // Accepts futures and multi-leg tradables; a tradable that is neither, such as a
            // single option or stock, fails.
            return tradable.isFuture() || tradable.isMultiLeg();
        }
    };
}
