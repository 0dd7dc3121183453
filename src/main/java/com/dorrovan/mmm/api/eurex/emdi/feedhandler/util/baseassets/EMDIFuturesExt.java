/*
 * Holds a futures product id and its number, which stays -1 until assigned.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets;

public class EMDIFuturesExt {

    public final String productId;
    public int productNum = -1;

    public EMDIFuturesExt(String productId) {
        this.productId = productId;
    }

}
