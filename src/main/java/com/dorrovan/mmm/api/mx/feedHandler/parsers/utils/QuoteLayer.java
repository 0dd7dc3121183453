/*
 * Holds one quote level: bid and ask prices, their amounts and their order counts. Only the prices
 * can change after construction. The five-argument constructor leaves both order counts at 0, and
 * a negative level marks the layer as implied.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.utils;

public class QuoteLayer {
    private int level;
    private int bidAmount;
    private int askAmount;
    private float bid;
    private float ask;
    private int bidOrders;
    private int askOrders;

    /**
     * Delegates prices and amounts to the five-argument constructor, then sets the order counts.
     */
    public QuoteLayer(int level, float bid, int bidAmount, int bidOrders, float ask, int askAmount, int askOrders){
        this(level, bid, bidAmount, ask, askAmount);
        this.bidOrders = bidOrders;
        this.askOrders = askOrders;
    }

    public QuoteLayer(int level, float bid, int bidAmount, float ask, int askAmount) {
        this.level = level;
        this.bid = bid;
        this.bidAmount = bidAmount;
        this.ask = ask;
        this.askAmount = askAmount;
    }

    public int getLevel(){
        return level;
    }

    public int getBidAmount(){
        return bidAmount;
    }

    public int getAskAmount(){
        return askAmount;
    }

    public void setBid(float bid){
        this.bid = bid;
    }

    public float getBid(){
        return bid;
    }

    public void setAsk(float ask){
        this.ask = ask;
    }

    public float getAsk(){
        return ask;
    }

    public int getBidOrders(){
        return bidOrders;
    }

    public int getAskOrders(){
        return askOrders;
    }

    /**
     * Only a negative level counts as implied; level 0 does not.
     */
    public boolean isImplied(){
        return level<0;
    }

    @Override
    public String toString() {
        return "QuoteLayer{" +
                "level=" + level +
                ", bidOrders=" + bidOrders +
                ", bidAmount=" + bidAmount +
                ", bid=" + bid +
                ", ask=" + ask +
                ", askAmount=" + askAmount +
                ", askOrders=" + askOrders +
                '}';
    }
}
