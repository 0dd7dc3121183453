/*
 * Maps the integer codes 1 to 10 to entry source types through a 13-slot lookup table filled once
 * when the enum is initialized. Every constant's index must stay below 13, or enum initialization
 * fails.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.entries;

public enum ENBSEntrySrcType {

    Outright                     (1),
    Implied                      (2),
    PartiallyImplied             (3),
    BestOutrightOrder            (4),
    BestOutrightQuote            (5),
    BestMarketAndBestOutrightQuote(6),
    BestMarketAndBestOutrightOrder(7),
    BestMarketImplied            (8),
    BestMarketPartiallyImplied   (9),
    BestMarketOutrightOnly       (10);

    private static final ENBSEntrySrcType[] mappings = new ENBSEntrySrcType[13];

    static {
        for (int i = 0; i < mappings.length; i++) {
            mappings[i] = null;
        }
        for (ENBSEntrySrcType value : ENBSEntrySrcType.values()) {
            mappings[value.index] = value;
        }
    }

    /**
     * Indices 0, 11 and 12 give null; an index outside the table, such as 13 or -1, throws
     * ArrayIndexOutOfBoundsException, which is caught and also returns null.
     */
    public static ENBSEntrySrcType translate(int index) {
        try {
            return mappings[index];
        } catch (Exception ex) {
            return null;
        }
    }

    public final int index;

    private ENBSEntrySrcType(int index) {
        this.index = index;
    }
}
