/*
 * Describes one trade on a tradable. The constructor fixes the trade number, price, time, turnover
 * and jumbo values, and sets the amount. The amount can be changed later through setAmount. The
 * public side, type, marker, assimilated flag, bsValue and opposite amount start empty or zero,
 * and any caller can set them. toString and getTimeStr format a ticker for display, and
 * getChangeType passes the whole ticker to ChangeType.getTradeType.
 */
package com.dorrovan.mmm.model;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.bookChange.ChangeType;

public class Ticker {
    private final int tradeNumber;
    private final Tradable tradable;
    private final float price;
    /**
     * The only constructor-set field that is not final; setAmount can change it after the ticker
     * is built.
     */
    private int amount;
    private final long timeInMillis;
    private final int turnover;
    private final int jumbo;

    /**
     * These public fields start null, false or zero and are not set by either constructor.
     */
    public BuySell aggSide = null;
    public TickerType type = null;
    public TickerMarker marker = null;

    public boolean assimilated = false;
    public float bsValue = 0f;

    public int oppositeAmount = 0;

    public Ticker(int tradeNumber, Tradable tradable, float price, int amount,
            long timeInMillis) {
       // Turnover and jumbo default to 0 when not given.
       this(tradeNumber, tradable, price, amount, timeInMillis, 0, 0);
    }

    public Ticker(int tradeNumber, Tradable tradable, float price, int amount,
            long timeInMillis, int turnover, int jumbo) {
        this.tradeNumber = tradeNumber;
        this.tradable = tradable;
        this.price = price;
        this.amount = amount;
        this.timeInMillis = timeInMillis;
        this.turnover = turnover;
        this.jumbo = jumbo;
    }

    public int getTradeNumber() {
        return tradeNumber;
    }

    public String getTradableId() {
        return tradable.getId();
    }

    public Tradable getTradable() {
        return tradable;
    }

    public float getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getTurnover() {
        return turnover;
    }

    public int getJumbo() {
        return jumbo;
    }

    public float getBsValue() {
        return bsValue;
    }

    public int getOppositeAmount() {
        return oppositeAmount;
    }

    @Override
    public String toString() {
        // Without a tradable the ticker prints as an empty string. getTradableId and
        // getTradableNameForDisplay do not make this check.
        if (tradable == null) {
            return "";
        }
        return "Ticker " + (marker == null ? "" : marker + " ") + tradable.getExchange() + " :: "
                + tradable.getNameForDisplay() + ": " + amount + " @ " + price + ", aggression: "
                + aggSide + " / " + timeInMillis;
    }

    public String getTimeStr() {
        // The pattern holds only time-of-day fields, so a time prints like 14:03:07.250 with no
        // date.
        return DateUtils.getTimeDate(timeInMillis, "HH:mm:ss.SSS");
    }

    public String getTradableNameForDisplay() {
        return tradable.getNameForDisplay();
    }

    public ChangeType getChangeType() {
        // The result depends on ChangeType.getTradeType, which receives this whole ticker.
        return ChangeType.getTradeType(this);
    }
}
