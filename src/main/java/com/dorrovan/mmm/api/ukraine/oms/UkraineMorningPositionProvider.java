/*
 * Builds position snapshots from UkraineOMS for the morning and for the current moment. Both
 * methods copy one amount per entry from the OMS position map, keyed by Tradable, and from the
 * unknown-position map, keyed by the unresolved instrument name, which is wrapped in an
 * UnrecognizedTradable.
 */
package com.dorrovan.mmm.api.ukraine.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.positions.MorningPositionResult;

import java.util.HashMap;
import java.util.Map;

public class UkraineMorningPositionProvider {

    /**
     * Uses each entry's morningAmount and fills new maps at call time, so later changes in the OMS
     * do not show up in the result.
     */
    public static MorningPositionResult getMorningPosition(UkraineOMS oms) throws Exception {
        Map<Tradable, Integer> tradablesAmounts = new HashMap<Tradable, Integer>();
        Map<MorningPositionResult.UnrecognizedTradable, Integer> unrecognizedTradables = new HashMap<MorningPositionResult.UnrecognizedTradable, Integer>();

        for (Tradable tradable : oms.getPositionMap().keySet()) {
            tradablesAmounts.put(tradable, oms.getPositionMap().get(tradable).morningAmount);
        }

        for (String tradable : oms.getUnknownPositionMap().keySet()) {
            // The raw name becomes the key so that positions the markets manager could not resolve
            // are still reported.
            MorningPositionResult.UnrecognizedTradable unrecognizedTradable = new MorningPositionResult.UnrecognizedTradable(tradable);
            unrecognizedTradables.put(unrecognizedTradable, oms.getUnknownPositionMap().get(tradable).morningAmount);
        }

        return new MorningPositionResult(tradablesAmounts, unrecognizedTradables);
    }

    /**
     * Same walk as getMorningPosition, but it takes currentAmount and declares no checked
     * exception.
     */
    public static MorningPositionResult getCurrentPosition(UkraineOMS oms) {
        Map<Tradable, Integer> tradablesAmounts = new HashMap<Tradable, Integer>();
        Map<MorningPositionResult.UnrecognizedTradable, Integer> unrecognizedTradables = new HashMap<MorningPositionResult.UnrecognizedTradable, Integer>();

        for (Tradable tradable : oms.getPositionMap().keySet()) {
            tradablesAmounts.put(tradable, oms.getPositionMap().get(tradable).currentAmount);
        }

        for (String tradable : oms.getUnknownPositionMap().keySet()) {
            MorningPositionResult.UnrecognizedTradable unrecognizedTradable = new MorningPositionResult.UnrecognizedTradable(tradable);
            unrecognizedTradables.put(unrecognizedTradable, oms.getUnknownPositionMap().get(tradable).currentAmount);
        }

        return new MorningPositionResult(tradablesAmounts, unrecognizedTradables);
    }

}
