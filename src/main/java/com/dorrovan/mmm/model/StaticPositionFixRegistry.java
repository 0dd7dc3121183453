/*
 * Builds an immutable map from stock id to a fixed position amount once, at class load, from
 * GlobalProperties, and fills it only when fixStockPosition is on. getPositionFix looks up an id
 * and answers 0 when no fix is set.
 */
package com.dorrovan.mmm.model;

import com.google.common.collect.ImmutableMap;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Map;

import org.apache.log4j.Logger;

public class StaticPositionFixRegistry {

    private static final Logger log = Logger.getLogger(StaticPositionFixRegistry.class);
    private static final boolean fixStockPosition = GlobalProperties.getInstance().fixStockPosition();
    private static final Map<String, Integer> fixPositionsMap;

    static {
        final ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();
        if (fixStockPosition) {
            String[] stockIds = GlobalProperties.getInstance().getFixStockPositionIds();
            int[] stockAmounts = GlobalProperties.getInstance().getFixStockPositionAmounts();
            try {
                // Ids and amounts are paired by index and the loop stops at the shorter array, so
                // three ids with two amounts leave the third id without a fix.
                for (int i = 0; i < stockIds.length && i < stockAmounts.length; i++) {
                    builder.put(stockIds[i], stockAmounts[i]);
                }
            } catch (Exception ex) {
                log.error(ex, ex);
            }
        }
        fixPositionsMap = builder.build();
    }

    public static int getPositionFix(String id) {
        final Integer fix = fixPositionsMap.get(id);
        return fix != null ? fix : 0;
    }
}
