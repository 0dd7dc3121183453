/*
 * A heartbeat that is only the header: body length "0", type 'H', empty response code and
 * sequence, and count '0'. createMessage sends the header bytes with no body.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums.KoreaOMSMessageTypeHFT;

public class KoreaOutgoingHFTHeartbeatMessage extends KoreaOMSOutgoingHFTMessage {
    public static String length = String.valueOf(0);

    public KoreaOutgoingHFTHeartbeatMessage() {
        super(length, KoreaOMSMessageTypeHFT.Heartbeat.getId(), "", "", '0');
    }

    @Override
    public byte[] createMessage() {
        return header.getHeaderMessage().getBytes();
    }

    @Override
    public String getName() {
        return "HeartbeatOutgoingHFT";
    }

}
