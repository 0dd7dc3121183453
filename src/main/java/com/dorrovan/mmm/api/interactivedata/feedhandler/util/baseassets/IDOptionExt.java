/*
 * Holds the option-specific settings: a tradable extension, a wildcard string and a month
 * character index, which defaults to 0 when the two-argument constructor is used.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;

public class IDOptionExt {

    public final IDTradableExt tradableExt;
    public final String wildcard;
    public final int monthCharIndex;

    public IDOptionExt( IDTradableExt a_tradableExt, String a_wildcard ) {
        this(a_tradableExt, a_wildcard, 0);
    }

    public IDOptionExt( IDTradableExt a_tradableExt, String a_wildcard, int a_monthCharIndex ) {
        tradableExt = a_tradableExt;
        wildcard = a_wildcard;
        monthCharIndex = a_monthCharIndex;
    }

}
