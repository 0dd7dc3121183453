package com.dorrovan.mmm.api.korea.oms.messages.incoming;

import com.dorrovan.mmm.api.korea.oms.KoreaOMS;
import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSMessage;

/**
 * Base class for all incoming messages received from Korea OMS
 */
public abstract class KoreaOMSIncomingMessage extends KoreaOMSMessage {

    // interface
    public abstract void process(KoreaOMS koreaOMS);
}
