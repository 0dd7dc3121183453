/*
 * Gives access to the Omnet series behind a tradable.
 */
package com.dorrovan.mmm.api.omnet.common;

import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;

public interface OmnetTradableExtIfc {
    public OmnetSeries getSeries();
}
