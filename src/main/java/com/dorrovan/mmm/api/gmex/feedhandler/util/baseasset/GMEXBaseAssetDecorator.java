/*
 * Translates feed identifier strings of the form GDI-IRSIA-<currency>-<n>Y into the matching
 * TABaseAsset constants through one shared lookup table. The table is a static HashMap filled once
 * by the static initializer when the class is initialized, so every read of gmexMapping sees the
 * full set of entries: EUR, USD, GBP and JPY, each with n running from 1 to 30. The class has no
 * methods; callers read the map directly with get or containsKey. Each key is the constant's name
 * with hyphens in place of underscores, but nothing in the code derives one spelling from the
 * other; every pair is written out as its own put.
 */
package com.dorrovan.mmm.api.gmex.feedhandler.util.baseasset;

import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects of this class carry no state of their own; all behaviour lives in the static map, so the
 * class is only ever used through GMEXBaseAssetDecorator.gmexMapping.
 */
public class GMEXBaseAssetDecorator {
	
    /**
     * Lookups must match a key exactly, including case and the lack of leading zeros. For example,
     * get("GDI-IRSIA-EUR-5Y") returns TABaseAsset.GDI_IRSIA_EUR_5Y. But "GDI-IRSIA-EUR-05Y",
     * "gdi-irsia-eur-5y", a currency other than the four below, or a number above 30 all return
     * null. The field is public, static and not final, so any class can reassign it or call put
     * and remove on it, and such changes are seen by every other reader of the map.
     */
    public static Map<String,TABaseAsset> gmexMapping = new HashMap<String,TABaseAsset>();
    static {
    	// EUR entries for n = 1 through 30. Key n maps to the constant ending in _nY, so
    	// "GDI-IRSIA-EUR-10Y" yields GDI_IRSIA_EUR_10Y.
    	gmexMapping.put("GDI-IRSIA-EUR-1Y", TABaseAsset.GDI_IRSIA_EUR_1Y);
    	gmexMapping.put("GDI-IRSIA-EUR-2Y", TABaseAsset.GDI_IRSIA_EUR_2Y);
    	gmexMapping.put("GDI-IRSIA-EUR-3Y", TABaseAsset.GDI_IRSIA_EUR_3Y);
    	gmexMapping.put("GDI-IRSIA-EUR-4Y", TABaseAsset.GDI_IRSIA_EUR_4Y);
        gmexMapping.put("GDI-IRSIA-EUR-5Y", TABaseAsset.GDI_IRSIA_EUR_5Y);
        gmexMapping.put("GDI-IRSIA-EUR-6Y", TABaseAsset.GDI_IRSIA_EUR_6Y);
        gmexMapping.put("GDI-IRSIA-EUR-7Y", TABaseAsset.GDI_IRSIA_EUR_7Y);
        gmexMapping.put("GDI-IRSIA-EUR-8Y", TABaseAsset.GDI_IRSIA_EUR_8Y);
        gmexMapping.put("GDI-IRSIA-EUR-9Y", TABaseAsset.GDI_IRSIA_EUR_9Y);
        gmexMapping.put("GDI-IRSIA-EUR-10Y", TABaseAsset.GDI_IRSIA_EUR_10Y);
        gmexMapping.put("GDI-IRSIA-EUR-11Y", TABaseAsset.GDI_IRSIA_EUR_11Y);
        gmexMapping.put("GDI-IRSIA-EUR-12Y", TABaseAsset.GDI_IRSIA_EUR_12Y);
        gmexMapping.put("GDI-IRSIA-EUR-13Y", TABaseAsset.GDI_IRSIA_EUR_13Y);
        gmexMapping.put("GDI-IRSIA-EUR-14Y", TABaseAsset.GDI_IRSIA_EUR_14Y);
        gmexMapping.put("GDI-IRSIA-EUR-15Y", TABaseAsset.GDI_IRSIA_EUR_15Y);
        gmexMapping.put("GDI-IRSIA-EUR-16Y", TABaseAsset.GDI_IRSIA_EUR_16Y);
        gmexMapping.put("GDI-IRSIA-EUR-17Y", TABaseAsset.GDI_IRSIA_EUR_17Y);
        gmexMapping.put("GDI-IRSIA-EUR-18Y", TABaseAsset.GDI_IRSIA_EUR_18Y);
        gmexMapping.put("GDI-IRSIA-EUR-19Y", TABaseAsset.GDI_IRSIA_EUR_19Y);
        gmexMapping.put("GDI-IRSIA-EUR-20Y", TABaseAsset.GDI_IRSIA_EUR_20Y);
        gmexMapping.put("GDI-IRSIA-EUR-21Y", TABaseAsset.GDI_IRSIA_EUR_21Y);
        gmexMapping.put("GDI-IRSIA-EUR-22Y", TABaseAsset.GDI_IRSIA_EUR_22Y);
        gmexMapping.put("GDI-IRSIA-EUR-23Y", TABaseAsset.GDI_IRSIA_EUR_23Y);
        gmexMapping.put("GDI-IRSIA-EUR-24Y", TABaseAsset.GDI_IRSIA_EUR_24Y);
        gmexMapping.put("GDI-IRSIA-EUR-25Y", TABaseAsset.GDI_IRSIA_EUR_25Y);
        gmexMapping.put("GDI-IRSIA-EUR-26Y", TABaseAsset.GDI_IRSIA_EUR_26Y);
        gmexMapping.put("GDI-IRSIA-EUR-27Y", TABaseAsset.GDI_IRSIA_EUR_27Y);
        gmexMapping.put("GDI-IRSIA-EUR-28Y", TABaseAsset.GDI_IRSIA_EUR_28Y);
        gmexMapping.put("GDI-IRSIA-EUR-29Y", TABaseAsset.GDI_IRSIA_EUR_29Y);
        gmexMapping.put("GDI-IRSIA-EUR-30Y", TABaseAsset.GDI_IRSIA_EUR_30Y);
        
        // USD entries follow the same scheme, n = 1 through 30. For example, "GDI-IRSIA-USD-7Y"
        // yields GDI_IRSIA_USD_7Y. A USD key with an EUR constant, or the reverse, would not be
        // caught here and would only show up as a wrong asset at lookup time.
        gmexMapping.put("GDI-IRSIA-USD-1Y", TABaseAsset.GDI_IRSIA_USD_1Y);
    	gmexMapping.put("GDI-IRSIA-USD-2Y", TABaseAsset.GDI_IRSIA_USD_2Y);
    	gmexMapping.put("GDI-IRSIA-USD-3Y", TABaseAsset.GDI_IRSIA_USD_3Y);
    	gmexMapping.put("GDI-IRSIA-USD-4Y", TABaseAsset.GDI_IRSIA_USD_4Y);
        gmexMapping.put("GDI-IRSIA-USD-5Y", TABaseAsset.GDI_IRSIA_USD_5Y);
        gmexMapping.put("GDI-IRSIA-USD-6Y", TABaseAsset.GDI_IRSIA_USD_6Y);
        gmexMapping.put("GDI-IRSIA-USD-7Y", TABaseAsset.GDI_IRSIA_USD_7Y);
        gmexMapping.put("GDI-IRSIA-USD-8Y", TABaseAsset.GDI_IRSIA_USD_8Y);
        gmexMapping.put("GDI-IRSIA-USD-9Y", TABaseAsset.GDI_IRSIA_USD_9Y);
        gmexMapping.put("GDI-IRSIA-USD-10Y", TABaseAsset.GDI_IRSIA_USD_10Y);
        gmexMapping.put("GDI-IRSIA-USD-11Y", TABaseAsset.GDI_IRSIA_USD_11Y);
        gmexMapping.put("GDI-IRSIA-USD-12Y", TABaseAsset.GDI_IRSIA_USD_12Y);
        gmexMapping.put("GDI-IRSIA-USD-13Y", TABaseAsset.GDI_IRSIA_USD_13Y);
        gmexMapping.put("GDI-IRSIA-USD-14Y", TABaseAsset.GDI_IRSIA_USD_14Y);
        gmexMapping.put("GDI-IRSIA-USD-15Y", TABaseAsset.GDI_IRSIA_USD_15Y);
        gmexMapping.put("GDI-IRSIA-USD-16Y", TABaseAsset.GDI_IRSIA_USD_16Y);
        gmexMapping.put("GDI-IRSIA-USD-17Y", TABaseAsset.GDI_IRSIA_USD_17Y);
        gmexMapping.put("GDI-IRSIA-USD-18Y", TABaseAsset.GDI_IRSIA_USD_18Y);
        gmexMapping.put("GDI-IRSIA-USD-19Y", TABaseAsset.GDI_IRSIA_USD_19Y);
        gmexMapping.put("GDI-IRSIA-USD-20Y", TABaseAsset.GDI_IRSIA_USD_20Y);
        gmexMapping.put("GDI-IRSIA-USD-21Y", TABaseAsset.GDI_IRSIA_USD_21Y);
        gmexMapping.put("GDI-IRSIA-USD-22Y", TABaseAsset.GDI_IRSIA_USD_22Y);
        gmexMapping.put("GDI-IRSIA-USD-23Y", TABaseAsset.GDI_IRSIA_USD_23Y);
        gmexMapping.put("GDI-IRSIA-USD-24Y", TABaseAsset.GDI_IRSIA_USD_24Y);
        gmexMapping.put("GDI-IRSIA-USD-25Y", TABaseAsset.GDI_IRSIA_USD_25Y);
        gmexMapping.put("GDI-IRSIA-USD-26Y", TABaseAsset.GDI_IRSIA_USD_26Y);
        gmexMapping.put("GDI-IRSIA-USD-27Y", TABaseAsset.GDI_IRSIA_USD_27Y);
        gmexMapping.put("GDI-IRSIA-USD-28Y", TABaseAsset.GDI_IRSIA_USD_28Y);
        gmexMapping.put("GDI-IRSIA-USD-29Y", TABaseAsset.GDI_IRSIA_USD_29Y);
        gmexMapping.put("GDI-IRSIA-USD-30Y", TABaseAsset.GDI_IRSIA_USD_30Y);
        
        // GBP entries, n = 1 through 30, same key-to-constant pattern: "GDI-IRSIA-GBP-30Y" yields
        // GDI_IRSIA_GBP_30Y.
        gmexMapping.put("GDI-IRSIA-GBP-1Y", TABaseAsset.GDI_IRSIA_GBP_1Y);
    	gmexMapping.put("GDI-IRSIA-GBP-2Y", TABaseAsset.GDI_IRSIA_GBP_2Y);
    	gmexMapping.put("GDI-IRSIA-GBP-3Y", TABaseAsset.GDI_IRSIA_GBP_3Y);
    	gmexMapping.put("GDI-IRSIA-GBP-4Y", TABaseAsset.GDI_IRSIA_GBP_4Y);
        gmexMapping.put("GDI-IRSIA-GBP-5Y", TABaseAsset.GDI_IRSIA_GBP_5Y);
        gmexMapping.put("GDI-IRSIA-GBP-6Y", TABaseAsset.GDI_IRSIA_GBP_6Y);
        gmexMapping.put("GDI-IRSIA-GBP-7Y", TABaseAsset.GDI_IRSIA_GBP_7Y);
        gmexMapping.put("GDI-IRSIA-GBP-8Y", TABaseAsset.GDI_IRSIA_GBP_8Y);
        gmexMapping.put("GDI-IRSIA-GBP-9Y", TABaseAsset.GDI_IRSIA_GBP_9Y);
        gmexMapping.put("GDI-IRSIA-GBP-10Y", TABaseAsset.GDI_IRSIA_GBP_10Y);
        gmexMapping.put("GDI-IRSIA-GBP-11Y", TABaseAsset.GDI_IRSIA_GBP_11Y);
        gmexMapping.put("GDI-IRSIA-GBP-12Y", TABaseAsset.GDI_IRSIA_GBP_12Y);
        gmexMapping.put("GDI-IRSIA-GBP-13Y", TABaseAsset.GDI_IRSIA_GBP_13Y);
        gmexMapping.put("GDI-IRSIA-GBP-14Y", TABaseAsset.GDI_IRSIA_GBP_14Y);
        gmexMapping.put("GDI-IRSIA-GBP-15Y", TABaseAsset.GDI_IRSIA_GBP_15Y);
        gmexMapping.put("GDI-IRSIA-GBP-16Y", TABaseAsset.GDI_IRSIA_GBP_16Y);
        gmexMapping.put("GDI-IRSIA-GBP-17Y", TABaseAsset.GDI_IRSIA_GBP_17Y);
        gmexMapping.put("GDI-IRSIA-GBP-18Y", TABaseAsset.GDI_IRSIA_GBP_18Y);
        gmexMapping.put("GDI-IRSIA-GBP-19Y", TABaseAsset.GDI_IRSIA_GBP_19Y);
        gmexMapping.put("GDI-IRSIA-GBP-20Y", TABaseAsset.GDI_IRSIA_GBP_20Y);
        gmexMapping.put("GDI-IRSIA-GBP-21Y", TABaseAsset.GDI_IRSIA_GBP_21Y);
        gmexMapping.put("GDI-IRSIA-GBP-22Y", TABaseAsset.GDI_IRSIA_GBP_22Y);
        gmexMapping.put("GDI-IRSIA-GBP-23Y", TABaseAsset.GDI_IRSIA_GBP_23Y);
        gmexMapping.put("GDI-IRSIA-GBP-24Y", TABaseAsset.GDI_IRSIA_GBP_24Y);
        gmexMapping.put("GDI-IRSIA-GBP-25Y", TABaseAsset.GDI_IRSIA_GBP_25Y);
        gmexMapping.put("GDI-IRSIA-GBP-26Y", TABaseAsset.GDI_IRSIA_GBP_26Y);
        gmexMapping.put("GDI-IRSIA-GBP-27Y", TABaseAsset.GDI_IRSIA_GBP_27Y);
        gmexMapping.put("GDI-IRSIA-GBP-28Y", TABaseAsset.GDI_IRSIA_GBP_28Y);
        gmexMapping.put("GDI-IRSIA-GBP-29Y", TABaseAsset.GDI_IRSIA_GBP_29Y);
        gmexMapping.put("GDI-IRSIA-GBP-30Y", TABaseAsset.GDI_IRSIA_GBP_30Y);
        
        // JPY entries, n = 1 through 30, same pattern: "GDI-IRSIA-JPY-1Y" yields GDI_IRSIA_JPY_1Y.
        // The whitespace differences between tabs and spaces on these lines have no effect on
        // behaviour.
        gmexMapping.put("GDI-IRSIA-JPY-1Y", TABaseAsset.GDI_IRSIA_JPY_1Y);
    	gmexMapping.put("GDI-IRSIA-JPY-2Y", TABaseAsset.GDI_IRSIA_JPY_2Y);
    	gmexMapping.put("GDI-IRSIA-JPY-3Y", TABaseAsset.GDI_IRSIA_JPY_3Y);
    	gmexMapping.put("GDI-IRSIA-JPY-4Y", TABaseAsset.GDI_IRSIA_JPY_4Y);
        gmexMapping.put("GDI-IRSIA-JPY-5Y", TABaseAsset.GDI_IRSIA_JPY_5Y);
        gmexMapping.put("GDI-IRSIA-JPY-6Y", TABaseAsset.GDI_IRSIA_JPY_6Y);
        gmexMapping.put("GDI-IRSIA-JPY-7Y", TABaseAsset.GDI_IRSIA_JPY_7Y);
        gmexMapping.put("GDI-IRSIA-JPY-8Y", TABaseAsset.GDI_IRSIA_JPY_8Y);
        gmexMapping.put("GDI-IRSIA-JPY-9Y", TABaseAsset.GDI_IRSIA_JPY_9Y);
        gmexMapping.put("GDI-IRSIA-JPY-10Y", TABaseAsset.GDI_IRSIA_JPY_10Y);
        gmexMapping.put("GDI-IRSIA-JPY-11Y", TABaseAsset.GDI_IRSIA_JPY_11Y);
        gmexMapping.put("GDI-IRSIA-JPY-12Y", TABaseAsset.GDI_IRSIA_JPY_12Y);
        gmexMapping.put("GDI-IRSIA-JPY-13Y", TABaseAsset.GDI_IRSIA_JPY_13Y);
        gmexMapping.put("GDI-IRSIA-JPY-14Y", TABaseAsset.GDI_IRSIA_JPY_14Y);
        gmexMapping.put("GDI-IRSIA-JPY-15Y", TABaseAsset.GDI_IRSIA_JPY_15Y);
        gmexMapping.put("GDI-IRSIA-JPY-16Y", TABaseAsset.GDI_IRSIA_JPY_16Y);
        gmexMapping.put("GDI-IRSIA-JPY-17Y", TABaseAsset.GDI_IRSIA_JPY_17Y);
        gmexMapping.put("GDI-IRSIA-JPY-18Y", TABaseAsset.GDI_IRSIA_JPY_18Y);
        gmexMapping.put("GDI-IRSIA-JPY-19Y", TABaseAsset.GDI_IRSIA_JPY_19Y);
        gmexMapping.put("GDI-IRSIA-JPY-20Y", TABaseAsset.GDI_IRSIA_JPY_20Y);
        gmexMapping.put("GDI-IRSIA-JPY-21Y", TABaseAsset.GDI_IRSIA_JPY_21Y);
        gmexMapping.put("GDI-IRSIA-JPY-22Y", TABaseAsset.GDI_IRSIA_JPY_22Y);
        gmexMapping.put("GDI-IRSIA-JPY-23Y", TABaseAsset.GDI_IRSIA_JPY_23Y);
        gmexMapping.put("GDI-IRSIA-JPY-24Y", TABaseAsset.GDI_IRSIA_JPY_24Y);
        gmexMapping.put("GDI-IRSIA-JPY-25Y", TABaseAsset.GDI_IRSIA_JPY_25Y);
        gmexMapping.put("GDI-IRSIA-JPY-26Y", TABaseAsset.GDI_IRSIA_JPY_26Y);
        gmexMapping.put("GDI-IRSIA-JPY-27Y", TABaseAsset.GDI_IRSIA_JPY_27Y);
        gmexMapping.put("GDI-IRSIA-JPY-28Y", TABaseAsset.GDI_IRSIA_JPY_28Y);
        gmexMapping.put("GDI-IRSIA-JPY-29Y", TABaseAsset.GDI_IRSIA_JPY_29Y);
        // After this last put the map holds 4 × 30 = 120 entries. Iterating over it does not
        // follow the order of these lines, since HashMap keeps no insertion order. Extending the
        // table to a new currency or a longer range means adding each line by hand, with the
        // matching TABaseAsset constant already declared, because nothing here builds keys from a
        // loop or pattern.
        gmexMapping.put("GDI-IRSIA-JPY-30Y", TABaseAsset.GDI_IRSIA_JPY_30Y);

	}

}
