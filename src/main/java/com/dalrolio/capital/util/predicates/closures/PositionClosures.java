/*
 * Holds shared predicate and transformer singletons that classify Position objects, pull option
 * details out of them (call or put, strike, month, option type) and read identifiers, plus one
 * transformer that reads a Portfolio name. Each is an anonymous class with no fields, built once
 * when the class is initialized and reused by every caller. Most extractors branch on the runtime
 * class of the position's instrument identifier: stock-option, OTC and forward identifiers are
 * each handled on their own, and anything else falls back to -1, null or false. The first five
 * predicates check for a null instrument first, while getMonth and getOptionTypePosition call
 * methods on the instrument without that check.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.ForwardInstrumentIdentifier;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.entity.InstrumentIdentifier;
import com.dalrolio.capital.model.entity.NonTradableIdentifier;
import com.dalrolio.capital.model.entity.OTCInstrumentIdentifier;
import com.dalrolio.capital.model.entity.Portfolio;
import com.dalrolio.capital.model.entity.Position;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.CallPut;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;

public abstract class PositionClosures {

    /**
     * True only when the position has an instrument whose identifier is a StockTradableIdentifier.
     * The null check runs first, so a position without an instrument yields false instead of
     * throwing. A null identifier also fails the instanceof test.
     */
    public static Predicate<? super Position> isStockPosition = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            return position.getInstrument() != null && (position.getInstrument().getInstrumentIdentifier() instanceof StockTradableIdentifier);
        }
    };

    /**
     * Same guarded check as isStockPosition, but it matches StockOptionTradableIdentifier instead.
     */
    public final static Predicate<Position> isOptionPosition = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            return position.getInstrument() != null && (position.getInstrument().getInstrumentIdentifier() instanceof StockOptionTradableIdentifier);
        }
    };

    /**
     * The sign of the total amount decides direction: 5 is long, -5 is short, and 0 passes neither
     * isLong nor isShort. A missing instrument fails both.
     */
    public final static Predicate<Position> isLong = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            return position.getInstrument() != null && position.getTotalAmount() > 0;
        }
    };

    public final static Predicate<Position> isShort = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            return position.getInstrument() != null && position.getTotalAmount() < 0;
        }
    };

    /**
     * After the null guard, the answer comes from the instrument's own isTradable flag.
     */
    public final static Predicate<Position> isTradablePosition = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            return position.getInstrument() != null && position.getInstrument().isTradable();
        }
    };

    public final static Transformer<Position, OptionType> getOptionType = new Transformer<Position, OptionType>() {
        @Override
        public OptionType transform(Position position) {
            // The identifier must be a StockOptionTradableIdentifier, or the cast throws
            // ClassCastException. The strike is tested before the call flag, so a strike of
            // exactly 0 gives Future and exactly 1 gives Call1 even for a put. For example, a put
            // with strike 1 gives Call1, and a put with strike 50 gives Put.
            return ((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).getStrike() == 0 ? OptionType.Future :
                    ((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).getStrike() == 1 ? OptionType.Call1 :
                            ((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).isCallOption() ? OptionType.Call : OptionType.Put;
        }
    };

    /**
     * The answer comes from whichever identifier type applies. For a stock option it is the call
     * flag; for an OTC identifier it is an equality test of the call/put value against
     * CallPut.Call, which needs that value to be non-null. Any other identifier, including null,
     * gives false.
     */
    public final static Predicate<Position> isCall = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier)
                return ((StockOptionTradableIdentifier) position.getInstrumentIdentifier()).isCallOption();
            if (position.getInstrumentIdentifier() instanceof OTCInstrumentIdentifier)
                return ((OTCInstrumentIdentifier) position.getInstrumentIdentifier()).getCallPut().equals(CallPut.Call);
            return false;
        }
    };

    /**
     * Mirrors isCall with one difference: a stock option counts as a put whenever it is not a
     * call, while an OTC identifier must equal CallPut.Put. Identifiers of any other type are
     * neither calls nor puts.
     */
    public final static Predicate<Position> isPut = new Predicate<Position>() {
        @Override
        public boolean evaluate(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier)
                return !((StockOptionTradableIdentifier) position.getInstrumentIdentifier()).isCallOption();
            if (position.getInstrumentIdentifier() instanceof OTCInstrumentIdentifier)
                return ((OTCInstrumentIdentifier) position.getInstrumentIdentifier()).getCallPut().equals(CallPut.Put);
            return false;
        }
    };

    /**
     * Returns the stock-option strike boxed as a Float, or -1 for every other identifier type. OTC
     * and forward strikes are not read here; getStrike covers those.
     */
    public final static Transformer<Position, Float> getOptionStrike = new Transformer<Position, Float>() {
        @Override
        public Float transform(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier)
                return ((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).getStrike();
            else
                return -1f;
        }
    };

    /**
     * Widens the float strike of a stock option to double and reads the double strike of OTC and
     * forward identifiers. When none of these match, such as for a plain stock identifier, it
     * returns -1.
     */
    public final static Transformer<Position, Double> getStrike = new Transformer<Position, Double>() {
        @Override
        public Double transform(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier)
                return (double)((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).getStrike();
            if (position.getInstrumentIdentifier() instanceof OTCInstrumentIdentifier)
                return ((OTCInstrumentIdentifier)position.getInstrumentIdentifier()).getDStrike();
            if (position.getInstrumentIdentifier() instanceof ForwardInstrumentIdentifier)
                return ((ForwardInstrumentIdentifier)position.getInstrumentIdentifier()).getDStrike();
            return -1d;
        }
    };

    /**
     * Parses the month string held in the stock option's month settings. Non-option identifiers
     * give null rather than an exception.
     */
    public final static Transformer<Position, Month> getOptionMonth = new Transformer<Position, Month>() {
        @Override
        public Month transform(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier)
                return Month.fromString(((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).getMonthSettings().getMonth());
            else
                return null;
        }
    };

    /**
     * Extends getOptionMonth to non-tradable instruments, whose identifier already holds a Month.
     * The second branch calls getInstrument() unguarded, so a non-option position must have an
     * instrument. A non-tradable one must also carry a NonTradableIdentifier, or the cast throws.
     */
    public final static Transformer<Position, Month> getMonth = new Transformer<Position, Month>() {
        @Override
        public Month transform(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier)
                return Month.fromString(((StockOptionTradableIdentifier)position.getInstrumentIdentifier()).getMonthSettings().getMonth());
            else if (position.getInstrument().isNonTradable())
                return ((NonTradableIdentifier)position.getInstrumentIdentifier()).getMonth();
            else
                return null;
        }
    };

    public final static Transformer<Position, OptionType> getOptionTypePosition = new Transformer<Position, OptionType>() {
        @Override
        public OptionType transform(Position position) {
            if (position.getInstrumentIdentifier() instanceof StockOptionTradableIdentifier) {
                StockOptionTradableIdentifier op = (StockOptionTradableIdentifier) position.getInstrumentIdentifier();
                // Checked counterpart of getOptionType. Stock options get the same strike-first
                // mapping, OTC instruments map only to Call or Put from their call/put value, and
                // everything else yields null. The OTC test goes through getInstrument(), so a
                // non-option position needs an instrument.
                return op.getStrike() == 0 ? OptionType.Future :
                        op.getStrike() == 1 ? OptionType.Call1 :
                                op.isCallOption() ? OptionType.Call : OptionType.Put;
            } else if (position.getInstrument().isOTC()) {
                // Any OTC call/put value other than Call maps to Put; a null value throws on
                // equals.
                return ((OTCInstrumentIdentifier)position.getInstrumentIdentifier()).getCallPut().equals(CallPut.Call) ? OptionType.Call : OptionType.Put;
            }
            return null;
        }
    };

    public final static Transformer<Position, InstrumentIdentifier> instrumentIdentifierPosition = new Transformer<Position, InstrumentIdentifier>() {
        @Override
        public InstrumentIdentifier transform(Position tradablePosition) {
            return tradablePosition.getInstrumentIdentifier();
        }
    };

    /**
     * Dereferences the identifier, so a position without one throws NullPointerException.
     */
    public final static Transformer<Position, String> tradableIdPosition = new Transformer<Position, String>() {
        @Override
        public String transform(Position tradablePosition) {
            return tradablePosition.getInstrumentIdentifier().getId();
        }
    };

    public static final Transformer<Position, Instrument> instrument = new Transformer<Position, Instrument>() {
        @Override
        public Instrument transform(Position tradablePosition) {
            return tradablePosition.getInstrument();
        }
    };

    /**
     * Reads the id from the instrument rather than from the identifier, unlike tradableIdPosition.
     */
    public final static Transformer<Position, String> instrumentStringId = new Transformer<Position, String>() {
        @Override
        public String transform(Position tradablePosition) {
            return tradablePosition.getInstrument().getStringID();
        }
    };

    public static final Transformer<Position, Tradable> tradable = new Transformer<Position, Tradable>() {
        @Override
        public Tradable transform(Position tradablePosition) {
            return tradablePosition.getTradable();
        }
    };

    /**
     * The only closure here whose input is a Portfolio; it returns the portfolio's name.
     */
    public static final Transformer<Portfolio, String> name = new Transformer<Portfolio, String>() {
        @Override
        public String transform(Portfolio portfolio) {
            return portfolio.getName();
        }
    };

}
