/*
 * Wraps a response code received on a channel and acts on it when processed. Code 0000 (OK)
 * reports success for that channel through loginOrLogoutSucceeded. Every other value, known or
 * not, stops processing with a fatal PlatformException that carries the raw code and the
 * constant's name.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.incoming;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.korea.omsHFT.KoreaOMSHFT;
import com.dorrovan.mmm.api.korea.omsHFT.hftmessages.enums.KoreaOMSResponseCodeHFT;

public class KoreaLoginResponseOrOrderRejectHFTMessage extends KoreaOMSIncomingHFTMessage {
    private String responseCode;

    public KoreaLoginResponseOrOrderRejectHFTMessage(String message) {
        parseMessage(message);
    }

    /**
     * Keeps the whole string as the code, so it must already be exactly one of the four-character
     * ids the enum lists, with no padding.
     */
    public void parseMessage(String message) {
        this.responseCode = message;
    }

    @Override
    public void process(KoreaOMSHFT koreaOMS, KoreaOMSHFT.channelType channelType) {
        // An unknown code yields null here and is reported through the PlatformException below.
        KoreaOMSResponseCodeHFT responseCodeHFT = KoreaOMSResponseCodeHFT.getByType(responseCode);

        if (KoreaOMSResponseCodeHFT.OK.equals(responseCodeHFT)) {
            koreaOMS.loginOrLogoutSucceeded(channelType);
        } else {
            throw new PlatformException("Error logging in to Korea OMS HFT, code=" + responseCode + " message=" + (responseCodeHFT == null ? "unknown" : responseCodeHFT.name()), ExceptionSeverity.fatal);
        }
    }

    @Override
    public String toString() {
        return "KoreaLoginLogoutAckHFTMessage{" +
                "responseCode='" + responseCode + '\'' +
                '}';
    }

    @Override
    public String getName() {
        return "login logout HFT";
    }
}
