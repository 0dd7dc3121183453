/*
 * Models the side of an order, holding per side the wire characters, a rounding direction, a sign
 * multiplier and a TradableWrapper that reads the matching side of a Tradable's quotes. Callers
 * use the sign in mult to compare prices the same way for both sides, and use tw to get same-side
 * or opposite-side prices, amounts and quotes without branching on buy or sell. getFromChar and
 * getFromByte turn incoming codes back into a constant; the byte map behind getFromByte is filled
 * in the static block after both constants exist.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public enum BuySell implements BarakModel {

    buy('B', '2', true,
            "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd",
            RoundingMode.DOWN, 1, TradableWrapper.buyWrapper),


    sell('S', '1', false, "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd", RoundingMode.UP, -1, TradableWrapper.sellWrapper);

    /**
     * isSell is always the negation of isBuy, and bidAskStr follows isBuy, so the isBuy argument
     * fixes all three.
     */
    BuySell(char c, char koreaChar, boolean isBuy, String hebName, RoundingMode roundingMode, int mult, TradableWrapper tw) {

        this.aChar = c;

        // Narrows the char to a byte, 'B' giving 66 and 'S' giving 83; these are the keys of
        // byteToBuySellMap.
        this.aByte = (byte) aChar;

        this.koreaChar = koreaChar;

        this.isBuy = isBuy;

        this.isSell = !isBuy;

        this.roundingMode = roundingMode;

        this.mult = mult;

        this.tw = tw;

        this.hebName = hebName;

        this.bidAskStr = isBuy ? "Bid" : "Ask";
    }

    private final char aChar;

    private final byte aByte;

    private final char koreaChar;

    private final boolean isBuy;

    private final boolean isSell;

    private final RoundingMode roundingMode;

    private final int mult;

    public final TradableWrapper tw;

    public final String bidAskStr;

    @Display(value = "\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd / \u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd")
    private String hebName;

    public char getChar() {

        return aChar;
    }

    public byte getByte() {

        return aByte;
    }

    public char getKoreaChar() {

        return koreaChar;
    }

    public static BuySell getFromChar(char c) {

        // Only 'B' maps to buy; any other char, including an unknown one, gives sell.
        return c == 'B' ? buy : sell;
    }

    public boolean isWorse(float referencePrice, Float price) {

        return isWorse(referencePrice, price, false);
    }

    private static final float EPS = 1e-10f;

    public boolean isWorse(float referencePrice, Float price, boolean orEqual) {

        // A null price always counts as worse. Otherwise mult flips the sign for sell: buy with
        // reference 100 and price 99.5 gives 0.5 > EPS, so true; sell with reference 100 and price
        // 100.5 gives -0.5 * -1 = 0.5, also true. With orEqual set, an exact float match counts
        // too.
        return price == null || (referencePrice - price) * getMult() > EPS
                || (orEqual && referencePrice == price);
    }

    private static final Map<Byte, BuySell> byteToBuySellMap;

    static {
        // Runs after both constants are built, so buy and sell are already non-null here.
        byteToBuySellMap = new HashMap<Byte, BuySell>();

        byteToBuySellMap.put(buy.getByte(), buy);
        byteToBuySellMap.put(sell.getByte(), sell);
    }

    public static BuySell getFromByte(byte b) {

        // Any byte other than 66 or 83 gives null.
        return byteToBuySellMap.get(b);
    }

    public boolean isBuy() {

        return isBuy;
    }

    public boolean isSell() {
        return isSell;
    }

    public BuySell getOpposite() {

        // Delegates to the wrapper, which names the other constant.
        return tw.getOpposite();
    }

    /**
     * Each implementation pairs one side with a Tradable: same-action methods read this order's
     * side and opposite-action methods read the other side, so buy's same side is the bids and
     * sell's is the asks.
     */
    public interface TradableWrapper {

        static final TradableWrapper buyWrapper = new BuyTradableWrapper();

        static final TradableWrapper sellWrapper = new SellTradableWrapper();

        abstract BuySell getOpposite();

        abstract Quotes getSameActionQuotes(Tradable tradable);

        abstract Quotes getOppositeActionQuotes(Tradable tradable);

        abstract boolean hasOppositeQuote(Tradable tradable);

        abstract Float getSamePriceWithImplied(Tradable tradable);

        abstract Float getOppositePriceWithImplied(Tradable tradable);

        abstract Integer getSameAmountWithImplied(Tradable tradable);

        abstract Integer getOppositeAmountWithImplied(Tradable tradable);

        abstract float getWorsePrice();


        public static class BuyTradableWrapper implements TradableWrapper {

            public BuySell getOpposite() {
                // Looks up BuySell.sell only when called, so creating this wrapper while BuySell
                // is still initializing does not depend on sell existing yet.
                return BuySell.sell;
            }

            public Quotes getSameActionQuotes(Tradable tradable) {
                return tradable.getBids();
            }

            public Quotes getOppositeActionQuotes(Tradable tradable) {
                return tradable.getAsks();
            }

            public boolean hasOppositeQuote(Tradable tradable) {
                return tradable.hasAsk();
            }

            public Float getSamePriceWithImplied(Tradable tradable) {
                return tradable.getBidWithImplied();
            }

            public Float getOppositePriceWithImplied(Tradable tradable) {
                return tradable.getAskWithImplied();
            }

            public Integer getSameAmountWithImplied(Tradable tradable) {
                return tradable.getBidAmountWithImplied();
            }

            public Integer getOppositeAmountWithImplied(Tradable tradable) {
                return tradable.getAskAmountWithImplied();
            }

            @Override
            public float getWorsePrice() {
                return 1e7f;
            }
        }

        public static class SellTradableWrapper implements TradableWrapper {

            public BuySell getOpposite() {
                return BuySell.buy;
            }

            public Quotes getSameActionQuotes(Tradable tradable) {
                return tradable.getAsks();
            }

            public Quotes getOppositeActionQuotes(Tradable tradable) {
                return tradable.getBids();
            }

            public boolean hasOppositeQuote(Tradable tradable) {
                return tradable.hasBid();
            }

            public Float getSamePriceWithImplied(Tradable tradable) {
                return tradable.getAskWithImplied();
            }

            public Float getOppositePriceWithImplied(Tradable tradable) {
                return tradable.getBidWithImplied();
            }

            public Integer getSameAmountWithImplied(Tradable tradable) {
                return tradable.getAskAmountWithImplied();
            }

            public Integer getOppositeAmountWithImplied(Tradable tradable) {
                return tradable.getBidAmountWithImplied();
            }

            @Override
            public float getWorsePrice() {
                // Sell's worse price is 0, against 1e7 for buy.
                return 0;
            }
        }

    }

    @Override
    public String toString() {

        return isBuy() ? "Buying" : "Selling";
    }

    public BidAsk getBidAsk() {
        return isBuy() ? BidAsk.bid : BidAsk.ask;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public String getHebName() {
        return hebName;
    }

    /**
     * Enum constants are shared singletons, so this changes the name seen by every user of the
     * constant.
     */
    public void setHebName(String hebName) {
        this.hebName = hebName;
    }

    public int getMult() {
        return mult;
    }

}
