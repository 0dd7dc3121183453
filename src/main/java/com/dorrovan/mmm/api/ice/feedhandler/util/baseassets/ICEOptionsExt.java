package com.dorrovan.mmm.api.ice.feedhandler.util.baseassets;

/**
 * Immutable holder of the ICE options symbol. A non-null one makes hasOptions true.
 */
public class ICEOptionsExt {
    public final String symbol;

    public ICEOptionsExt(String symbol) {
        this.symbol = symbol;
    }
}
