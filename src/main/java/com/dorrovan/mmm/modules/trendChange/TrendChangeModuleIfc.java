/*
 * Declares a trend-change module's name, saveSettings, get/set pairs for buy and sell bid
 * percentages and price differences, and an int minQAll.
 */
package com.dorrovan.mmm.modules.trendChange;

public interface TrendChangeModuleIfc {
    void saveSettings();

    String getName();

    float getBidPercentageSell();

    void setBidPercentageSell(float bidPercentageSell);

    float getBidPercentageBuy();

    void setBidPercentageBuy(float bidPercentageBuy);

    float getPriceDiffBuy();

    void setPriceDiffBuy(float priceDiffBuy);

    float getPriceDiffSell();

    void setPriceDiffSell(float priceDiffSell);

    int getMinQAll();

    void setMinQAll(int minQAll);

}
