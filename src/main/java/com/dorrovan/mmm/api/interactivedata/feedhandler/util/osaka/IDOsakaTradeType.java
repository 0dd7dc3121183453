/*
 * Lists trade types with their numeric ids and whether a trade of that type is used, indexed by id
 * in a map built at class load. All four listed types are marked as used.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.osaka;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDOsakaTradeType implements IDTradeType {

    NormalDeal(0, true),
    DealAmongParticipants(5, true),
    DealBetweenCombinationSeries(7, true),
    DealInOpeningClosingAuction(20, true),
    ;

    public final int id;
    public final boolean useTrade;

    /**
     * A lookup of an unlisted id returns null.
     */
    public static Map<Integer, IDOsakaTradeType> tradeTypes = new HashMap<Integer, IDOsakaTradeType>();
    static {
        for (IDOsakaTradeType entry : values())
            tradeTypes.put(entry.id, entry);
    }

    /**
     * @return the useTrade
     */

    @Override
    public boolean isUseTrade() {
        return useTrade;
    }

    private IDOsakaTradeType(int id, boolean useTrade) {
        this.id = id;
        this.useTrade = useTrade;
    }
}
