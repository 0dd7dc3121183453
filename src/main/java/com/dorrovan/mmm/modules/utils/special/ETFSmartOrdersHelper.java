package com.dorrovan.mmm.modules.utils.special;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;

/**
 * Chooses an ETF order by the amount on the action's side compared to the standard amount:
 * up to a third - opposite action price;
 * up to two thirds - mid order at the opposite action price, without iceberg;
 * above that - same action price.
 */
public class ETFSmartOrdersHelper {

    public static ETFSmartOrder getSmartOrder(Tradable tradable, BuySell action, int standardAmount) {
        ETFSmartOrder smartOrder = new ETFSmartOrder();
        int amountByAction = tradable.getAmountByAction(action);
        // Integer division: with standardAmount 100, an amount up to 33 gives Opposite and up to
        // 66 gives Mid (100*2/3 = 66). A standardAmount under 3 makes the first limit 0.
        if(amountByAction <= standardAmount/3){
            smartOrder.orderPrice = action.tw.getOppositeActionQuotes(tradable).getNullablePrice();
            smartOrder.type = SmartOrderType.Opposite;
        } else if(amountByAction <= standardAmount*2/3){
            smartOrder.orderPrice = action.tw.getOppositeActionQuotes(tradable).getNullablePrice();
            // Mid orders turn off iceberg by setting its amount to 0. Other types keep the default
            // of 100.
            smartOrder.icebergAmount = 0;
            smartOrder.midOrder = true;
            smartOrder.type = SmartOrderType.Mid;
        } else{
            smartOrder.orderPrice = action.tw.getSameActionQuotes(tradable).getNullablePrice();
            smartOrder.type = SmartOrderType.SameAction;
        }

        return smartOrder;
    }

    public static class ETFSmartOrder{
        public Float orderPrice;
        public boolean midOrder = false;
        /**
         * Default iceberg amount. Only the Mid branch changes it.
         */
        public int icebergAmount = 100;
        public SmartOrderType type;

        @Override
        public String toString() {
            // Throws if type is null, which happens only when getSmartOrder did not build the
            // order.
            return "ETFSmartOrder{" +
                    "orderPrice=" + orderPrice +
                    ", midOrder=" + midOrder +
                    ", icebergAmount=" + icebergAmount +
                    ", type=" + type.name() +
                    '}';
        }
    }

    public enum SmartOrderType{
        SameAction,
        Mid,
        Opposite
    }
}
