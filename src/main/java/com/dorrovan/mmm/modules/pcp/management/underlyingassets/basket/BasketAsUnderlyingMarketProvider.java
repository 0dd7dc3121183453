/*
 * Presents a basket trader as a market provider. Its value is the basket's last trade price scaled
 * down by the base asset's futures money multiplier. The spot equals that value, and the step
 * comes from the base asset's step settings. No state is cached, so every getter reads the trader
 * afresh.
 */
package com.dorrovan.mmm.modules.pcp.management.underlyingassets.basket;

import com.dalrolio.capital.model.entity.AbstractMarketProvider;
import com.dalrolio.capital.model.entity.BaseAssetStepSettings;
import com.dalrolio.capital.model.entity.MarketType;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.modules.pcp.management.api.AssetMarketProvider;

/**
 * this is a market provider wrapper, that represents the basket by its price in the last trade.
 *
 */
public class BasketAsUnderlyingMarketProvider extends AbstractMarketProvider implements AssetMarketProvider {

    private SimpleBasketTrader basketTrader;

    public BasketAsUnderlyingMarketProvider(SimpleBasketTrader _basketTrader) {
        basketTrader = _basketTrader;
    }

    /**
     * For example, a last price of 5000 with a multiplier of 100 gives 50.
     */
    public float getMarketValue() {
        // should be the last price
        return basketTrader.getLastPrice() / basketTrader.getBaseAsset().getFuturesMoneyMultiplier();
    }

    public float getSpot() {
        return getMarketValue();
    }

    public float getMarketStep(float market) {
        return BaseAssetStepSettings.getBaseAssetStep(basketTrader.getBaseAsset());
    }

    /**
     * There is nothing to recalculate because getMarketValue computes the value on every call.
     */
    public void recalcMarket() {
    }

    public String getName() {
        return "Basket" + basketTrader.getBaseAsset().getName();
    }

    public MarketType getMarketType() {
        return MarketType.Basket;
    }
}
