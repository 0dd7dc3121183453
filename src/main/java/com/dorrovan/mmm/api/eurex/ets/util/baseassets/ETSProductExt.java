/*
 * Mutable per-product settings: productId starts at -1 and the location id at 'Q'.
 */
package com.dorrovan.mmm.api.eurex.ets.util.baseassets;

public class ETSProductExt {

    public int productId = -1;
    public char optiGatewayLocId = 'Q';
}
