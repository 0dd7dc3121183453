/*
 * Immutable holder of a futures product id and an int port mask; the one-argument constructor sets
 * the mask to 0.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets;

public class ENBSFuturesExt {

    public final String productId;
    public final int portMask;

    public ENBSFuturesExt(String productId) {
        this(productId, 0);
    }

    public ENBSFuturesExt(String productId, int portMask) {
        this.productId = productId;
        this.portMask = portMask;
    }
}
