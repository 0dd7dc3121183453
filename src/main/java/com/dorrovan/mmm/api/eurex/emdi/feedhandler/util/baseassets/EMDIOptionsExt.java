/*
 * Keeps an options product id and number, plus weekly products keyed by prefix and week id. The
 * two lookups map between product numbers and OptionPeriodType by scanning that map.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets;

import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.HashMap;
import java.util.Map;

public class EMDIOptionsExt {

    public final String productId;
    public int productNum = -1;
    public Map<String, EMDIWeeklyProduct> weeklyProducts = new HashMap<>();

    public EMDIOptionsExt(String productId) {
        this.productId = productId;
    }

    public EMDIOptionsExt(String productId, Integer[] weekIds) {
        this(productId, productId, weekIds);
    }

    public EMDIOptionsExt(String productId, String weeklyProductId, Integer[] weekIds) {
        this.productId = productId;
        for (int i = 0; i < weekIds.length; i++) {
            // The period type comes from the array position, not from the week id: {1,2,4,5} gives
            // indices 1 to 4. A repeated week id overwrites the earlier key.
            weeklyProducts.put(weeklyProductId + weekIds[i], new EMDIWeeklyProduct(OptionPeriodType.getByIndex(i + 1)));
        }
    }

    /**
     * Returns null when no weekly product matches, and that includes a match on the main
     * productNum.
     */
    public OptionPeriodType getPeriodTypeByProductNum(int productNum) {
        for (EMDIWeeklyProduct emdiWeeklyProduct : weeklyProducts.values()) {
            if (emdiWeeklyProduct.weeklyProductNum == productNum) {
                return emdiWeeklyProduct.periodType;
            }
        }
        return null;
    }

    /**
     * Non-weekly types, and weekly types with no match, get productNum, which is -1 if it was
     * never set.
     */
    public int getProductNumByPeriodType(OptionPeriodType periodType) {
        if (periodType.isWeekly()) {
            for (EMDIWeeklyProduct emdiWeeklyProduct : weeklyProducts.values()) {
                if (emdiWeeklyProduct.periodType.equals(periodType)) {
                    return emdiWeeklyProduct.weeklyProductNum;
                }
            }
        }
        return productNum;
    }

    public static class EMDIWeeklyProduct {

        /**
         * Starts at 0, not -1.
         */
        public int weeklyProductNum;
        public OptionPeriodType periodType;

        public EMDIWeeklyProduct(OptionPeriodType periodType) {
            this.periodType = periodType;
        }
    }
}
