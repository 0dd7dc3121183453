/*
 * Models one quote with a buy side and a sell side on a single tradable and account, serving both
 * as quoting-event input and as an order. Each side's price, amount and fill amount live in a
 * QuoteSide. The flat buy and sell getters and setters simply forward to the two final QuoteSide
 * objects. fillFromSelectively copies an earlier quote's id, status and per-side price, amount and
 * fill into this one while leaving every other field as it is. The public fields carry
 * replacement, cover, rejection and latency-tracking data that callers set and read directly.
 */
package com.dorrovan.mmm.orders.twosided;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.IOrder;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.latency.QuoteLatencyTracker;
import com.dorrovan.mmm.quoting.CoverInformation;
import com.dorrovan.mmm.quoting.QuotingEventInput;

public class TwoSidedQuote implements QuotingEventInput, IOrder {
    private String quoteId;
    private String userReference;
    private Tradable tradable;
    private Account account;
    /**
     * A new quote starts in Sent status and not pending, until a caller changes either.
     */
    private OrderStatus status = OrderStatus.Sent;
    private boolean isPending = false;

    /**
     * Created once per quote and never replaced. getBuySide, getSellSide and getSide return these
     * same objects, so writes through them alter this quote.
     */
    private final QuoteSide buySide = new QuoteSide(BuySell.buy);
    private final QuoteSide sellSide = new QuoteSide(BuySell.sell);

    private String portfolio;
    public TwoSidedQuote quoteToReplace = null;
    public CoverInformation coverInformation;
    public boolean shouldRejectQuote = false;
    public String rejectQuoteMessage = null;
    public QuoteLatencyTracker buyTracker = null;
    public QuoteLatencyTracker sellTracker = null;


    /**
     * Fill amounts start at zero and portfolio stays null until setPortfolio is called.
     */
    public TwoSidedQuote(String quoteId, String userReference, Tradable tradable, Account account,
                         float buyPrice, int buyAmount,
                         float sellPrice, int sellAmount) {
        this.quoteId = quoteId;
        this.userReference = userReference;
        this.tradable = tradable;
        this.account = account;
        this.buySide.price = buyPrice;
        this.buySide.amount = buyAmount;
        this.sellSide.price = sellPrice;
        this.sellSide.amount = sellAmount;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public String getUserReference() {
        return userReference;
    }

    public void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    @Override
    public Tradable getTradable() {
        return tradable;
    }

    public void setTradable(Tradable tradable) {
        this.tradable = tradable;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public float getBuyPrice() {
        return buySide.price;
    }

    public void setBuyPrice(float buyPrice) {
        this.buySide.price = buyPrice;
    }

    public int getBuyAmount() {
        return buySide.amount;
    }

    public void setBuyAmount(int buyAmount) {
        this.buySide.amount = buyAmount;
    }

    public float getSellPrice() {
        return sellSide.price;
    }

    public void setSellPrice(float sellPrice) {
        this.sellSide.price = sellPrice;
    }

    public int getSellAmount() {
        return sellSide.amount;
    }

    public void setSellAmount(int sellAmount) {
        this.sellSide.amount = sellAmount;
    }

    @Override
    public String getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    public int getBuyFillAmount() {
        return buySide.fillAmount;
    }

    public void setBuyFillAmount(int buyFillAmount) {
        this.buySide.fillAmount = buyFillAmount;
    }

    public int getSellFillAmount() {
        return sellSide.fillAmount;
    }

    public void setSellFillAmount(int sellFillAmount) {
        this.sellSide.fillAmount = sellFillAmount;
    }

    public QuoteSide getBuySide() {
        return buySide;
    }

    public QuoteSide getSellSide() {
        return sellSide;
    }

    /**
     * Any BuySell value whose isBuy() is false maps to the sell side.
     */
    public QuoteSide getSide(BuySell side) {
        return side.isBuy() ? buySide : sellSide;
    }

    /**
     * Mutable state of one side of a quote; only the side itself is fixed at construction.
     */
    public static class QuoteSide {
        public final BuySell side;
        public float price;
        public int amount;
        public int fillAmount;
        /**
         * Both start at zero. Neither fillFromSelectively nor toString reads or writes them.
         */
        public int amountBeforeDeletion = 0;
        public int origOSPAmountContribution = 0;


        public QuoteSide(BuySell side) {
            this.side = side;
        }
        /**
         * Copies only price, amount and fillAmount, leaving side, amountBeforeDeletion and
         * origOSPAmountContribution untouched. For example, a side holding price 10, amount 5 and
         * amountBeforeDeletion 3 that is given price 11, amount 7 and fillAmount 2 ends with 11,
         * 7, 2 and amountBeforeDeletion still 3.
         */
        public void fillFromSelectively(QuoteSide newSide) {
            price = newSide.price;
            amount = newSide.amount;
            fillAmount = newSide.fillAmount;
        }

        @Override
        public String toString() {
            return "{" + side +
                    ":: price=" + price +
                    ", amount=" + amount +
                    ", fillAmount=" + fillAmount +
                    '}';
        }
    }

    /**
     * Buy copies into buy and sell into sell. userReference, tradable, account, portfolio, the
     * pending flag and every public field keep their current values.
     */
    public void fillFromSelectively(TwoSidedQuote quoteInThePast) {
        this.quoteId = quoteInThePast.quoteId;
        this.status = quoteInThePast.status;
        buySide.fillFromSelectively(quoteInThePast.buySide);
        sellSide.fillFromSelectively(quoteInThePast.sellSide);
    }

    /**
     * Fill amounts are ignored. Buy 0 and sell 5 is not empty, and a negative amount also counts
     * as non-empty.
     */
    public boolean isEmpty() {
        return getBuyAmount() == 0 && getSellAmount() == 0;
    }

    /**
     * Dereferences tradable and account, so either being null throws NullPointerException.
     */
    @Override
    public String toString() {
        return "TwoSidedQuote{" +
               "quoteId='" + quoteId + '\'' +
               ", userRef='" + userReference + '\'' +
               ", tradable=" + tradable.getNameForDisplay() +
               ", account=" + account.getAccountNumber() +
               ", status=" + status +
               ", " + buySide.toString() +
               ", " + sellSide.toString() +
               '}';
    }
}
