/*
 * Immutable holder of an options product id and an int port mask; the one-argument constructor
 * sets the mask to 0.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets;

public class ENBSOptionsExt {

    public final String productId;
    public final int portMask;

    public ENBSOptionsExt(String productId) {
        this(productId, 0);
    }

    public ENBSOptionsExt(String productId, int portMask) {
        this.productId = productId;
        this.portMask = portMask;
    }
}
