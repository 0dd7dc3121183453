/*
 * Adds an index symbol to a tradable extension that takes only a level-1 exchange.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;

public class IDIndexExt extends IDTradableExt {
    public final String indexSymbol;

    public IDIndexExt( IDExchange a_level1Exchange, String a_indexSymbol ) {
        super(a_level1Exchange);
        indexSymbol = a_indexSymbol;
    }
}
