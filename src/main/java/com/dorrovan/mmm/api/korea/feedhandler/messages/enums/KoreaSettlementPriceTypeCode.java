/*
 * Maps single-character settlement price type codes to constants through a static HashMap filled
 * once during class initialization.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaSettlementPriceTypeCode {
    NoPrice('0'),
    TodayClosingPrice('1'),
    TodayTheoretical('4'),
    UnderlyingAssetClosingPrice('7'),
    BaseForSettlement('8');

    private final char code;

    /**
     * Keys are boxed Character values, so a char argument is autoboxed on each get.
     */
    private static Map<Character, KoreaSettlementPriceTypeCode> codeMap = new HashMap<>();

    static {
        for (KoreaSettlementPriceTypeCode priceTypeCode : values()) {
            codeMap.put(priceTypeCode.code, priceTypeCode);
        }
    }

    KoreaSettlementPriceTypeCode(char c) {
        code = c;

    }

    /**
     * Only '0', '1', '4', '7' and '8' are mapped; for example '4' returns TodayTheoretical and '2'
     * returns null.
     */
    public static KoreaSettlementPriceTypeCode getSettlementPriceTypeCode(char c) {
        return codeMap.get(c);
    }
}
