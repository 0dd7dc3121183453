/*
 * Represents one inferred order in the market book. A signal is built either from a single atomic
 * book change by createMarketSignal, or as a DONE copy of an active signal. The constructor
 * records price and amount, places the signal at a layer counted in price steps from the opposite
 * best price, and applies the initial fills. It then attaches a decaying strength unless the
 * signal is DONE. Later fills become impulses for that strength object. A signal stops being
 * active once its full-fill time is set, which happens when nothing is left to fill or when it is
 * dropped. Market time is read from the shared MarketTimeManager instance.
 */
package com.dorrovan.mmm.model.signals;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.bookChange.SubAtomicChange;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MarketSignal implements Comparable<MarketSignal> {

    /**
     * This is a decay rate in ln(2)/ms, so exp(-dt * HALF_LIFE) halves every 15000 ms; for
     * example, dt = 30000 gives 0.25.
     */
    public static final double HALF_LIFE = Math.log(2) / 15000; //in milli-seconds
    //---------------------------------------------------------------------------
    // Fields
    //---------------------------------------------------------------------------
    private Tradable tradable;
    /**
     * Current distance in steps from the opposite best price. calcLayer rewrites it only while the
     * signal is active; a DONE copy takes it from its source.
     */
    private Integer layer;
    /**
     * The layer fixed at construction; toCSVString writes this value rather than the current
     * layer.
     */
    private final Integer placingLayer;
    private SizeGroup sizeGroup;
    private BarakTimestamp timestamp;
    private BarakTimestamp fullFillTime;
    private SignalType signalType;
    private BuySell action;
    private Integer amount;
    /**
     * The amount removed at construction; when it equals amount, the signal counts as a full wipe.
     */
    private Integer wiped;
    private Integer filled;
    private Float price;
    private Float mid;
    private Float last;
    private Float prevPrice;
    private MarketSignal originalSignal;
    private MarketSignalStrength signalStrength;
    private int updates = 0;
    private boolean isFullWipe;
    /**
     * Each CSV column is separated by a comma padded with a space and a tab.
     */
    private static final String CSV_DELIM = " , \t";

    //---------------------------------------------------------------------------
    // ENUMs
    //---------------------------------------------------------------------------
    public enum SizeGroup {
        /**
         * The ranges are inclusive and contiguous, so every non-negative size maps to exactly one
         * group.
         */
        MICRO(0, 9),
        MINI(10, 19),
        SMALL(20, 39),
        MEDIUM(40, 79),
        LARGE(80, Integer.MAX_VALUE);

        private int minSize;
        private int maxSize;

        SizeGroup(int minSize, int maxSize) {
            this.minSize = minSize;
            this.maxSize = maxSize;
        }

        public static SizeGroup getSizeGroup(int size) {
            // Sign is ignored, so -25 becomes 25 and maps to SMALL. Integer.MIN_VALUE stays
            // negative under Math.abs, matches no group, and yields null.
            int absSize = Math.abs(size);
            for (SizeGroup group : SizeGroup.values()) {
                if (group.minSize <= absSize && absSize <= group.maxSize) {
                    return group;
                }
            }
            return null;
        }

    }

    //---------------------------------------------------------------------------
    // C'Tor
    //---------------------------------------------------------------------------
    public MarketSignal(Tradable tradable,
                        SignalType signalType,
                        BuySell action,
                        int amount,
                        float price,
                        Float prevPrice,
                        int filled,
                        int wiped,
                        float mid,
                        float last) {

        // Stamps the signal with the current time and passes filled and wiped on in the main
        // constructor's wiped-then-filled order.
        this(BarakTimestamp.now(), tradable, signalType, action, amount, price, prevPrice, wiped, filled, mid, last);

    }

    public MarketSignal(BarakTimestamp timestamp,
                        Tradable tradable,
                        SignalType signalType,
                        BuySell action,
                        int amount,
                        float price,
                        Float prevPrice,
                        int wiped,
                        float mid,
                        float last) {

        // The wiped amount is also used as the filled amount; for example, wiped 5 starts the
        // signal with 5 filled.
        this(timestamp, tradable, signalType, action, amount, price, prevPrice, wiped, wiped, mid, last);

    }

    public MarketSignal(BarakTimestamp timestamp,
                        Tradable tradable,
                        SignalType signalType,
                        BuySell action,
                        int amount,
                        float price,
                        Float prevPrice,
                        int wiped, int filled,
                        float mid, float last) {
        this.timestamp = timestamp;
        this.tradable = tradable;
        this.signalType = signalType;
        this.prevPrice = prevPrice;
        this.action = action;
        this.amount = amount;
        this.price = price;
        // The group comes from the signed amount; getSizeGroup takes its absolute value.
        sizeGroup = SizeGroup.getSizeGroup(amount);
        this.mid = mid;
        this.last = last;
        // This needs tradable, action and price already set. The signal is active at this point
        // only if it has a timestamp, because fullFillTime is still null; only then does calcLayer
        // also store the stored layer.
        placingLayer = calcLayer();
        this.wiped = wiped;
        isFullWipe = amount == wiped;
        // The empty strength is in place while addFilled runs, so the impulse from the initial
        // fills is discarded. The decaying strength built afterwards sees those fills through
        // getAmountLeft instead.
        signalStrength = new EmptyMarketSignalStrength();
        // The signal's own action is passed as the aggression, so the impulse factor is 1. If the
        // fills use up the amount, fullFillTime is set here and the signal starts out inactive.
        addFilled(action, filled);
        // The decaying strength then takes every later impulse. A DONE copy has no layer for it,
        // so it keeps the empty strength.
        if (!isDone()) signalStrength = new MarketSignalDecayingStrength(this);
    }

    /**
     * Builds a DONE copy of a signal. Mid and last are read again from the tradable's current
     * state, and the filled and wiped counts are passed in the short constructor's
     * filled-then-wiped order.
     */
    public MarketSignal(MarketSignal activeSignal) {
        this(activeSignal.getTradable(), SignalType.DONE, activeSignal.getAction(), activeSignal.getAmount(),
            activeSignal.getPrice(), activeSignal.getPrevPrice(), activeSignal.getFilled(), activeSignal.getWiped(),
            activeSignal.getTradable().getMid(), activeSignal.getTradable().getLastDealPrice());
        // This replaces the layer that calcLayer computed from the current book. getLayer still
        // returns null because the copy is DONE, but toString prints this field.
        this.layer = activeSignal.getLayer();
        // The full-fill time is set to the source's creation timestamp, which makes the copy
        // inactive. If addFilled set a fill time during construction, this value overwrites it.
        this.setFullFillTime(activeSignal.getTimestamp());

    }

    //---------------------------------------------------------------------------
    // Basic Getters
    //---------------------------------------------------------------------------
    public Tradable getTradable() {
        return tradable;
    }

    public Character getActiveChar() {
        // Returns null when the signal is inactive, '>' when its layer is within market depth, and
        // '?' when it is beyond depth.
        return !isActive() ? null
            : isVisible() ? '>'
            : '?';
    }

    public boolean isVisible() {
        // This needs a non-null layer. A DONE signal's getLayer is null, and unboxing it throws
        // here.
        return getLayer() < tradable.getMarketDepth();
    }

    public BarakTimestamp getTimestamp() {
        return timestamp;
    }

    public Long getTime() {
        // Unlike getTimestampStr, this reads the timestamp without a null check.
        return timestamp.millis;
    }

    public String getTimestampStr() {
        return timestamp != null ? DateUtils.formatFullTime(getTime()) : "";
    }

    public SignalType getSignalType() {
        return signalType;
    }

    public String getSignalTypeStr() {
        return signalType != null ? signalType.name() : "";
    }

    public Float getPrevPrice() {
        return prevPrice;
    }

    public BuySell getAction() {
        return action;
    }

    public Character getSignalActionChar() {
        return action != null ? action.getChar() : null;
    }

    public String getSizeGroup() {
        return sizeGroup != null ? sizeGroup.name() : "";
    }

    /**
     * For done signals, the real time layer is irrelevant.
     */
    public Integer getLayer() {
        return isDone() ? null : layer;
    }

    public Integer getAmount() {
        return amount;
    }

    public Float getPrice() {
        return price;
    }

    public Float getLast() {
        return last;
    }

    public Float getMid() {
        return mid;
    }

    public Character getOptionType() {
        // Returns 'C' or 'P' from StockOption.isCall, and null for tradables that are not options.
        return !getTradable().isOption() ? null
            : ((StockOption) getTradable()).isCall() ? 'C' : 'P';
    }


    public Long getFullFillTime() {
        return isFullFill() ? fullFillTime.millis : null;
    }

    public String getFullFillTimeStamp() {
        // Returns empty while the signal is not fully filled, "Wipe" when the whole amount was
        // wiped at construction, and the formatted fill time otherwise.
        return !isFullFill() ? ""
            : isFullWipe ? "Wipe"
            : DateUtils.formatFullTime(getFullFillTime());
    }

    public boolean isFullFill() {
        return fullFillTime != null;
    }

    public boolean isNew() {
        return SignalType.NEW.equals(signalType);
    }

    public boolean isUpdate() {
        return SignalType.UPDATE.equals(signalType);
    }

    public boolean isDone() {
        return SignalType.DONE.equals(signalType);
    }

    public boolean isDelete() {
        return SignalType.DELETE.equals(signalType);
    }

    public Double getStrength() {
        // A full wipe forces the weight to 1 whatever the type, so a fully wiped DROP keeps its
        // strength while other DROP signals score 0.
        return (isFullWipe ? 1 : signalType.getWeight()) * signalStrength.getStrength();
    }

    public String getStrengthStr() {
        Double strength = getStrength();
        return strength != null ? String.format("%.1f", strength) : "";
    }


    public void setFullFillTime(BarakTimestamp fullFillTime) {
        this.fullFillTime = fullFillTime;
    }


    public Integer getFilled() {
        return filled;
    }

    public Integer getWiped() {
        return wiped;
    }


    //---------------------------------------------------------------------------
    // Fills and Calculated Getters
    //---------------------------------------------------------------------------
    public int addFilled(BuySell aggression, Integer newFilled) {
        return addFilled(aggression, newFilled, MarketTimeManager.instance.getMarketTime());
    }


    /**
     * Clamps the new fills to what is left and sends an impulse of getMult * fills * asset
     * multiplier * factor, where the factor is 1.3 when the aggressor side differs from the
     * action. The return value is the fills that did not fit, but only when the signal completes;
     * otherwise it is 0. Example: amount 10, filled 6, newFilled 7, ESX, opposite aggressor gives
     * actuallyFilled 4 and an impulse of getMult * 4 * 0.125 * 1.3 = getMult * 0.65. filled
     * becomes 10, the fill time is set, and 3 is returned. If nothing was left, the fill time is
     * reset and all of newFilled comes back.
     */
    public int addFilled(BuySell aggression, Integer newFilled, long fillTime) {
        if (filled == null) {
            filled = 0;
        }
        int actuallyFilled = Math.min(getAmountLeft(), newFilled);
        filled += actuallyFilled;
        float impulseFactor = aggression.equals(action) ? 1f : 1.3f;
        receiveImpulse((double) aggression.getMult() * actuallyFilled * getAmountMultiplier(tradable) * impulseFactor, fillTime);
        if (getAmountLeft() == 0) {
            setFullFillTime(new BarakTimestamp(fillTime));
            return newFilled - actuallyFilled;
        }
        return 0;
    }

    public Double receiveImpulse(Double impulse) {
        return receiveImpulse(impulse, MarketTimeManager.instance.getMarketTime());
    }

    /**
     * Impulses go to whichever strength object is current, so while the empty strength is attached
     * they have no effect.
     */
    private Double receiveImpulse(Double impulse, long impulseTime) {
        return signalStrength.receiveImpulse(impulse, impulseTime);
    }

    public Integer getAmountLeft() {
        // A negative amount counts as zero, so nothing is left to fill. Because addFilled clamps,
        // filled never exceeds max(0, amount).
        return Math.max(0, amount) - filled;
    }

    public Boolean isActive() {
        // Either a full fill or drop sets the full-fill time and so ends activity.
        return getTimestamp() != null && getFullFillTime() == null;
    }

    public Integer calcLayer() {
        // Computes round(getMult * (opposite best price - price) / step). For example, with
        // getMult 1, opposite price 100.5, price 100 and step 0.5, the layer is round(0.5 / 0.5) =
        // 1. The result is null when action or price is missing.
        Integer layer = action != null && price != null ? Math.round(action.getMult() * (getTradable().getPriceByAction(action.getOpposite()) - price) / getTradable().getStep()) : null;
        // Inactive signals keep the last layer stored while they were active.
        if (isActive()) this.layer = layer;
        return layer;
    }

    //---------------------------------------------------------------------------
    // Setters and Manipulations
    //---------------------------------------------------------------------------
    public void setOriginalSignal(MarketSignal originalSignal) {
        this.originalSignal = originalSignal;
        if (this.isUpdate()) {
            // An UPDATE counts one more than the signal it replaces, so a chain of updates numbers
            // itself. originalSignal must be non-null for UPDATE signals.
            this.updates = originalSignal.updates + 1;
        }
    }

    public MarketSignal getOriginalSignal() {
        return originalSignal;
    }


    public boolean refresh() {
        // This reads the layer field directly, so the field must be non-null. The method reports
        // true when an active signal, created before the current market time and within depth,
        // shows less size in the book at its price and side than it still expects to fill.
        if (isActive() && getTime() < MarketTimeManager.instance.getMarketTime() && layer < tradable.getMarketDepth()) {
            int bookAmount = getTradable().getQuotes(getAction()).getAmount(getPrice());
            if (bookAmount < getAmountLeft()) return true;
        }
        return false;
    }

    public void drop(BarakTimestamp now) {
        // The full-fill time is set first, which makes the signal inactive. The DROP weight of 0
        // then zeroes its strength unless it was a full wipe.
        setFullFillTime(now);
        signalType = SignalType.DROP;
    }

    //---------------------------------------------------------------------------
    // Comparable Impl
    //---------------------------------------------------------------------------
    @Override
    public int compareTo(@NotNull MarketSignal otherSignal) {
        // Orders by price, then by millisecond time. When both tie, it returns 0 only for equal
        // timestamps and 1 otherwise.
        int priceDiff = Float.compare(getPrice(), otherSignal.getPrice());
        if (priceDiff != 0) return priceDiff;

        int timeDiff = getTime().compareTo(otherSignal.getTime());
        if (timeDiff != 0) return timeDiff;

        return getTimestamp().equals(otherSignal.getTimestamp()) ? 0 : 1;
    }

    //---------------------------------------------------------------------------
    // Static factory
    //---------------------------------------------------------------------------
    public static List<MarketSignal> createMarketSignal(Tradable tradable,
                                                        AtomicChange atomicChange,
                                                        BarakTimestamp timestamp) {
        // Infers at most one order, or a two-sided quote, from a single atomic change. It returns
        // null when it sees an implied update in a one-item change, a second same-side increase,
        // or no action or price at all.
        BuySell reducedAction = null;
        BuySell increasedAction = null;
        Float orderPrice = null;
        Float prevPrice = null;
        Float otherPrice = null;
        Float otherPrevPrice = null;
        Integer totalFills = 0;
        Integer outstandingAmount = 0;
        Integer deletedAmount = 0;
        Integer otherOutstandingAmount = 0;
        boolean isTwoSidedQuote = false;
        // The result depends on the map's key order: the first price with an unmatched reduction
        // becomes prevPrice, and otherPrevPrice takes whatever otherPrice has been seen by then.
        for (Float price : atomicChange.getChangesByPrice().keySet()) {
            int fills = 0, reducedAmount = 0;
            for (SubAtomicChange subAtomicChange : atomicChange.getChangesByPrice().get(price)) {
                if (subAtomicChange.isTrade()) {
                    fills += subAtomicChange.amount;
                } else {
                    // If the whole change is one implied update, no signal is produced.
                    if (subAtomicChange.changeType.isImplied() && atomicChange.getSize() == 1) {
                        return null;
                    }
                    switch (subAtomicChange.updateAction) {
                        case New:
                        case Change:
                            if (subAtomicChange.amount > 0) {
                                // An increase counts as two-sided only when it is on the side
                                // opposite the first increase and an outstanding amount is already
                                // recorded.
                                boolean increaseInOppositeAction = increasedAction != null && increasedAction.getOpposite().equals(subAtomicChange.getAction());
                                if (increasedAction == null) {
                                    increasedAction = subAtomicChange.getAction();
                                }
                                if (outstandingAmount == 0) {
                                    orderPrice = subAtomicChange.price;
                                    outstandingAmount = subAtomicChange.amount;
                                } else if (increaseInOppositeAction) {
                                    isTwoSidedQuote = true;
                                    otherPrice = subAtomicChange.price;
                                    otherOutstandingAmount = subAtomicChange.amount;
                                } else {
                                    // A second increase on the same side is not modelled, so the
                                    // whole change yields no signal.
                                    return null;
                                }
                                break;
                            }
                            // a non-positive amount is handled as a reduction
                        case Delete:
                            reducedAction = subAtomicChange.getAction();
                            reducedAmount -= subAtomicChange.amount;
                            break;
                    }
                }
            }
            // A price with trades counts as an order only when its fills exactly match its
            // reduction. Otherwise its trades and reduction are both ignored.
            if (fills > 0) {
                if (fills == reducedAmount) {
                    orderPrice = price;
                    totalFills += fills;
                }
            } else if (reducedAmount != 0 && deletedAmount == 0) {
                prevPrice = price;
                otherPrevPrice = otherPrice;
                deletedAmount = reducedAmount;
            }
        }

        int orderAmount = outstandingAmount + totalFills;
        // With no deletion the signal is NEW. With a deletion equal to orderAmount it is UPDATE;
        // for example, new 10 at 100 plus reducedAmount 10 at 99 gives UPDATE from 99 to 100. Any
        // other deletion gives DELETE.
        SignalType signalType = deletedAmount == 0 ? SignalType.NEW : deletedAmount.equals(orderAmount) ? SignalType.UPDATE : SignalType.DELETE;
        if (orderPrice == null) {
            // For a pure deletion, the deleted price becomes the signal price and no previous
            // price remains.
            orderPrice = prevPrice;
            prevPrice = null;
        }
        if ((reducedAction != null || increasedAction != null) && orderPrice != null) {
            List<MarketSignal> signals = new ArrayList<>();
            // Without an increase, a reduction with no trades keeps its own side. A traded
            // reduction is credited to the opposite, aggressing side.
            BuySell action = increasedAction != null ? increasedAction : totalFills == 0 ? reducedAction : reducedAction.getOpposite();
            // totalFills fills the constructor's wiped slot, which also serves as filled. So 5
            // traded against a 5 reduction at 100 gives a NEW signal of 5 that is fully wiped and
            // filled at construction.
            signals.add(new MarketSignal(timestamp, tradable, signalType, action
                , orderAmount > 0 ? orderAmount : deletedAmount
                , orderPrice, prevPrice, totalFills, tradable.getMid()
                , tradable.getLastDealPrice()));

            // The second leg reuses the signal type and totalFills of the first leg but takes the
            // opposite action.
            if (isTwoSidedQuote) signals.add(new MarketSignal(timestamp, tradable, signalType, action.getOpposite(),
                otherOutstandingAmount, otherPrice, otherPrevPrice, totalFills, tradable.getMid(), tradable.getLastDealPrice()));
            return signals;
        }
        return null;
    }


    public static float getAmountMultiplier(Tradable tradable) {
        // This needs a TABaseAsset base asset; a null one throws in the switch. As an example of
        // the scaling, 8 ESX contracts weigh the same as 1 DAX contract, and 6 CAC contracts weigh
        // the same.
        switch ((TABaseAsset) Tradable.getBaseAssetByTradable(tradable)) {
            case DAX:
                return 1f;
            case ESX:
                return 0.125f;
            case CAC:
                return 1f / 6f;
        }

        return 1f;
    }

    //---------------------------------------------------------------------------
    // To-String Methods
    //---------------------------------------------------------------------------
    @Override
    public String toString() {
        // signalType must be non-null here, and the strength is shown to three decimals.
        return "Time=" + getTimestampStr() +
            " \t TimeMillis=" + getTime() +
            " \t FullFillTimeMillis=" + getFullFillTime() +
            " \t SignalType=" + getSignalType().name() +
            " \t SizeGroup=" + sizeGroup +
            " \t Layer=" + layer +
            " \t Action=" + action +
            " \t Amount=" + amount +
            " \t Wiped=" + wiped +
            " \t Filled=" + filled +
            (prevPrice == null ? "" : " \t PrevPrice=" + prevPrice) +
            " \t Price=" + price +
            " \t Mid=" + mid +
            " \t Last=" + last +
            " \t Strength=" + String.format("%.3f", getStrength());
    }

    public String toCSVString() {
        // Writes the placing layer, the type's ordinal and the action's getMult rather than the
        // current layer or names. action and signalType must be non-null, and the strength has one
        // decimal.
        return getTimestampStr() + CSV_DELIM +
            getTime() + CSV_DELIM +
            getFullFillTime() + CSV_DELIM +
            getSignalType().name() + CSV_DELIM +
            getSignalType().ordinal() + CSV_DELIM +
            placingLayer + CSV_DELIM +
            action.getMult() + CSV_DELIM +
            amount + CSV_DELIM +
            wiped + CSV_DELIM +
            filled + CSV_DELIM +
            price + CSV_DELIM +
            mid + CSV_DELIM +
            last + CSV_DELIM +
            getStrengthStr();
    }

}
