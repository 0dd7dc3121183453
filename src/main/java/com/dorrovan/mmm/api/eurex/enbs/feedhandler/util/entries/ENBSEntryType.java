/*
 * Maps integer codes to entry types through a 13-slot table filled at enum initialization; codes 1
 * to 9, 11 and 12 are mapped, and any new index must stay below 13.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.entries;

public enum ENBSEntryType {

    Ask                  (1),
    Bid                  (2),
    EmptyBook            (3),
    TradePrice           (4),
    OpeningPrice         (5),
    LastAuctionPrice     (6),
    PotentialAuctionPrice(7),
    OpenInterestQuantity (8),
    SettlementPrice      (9),
    NewDailyHighPrice    (11),
    NewDailyLowPrice     (12);

    private static final ENBSEntryType[] mappings = new ENBSEntryType[13];

    static {
        for (int i = 0; i < mappings.length; i++) {
            mappings[i] = null;
        }
        for (ENBSEntryType value : ENBSEntryType.values()) {
            mappings[value.index] = value;
        }
    }

    /**
     * translate(0) and translate(10) return null because no constant claims those slots; indices
     * outside 0 to 12 are caught and also give null.
     */
    public static ENBSEntryType translate(int index) {
        try {
            return mappings[index];
        } catch (Exception ex) {
            return null;
        }
    }

    public final int index;

    private ENBSEntryType(int index) {
        this.index = index;
    }
}
