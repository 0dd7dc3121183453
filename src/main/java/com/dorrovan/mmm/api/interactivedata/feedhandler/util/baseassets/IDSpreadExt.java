/*
 * Holds the spread settings: a tradable extension, a wildcard, a month character index and the
 * BuySell action for the first month. The single constructor requires all four, so there are no
 * defaults.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;

public class IDSpreadExt {

    public final IDTradableExt tradableExt;
    public final String wildcard;
    public final int monthCharIndex;
    public final BuySell firstMonthAction;

    public IDSpreadExt( IDTradableExt a_tradableExt, String a_wildcard, int a_monthCharIndex, BuySell a_firstMonthAction ) {
        tradableExt = a_tradableExt;
        wildcard = a_wildcard;
        monthCharIndex = a_monthCharIndex;
        firstMonthAction = a_firstMonthAction;
    }
}
