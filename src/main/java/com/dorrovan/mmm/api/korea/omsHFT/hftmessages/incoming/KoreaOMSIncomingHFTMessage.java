/*
 * Base for incoming messages; each subclass acts on itself given the connection and the channel it
 * arrived on.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.incoming;

import com.dorrovan.mmm.api.korea.oms.messages.KoreaOMSMessage;
import com.dorrovan.mmm.api.korea.omsHFT.KoreaOMSHFT;

public abstract class KoreaOMSIncomingHFTMessage extends KoreaOMSMessage {
    public abstract void process(KoreaOMSHFT koreaOMS, KoreaOMSHFT.channelType channelType);
}
