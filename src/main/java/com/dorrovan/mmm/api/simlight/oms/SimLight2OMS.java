package com.dorrovan.mmm.api.simlight.oms;

import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMSType;

/**
 * SimLight OMS that reports its own OMS type.
 */
public class SimLight2OMS extends SimLightOMS {

    /**
     * Passes the feed handlers through unchanged, so a single handler is used directly and several
     * are wrapped by the parent constructor.
     */
    public SimLight2OMS(FeedHandler... feedHandlers) {
        super(feedHandlers);
    }

    /**
     *
     * @return {@link OMSType.OMSTypeEnum#SimLight2}
     */
    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.SimLight2;
    }


}
