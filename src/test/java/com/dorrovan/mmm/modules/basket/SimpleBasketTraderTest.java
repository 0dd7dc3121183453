package com.dorrovan.mmm.modules.basket;

import com.dalrolio.capital.model.entity.Index;
import com.dorrovan.mmm.utils.GlobalProperties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SimpleBasketTraderTest {

    @Test(timeout = 10000)
    public void lastPriceIsZeroWhileAStockOfTheIndexIsNotLoaded() {
        // no base asset names to look up, so loading the class needs no settings database
        GlobalProperties.getInstance().setProperty("useBasketAsSyntheticByBaseAsset", "");
        Index index = new Index();
        index.setWeight("1", 1f);

        assertEquals(0f, SimpleBasketTrader.getLastPrice(index, null), 0f);
    }
}
