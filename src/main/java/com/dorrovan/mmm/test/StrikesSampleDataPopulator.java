/*
 * Declares a protected StrikeGroupImpl field and a createStrikeGroup method that returns null.
 */
package com.dorrovan.mmm.test;

import com.dorrovan.mmm.model.markets.options.StrikeGroupImpl;

public class StrikesSampleDataPopulator {

    protected StrikeGroupImpl strikeGroup;
    
    public StrikeGroupImpl createStrikeGroup() {
        return null;
    }

}
