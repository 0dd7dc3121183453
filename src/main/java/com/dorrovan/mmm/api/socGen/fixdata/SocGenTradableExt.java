/*
 * Holds a tradable's SocGen bid and ask quote ids and prices as strings, all null until assigned.
 */
package com.dorrovan.mmm.api.socGen.fixdata;

import com.dalrolio.capital.model.entity.TradableExt;

public class SocGenTradableExt implements TradableExt {
    public String bidQuoteId = null;
    public String bidPrice = null;
    public String askQuoteId = null;
    public String askPrice = null;

}
