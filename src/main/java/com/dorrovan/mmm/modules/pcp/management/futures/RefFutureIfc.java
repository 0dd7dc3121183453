/*
 * Price quote contract with bid, ask, last and mid prices, plus presence checks for bid, ask and
 * last.
 */
package com.dorrovan.mmm.modules.pcp.management.futures;

public interface RefFutureIfc {

    float getBid();

    float getAsk();

    float getLast();

    float getMid();

    boolean hasBid();

    boolean hasAsk();

    boolean hasLast();

}
